/*
 * Shows the saved server shortcuts, reloaded from the database on every resume, and attaches a
 * swipe handler built from the list adapter. Tapping a shortcut opens the GL viewer with that
 * shortcut's stored password attached. The floating button opens a connection dialog. While the
 * list is empty the button pulses in a loop: each finished cycle restarts itself unless the shared
 * cancel flag is set, and only setFABAnimationEnabled writes that flag. A version label appears
 * only when the installed app is flagged debuggable.
 */
package galdeto.asmira.viewer;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import galdeto.asmira.viewer.crypto.SafeStorage;
import galdeto.asmira.viewer.database.AppDatabase;
import galdeto.asmira.viewer.database.ServerShortcut;
import galdeto.asmira.viewer.databinding.ActivityConnectBinding;
import galdeto.asmira.viewer.dialog.ConnectDialogFragment;
import galdeto.asmira.viewer.helpers.ActivityAppbarManager;
import galdeto.asmira.viewer.helpers.AppExecutors;
import galdeto.asmira.viewer.helpers.RecyclerItemClickListener;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class ConnectActivity extends AppCompatActivity {
    private ActivityConnectBinding binding;
    private ServerShortcutsAdapter shortcutsListAdapter;
    /**
     * When true, onAnimationEnd stops restarting the pulse, which ends the loop after the current
     * cycle.
     */
    private boolean cancelFabAnimator = false;
    private Animation fabAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityConnectBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        new ActivityAppbarManager(this).setupToolbar();

        binding.fab.setOnClickListener(v -> {
            ConnectDialogFragment dialog = ConnectDialogFragment.newInstance();
            dialog.show(getSupportFragmentManager(),"ConnectDialogFragment");
            // Opening the dialog sets the cancel flag and stops the pulse, so the loop does not
            // restart behind the dialog.
            setFABAnimationEnabled(false);
        });

        // Set up the RecyclerView
        binding.shortcutsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        shortcutsListAdapter = new ServerShortcutsAdapter(this);
        binding.shortcutsRecyclerView.setAdapter(shortcutsListAdapter);

        // Configure swipe-to-delete
        int swipeBackgroundColor = getColor(R.color.dark_red);
        ServerShortcutsAdapter.SwipeToDeleteCallback swipeCallback =
                new ServerShortcutsAdapter.SwipeToDeleteCallback(shortcutsListAdapter, swipeBackgroundColor);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(binding.shortcutsRecyclerView);

        binding.shortcutsRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) -> {
            ServerShortcut shortcut = shortcutsListAdapter.getShortcutAt(position);
            SafeStorage keystore = SafeStorage.getInstance(this);
            // The password is read from secure storage at tap time, keyed by the shortcut's uid,
            // and written into the shortcut object before it is put into the intent, so the extra
            // carries it to the viewer.
            shortcut.password = keystore.retrieveString(ServerShortcut.passwordKey(shortcut.uid));
            Intent intent = new Intent(getApplicationContext(), GLViewerActivity.class);
            intent.putExtra(GLViewerActivity.kServerShortcutExtra, shortcut);
            startActivity(intent);
        }));

        // Set up the FAB animation
        fabAnimator = AnimationUtils.loadAnimation(this, R.anim.pulse_scale_animation);
        fabAnimator.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Reset the state to restart the loop
                if(!cancelFabAnimator) {
                    // Resetting before restarting makes each cycle begin from the animation's
                    // start; this self-restart is what makes the pulse loop.
                    fabAnimator.reset();
                    binding.fab.startAnimation(fabAnimator);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationStart(Animation animation) {}
        });

        //Update version info text view
        ApplicationInfo appinfo = getApplicationInfo();
        // Reads the debuggable bit from the runtime application info. With versionName "2.1" and
        // versionCode 5, the label reads "Debug Build v2.1(5)".
        if (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            binding.versionInfoText.setVisibility(View.VISIBLE);

            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String versionName = pInfo.versionName;
                int versionCode = pInfo.versionCode;
                String versionString = String.format(Locale.getDefault(), "Debug Build v%s(%d)",
                        versionName, versionCode);
                binding.versionInfoText.setText(versionString);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            binding.versionInfoText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the loop while the activity is not in front; onResume restarts it only if the
        // reloaded list turns out empty.
        setFABAnimationEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Load server shortcuts
        AppExecutors.getInstance().diskIO().execute(() -> {
            List<ServerShortcut> serverShortcuts = AppDatabase.getInstance().serverShortcutDao().getAll();
            runOnUiThread(() -> {
                shortcutsListAdapter.setList(serverShortcuts);
                // An empty list turns the pulse and the hint text on; any shortcut turns both off.
                toggleEmptyShortcutListUI(serverShortcuts.size() == 0);
            });
        });
    }

    private void toggleEmptyShortcutListUI(boolean emptyList) {
        setFABAnimationEnabled(emptyList);
        binding.noShortcutInfoText.setVisibility(emptyList?View.VISIBLE:View.GONE);
    }

    private void setFABAnimationEnabled(boolean enable) {
        // The flag is set before the animation is started or cancelled, so any end callback fired
        // by cancel() sees it and does not restart the loop.
        cancelFabAnimator = !enable;
        if(enable) {
            binding.fab.startAnimation(fabAnimator);
        } else {
            binding.fab.clearAnimation();
            fabAnimator.cancel();
            fabAnimator.reset();
        }
    }

    private void showSnackbar(String message) {
        // Logs the message at debug level before showing a short snackbar anchored on the root
        // view.
        Timber.d("General message posted: %s", message);
        Snackbar.make(binding.root, message, Snackbar.LENGTH_SHORT).show();
    }
}
