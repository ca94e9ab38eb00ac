/*
 * Binds the dialog_fragment_map_popup layout, a FrameLayout root holding one required inner
 * FrameLayout container. bind finds that container by id and returns a binding holding both, or
 * throws if it is absent.
 */
package galdeto.asmira.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import galdeto.asmira.viewer.R;

public final class DialogFragmentMapPopupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout mapPopupDialogRootContainer;

  private DialogFragmentMapPopupBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout mapPopupDialogRootContainer) {
    this.rootView = rootView;
    this.mapPopupDialogRootContainer = mapPopupDialogRootContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentMapPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentMapPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the root take layout params from it, while
    // bind still receives the popup root.
    View root = inflater.inflate(R.layout.dialog_fragment_map_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentMapPopupBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // Only descendants are searched, so this id must sit on a child of the root, not on the root
      // itself.
      id = R.id.mapPopupDialog_rootContainer;
      FrameLayout mapPopupDialogRootContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapPopupDialogRootContainer == null) {
        break missingId;
      }

      // Requires the layout root to be a FrameLayout. Otherwise the cast throws a
      // ClassCastException.
      return new DialogFragmentMapPopupBinding((FrameLayout) rootView, mapPopupDialogRootContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A layout without the container ends here with "Missing required view with ID:
    // galdeto.asmira.viewer:id/mapPopupDialog_rootContainer".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
