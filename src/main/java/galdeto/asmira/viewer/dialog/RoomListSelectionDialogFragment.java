/*
 * Lets the user pick one room from a list in a dialog, and reports the outcome to the owning
 * activity through Listener when the dialog closes. The room list travels in the arguments wrapped
 * in TypeErasedRoomInfoList. It is unwrapped in onViewCreated and handed to RoomListAdapter. A row
 * tap records that room's name and dismisses. onDismiss then reports either that selection or, if
 * no row was tapped, a cancel.
 */
package galdeto.asmira.viewer.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import galdeto.asmira.viewer.databinding.DialogFragmentRoomListingBinding;
import galdeto.asmira.viewer.helpers.RecyclerItemClickListener;
import galdeto.asmira.viewer.jni.AsmiraData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class RoomListSelectionDialogFragment extends DialogFragment {
    private DialogFragmentRoomListingBinding binding;
    private RoomListAdapter roomListAdapter = null;
    /**
     * Stays null until a row is tapped. onDismiss treats null as a cancel.
     */
    private String selectedRoomName = null;

    private static final String kRoomListArgsKey = "kRoomListArgsKey";

    public RoomListSelectionDialogFragment() { super(); }

    public static RoomListSelectionDialogFragment newInstance(List<AsmiraData.VideoClientRoomInfo> roomList) {
        Bundle args = new Bundle();
        // putSerializable needs a Serializable type, which List is not. The wrapper copies the
        // rooms into an ArrayList inside a Serializable class.
        args.putSerializable(kRoomListArgsKey, new TypeErasedRoomInfoList(roomList));
        RoomListSelectionDialogFragment fragment = new RoomListSelectionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when there are no arguments or the stored value isn't the wrapper.
     */
    private List<AsmiraData.VideoClientRoomInfo> getRoomListFromArgs() {
        Bundle args = getArguments();
        if (args != null) {
            Serializable s = args.getSerializable(kRoomListArgsKey);
            if (s instanceof TypeErasedRoomInfoList) {
                TypeErasedRoomInfoList list = (TypeErasedRoomInfoList) s;
                return list.rooms;
            }
        }
        return null;
    }

    public interface Listener {
        void roomListDialogOnSelection(String roomName);

        void roomListDialogCancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogFragmentRoomListingBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        roomListAdapter = new RoomListAdapter(getRoomListFromArgs());
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.recyclerView.setAdapter(roomListAdapter);

        binding.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
            (view1, position) -> {
                // Only the name is kept. onDismiss passes it to the activity after the dialog
                // closes.
                selectedRoomName = roomListAdapter.getRoomInfoAt(position).name;
                dismiss();
            }));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, including the one after a tap, so selectedRoomName alone
        // decides between selection and cancel.
        super.onDismiss(dialog);
        if (getActivity() instanceof Listener) {
            if (selectedRoomName == null)
                ((Listener) getActivity()).roomListDialogCancel();
            else
                ((Listener) getActivity()).roomListDialogOnSelection(selectedRoomName);
        }
        else {
            Timber.e("Room list dialog fragment's owner Activity must implement RoomListSelectionDialogFragment.Listener!");
        }
    }

    private static class TypeErasedRoomInfoList implements Serializable
    {
        /**
         * Declared as ArrayList, whose type is Serializable, rather than as List.
         */
        ArrayList<AsmiraData.VideoClientRoomInfo> rooms;

        public TypeErasedRoomInfoList(final List<AsmiraData.VideoClientRoomInfo> roomList) {
            rooms = new ArrayList<>(roomList);
        }
    }
}
