/*
 * Shows server shortcuts in a RecyclerView, one row per entry in a list given through setList,
 * with a nickname, a user-at-host-and-port line and a lock icon. Each row's text comes from a
 * small view model that reads the shortcut and asks SafeStorage whether a password is stored for
 * its uid. A nested ItemTouchHelper callback draws a coloured strip and a trash icon while a row
 * is swiped left, then hands the swiped position to deleteItem. After the user confirms, the
 * shortcut is deleted from the database on the disk executor, and then removed from the shown list
 * on the main thread.
 */
package galdeto.asmira.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import galdeto.asmira.viewer.crypto.SafeStorage;
import galdeto.asmira.viewer.database.AppDatabase;
import galdeto.asmira.viewer.database.ServerShortcut;
import galdeto.asmira.viewer.databinding.AdapterRowServerShortcutBinding;
import galdeto.asmira.viewer.helpers.AppExecutors;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * This class manages the connections between the DB holding the server shortcuts
 * and the list displaying them.
 */
public class ServerShortcutsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stays null until setList is called; getItemCount treats null as an empty list.
     */
    private List<ServerShortcut> list;
    /**
     * Overwritten on every inflate; each holder keeps the binding it was created with.
     */
    private AdapterRowServerShortcutBinding binding;
    private final Activity activityContext;

    public ServerShortcutsAdapter(Activity activityContext) {
        this.activityContext = activityContext;
    }

    /**
     * Keeps the caller's list object itself, so the removals done by deleteItem also change that
     * list.
     */
    public void setList(List<ServerShortcut> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public ServerShortcut getShortcutAt(int position) {
        // Out-of-range positions, such as the NO_POSITION value -1, give null instead of throwing.
        if (position >= 0 && position < list.size()) {
            return list.get(position);
        }
        return null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        binding = AdapterRowServerShortcutBinding.inflate(layoutInflater, parent, false);
        return new ServerShortcutViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ServerShortcut model = list.get(position);
        // Needs the activity as context so the view model can read string resources.
        ServerShortcutViewModel viewModel = new ServerShortcutViewModel(model, activityContext);

        // bind into the row of this holder, not the most recently inflated one
        AdapterRowServerShortcutBinding rowBinding = ((ServerShortcutViewHolder) holder).binding;
        rowBinding.title.setText(viewModel.titleText());
        rowBinding.details.setText(viewModel.detailsText());
        rowBinding.lockIcon.setVisibility(viewModel.lockIconVisibility());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ServerShortcutViewHolder extends RecyclerView.ViewHolder {
        final AdapterRowServerShortcutBinding binding;

        ServerShortcutViewHolder(AdapterRowServerShortcutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    static class ServerShortcutViewModel {
        private final Context context;
        private final ServerShortcut shortcut;

        ServerShortcutViewModel(ServerShortcut shortcut, Context activityContext) {
            this.shortcut = shortcut;
            context = activityContext;
        }

        String titleText() {
            return shortcut.nickname;
        }

        String detailsText() {
            // The format resource takes username, host and port, in that order.
            String detailsFormat = context.getString(R.string.user_at_host_fmt);
            return String.format(Locale.getDefault(), detailsFormat, shortcut.username, shortcut.serverHost, shortcut.port);
        }

        int lockIconVisibility() {
            SafeStorage keyStore = SafeStorage.getInstance();
            // The icon shows only when SafeStorage is initialised and holds no non-empty password
            // for this uid; if SafeStorage is not yet set up, the icon stays hidden.
            return keyStore != null && keyStore.retrieveString(ServerShortcut.passwordKey(shortcut.uid)) == null ? View.VISIBLE : View.GONE;
        }
    }

    /**
     * This class adds a swipe-to-delete feature to the main
     * list of potential connections to servers.
     */
    static class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
        private final ColorDrawable deleteBackgroundColour;
        private final Drawable icon;
        private final ServerShortcutsAdapter adapter;

        public SwipeToDeleteCallback(ServerShortcutsAdapter adapter, int deleteSwipeBackgroundColour) {
            // Zero drag directions and only left swipes, so rows can be swiped away but not
            // reordered.
            super(0, ItemTouchHelper.LEFT);
            this.adapter = adapter;
            deleteBackgroundColour = new ColorDrawable(deleteSwipeBackgroundColour);
            icon = ContextCompat.getDrawable(this.adapter.activityContext, R.drawable.trash_can16_32);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Refuses every move, since drag support is turned off.
            return false;
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            View itemView = viewHolder.itemView;

            int marginLeftRight = 20;

            int iconMargin = (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
            int iconTop = itemView.getTop() + ((itemView.getHeight() - icon.getIntrinsicHeight()) / 2);
            int iconBottom = iconTop + icon.getIntrinsicHeight();

            // With zeroed bounds the icon draws nothing unless the swipe threshold below sets real
            // bounds.
            icon.setBounds(0, 0, 0, 0);

            // A positive or zero dX gets no background, so only leftward offsets show the strip.
            if (dX < 0) {
                // swiping to the left
                deleteBackgroundColour.setBounds(
                        itemView.getRight() + (int) dX - marginLeftRight,
                        itemView.getTop(),
                        itemView.getRight(),
                        itemView.getBottom());

                // Example: a 96 px row with a 32 px icon gives iconMargin 32, so on a row ending
                // at 1080 the icon spans 1016 to 1048, centred vertically.
                int iconLeft = itemView.getRight() - iconMargin - icon.getIntrinsicWidth();
                int iconRight = itemView.getRight() - iconMargin;

                // With those numbers, the icon appears only once dX is below -64, that is, once
                // the gap is wide enough to hold the icon and its margin.
                if (dX < -(icon.getIntrinsicWidth() + iconMargin)) {
                    icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
                }
            } else {
                // view is unSwiped
                deleteBackgroundColour.setBounds(0, 0, 0, 0);
            }

            deleteBackgroundColour.draw(c);
            icon.draw(c);
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // This is the position in the adapter when the swipe ends; it is passed straight on.
            int position = viewHolder.getAdapterPosition();
            adapter.deleteItem(position);
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so either the OK or the Cancel handler
     * runs and the swiped row is resolved.
     */
    private void deleteItem(final int position) {

        String positiveButtonQuery = String.format(Locale.getDefault(),
                activityContext.getString(R.string.delete_shortcut_query_fmt),
                list.get(position).nickname);

        new AlertDialog.Builder(new ContextThemeWrapper(activityContext, R.style.AlertDialogCustom))
                .setCancelable(false)
                .setTitle(R.string.delete_shortcut_title)
                .setMessage(positiveButtonQuery)
                .setPositiveButton(R.string.ok, (dialog, which) -> AppExecutors.getInstance().diskIO().execute(() -> {
                    // This runs on the disk thread. It reads the list again at the captured
                    // position when OK is pressed.
                    ServerShortcut toDelete = list.get(position);
                    Timber.d("Gonna delete shortcut with uid %d", toDelete.uid);
                    AppDatabase.getInstance().serverShortcutDao().delete(toDelete);
                    // The list the adapter shows and its notification both change on the main thread.
                    AppExecutors.getInstance().mainThread().execute(() -> {
                        // Removes the entry by object rather than by index, so the same shortcut
                        // that was deleted from the database is removed.
                        list.remove(toDelete);
                        // Rebinds every row so the swiped-away view is replaced.
                        notifyDataSetChanged();
                    });
                }))
                .setNegativeButton(R.string.cancel, (dialog, which) -> notifyDataSetChanged())
                .show();
    }

}
