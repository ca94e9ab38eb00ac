/*
 * Feeds a RecyclerView one row per room, showing the room's name and an icon that depends on
 * whether a sender is present. Each row keeps its own binding in RoomInfoViewHolder.
 * onBindViewHolder wraps the room in a short-lived RoomInfoViewModel that picks the text and the
 * drawable. The list is kept as passed, so its size and order define the rows.
 */
package galdeto.asmira.viewer.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import galdeto.asmira.viewer.R;
import galdeto.asmira.viewer.databinding.AdapterRowRoomInfoBinding;
import galdeto.asmira.viewer.jni.AsmiraData;

import java.util.List;

public class RoomListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<AsmiraData.VideoClientRoomInfo> list;
    /**
     * Holds only the most recently inflated row. Binding goes through each view holder's own
     * binding instead.
     */
    private AdapterRowRoomInfoBinding binding;

    public RoomListAdapter(List<AsmiraData.VideoClientRoomInfo> roomList) {
        list = roomList;
    }

    /**
     * Returns null for an index below zero or at or past the size, instead of throwing.
     */
    public AsmiraData.VideoClientRoomInfo getRoomInfoAt(int index) {
        if (index < 0 || index >= list.size())
            return null;
        return list.get(index);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        binding = AdapterRowRoomInfoBinding.inflate(inflater, viewGroup, false);
        return new RoomInfoViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        AsmiraData.VideoClientRoomInfo roomInfo = list.get(i);
        // A new model is made on every bind and is used only for this row's text and icon.
        RoomInfoViewModel model = new RoomInfoViewModel(roomInfo, viewHolder.itemView.getContext());
        // Bind to the row's own views, not the most recently inflated row
        AdapterRowRoomInfoBinding rowBinding = ((RoomInfoViewHolder) viewHolder).binding;
        rowBinding.roomName.setText(model.titleText());
        rowBinding.streamingIcon.setImageDrawable(model.streamingIcon());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return list != null ? list.size() : 0;
    }

    static class RoomInfoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept so that onBindViewHolder writes to this row's views when the holder is reused.
         */
        final AdapterRowRoomInfoBinding binding;

        RoomInfoViewHolder(AdapterRowRoomInfoBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    static class RoomInfoViewModel {
        private AsmiraData.VideoClientRoomInfo roomInfo;
        private Context context;

        RoomInfoViewModel(AsmiraData.VideoClientRoomInfo roomInfo, Context context) {
            this.roomInfo = roomInfo;
            this.context = context;
        }

        String titleText() {
            return roomInfo.name;
        }

        Drawable streamingIcon() {
            // Filled video icon when a sender is present, slashed icon otherwise.
            return roomInfo.isSenderPresent ? context.getDrawable(R.drawable.ic_video_fill) :
                context.getDrawable(R.drawable.ic_video_slash);
        }
    }
}
