/*
 * Binds the adapter_row_room_info row layout, a LinearLayout holding a room name text and a
 * streaming icon, so list code can reach both without repeated lookups. bind checks both ids and
 * throws if either is absent.
 */
package galdeto.asmira.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import galdeto.asmira.viewer.R;

public final class AdapterRowRoomInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView roomName;

  @NonNull
  public final ImageView streamingIcon;

  private AdapterRowRoomInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView roomName,
      @NonNull ImageView streamingIcon) {
    this.rootView = rootView;
    this.roomName = roomName;
    this.streamingIcon = streamingIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterRowRoomInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_width and layout_height are not applied. Pass the parent
    // to the other overload to keep them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterRowRoomInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_row_room_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterRowRoomInfoBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // The underscored id room_name maps to the camel-case field roomName, and streaming_icon
      // maps to streamingIcon.
      id = R.id.room_name;
      TextView roomName = ViewBindings.findChildViewById(rootView, id);
      if (roomName == null) {
        break missingId;
      }

      id = R.id.streaming_icon;
      ImageView streamingIcon = ViewBindings.findChildViewById(rootView, id);
      if (streamingIcon == null) {
        break missingId;
      }

      // Fails with a ClassCastException if the row's root is not a LinearLayout.
      return new AdapterRowRoomInfoBinding((LinearLayout) rootView, roomName, streamingIcon);
    }
    // Turns the failing id into its full resource name for the exception message, e.g.
    // "galdeto.asmira.viewer:id/room_name".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
