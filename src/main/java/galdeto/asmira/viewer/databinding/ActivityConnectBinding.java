/*
 * Gives typed access to the views of the activity_connect layout. inflate builds the view tree and
 * hands its root to bind. bind looks up each required child by id and, if one is absent, throws a
 * NullPointerException naming the first missing id. The binding keeps the root CoordinatorLayout,
 * an action button, the shortcut list and two text views.
 */
package galdeto.asmira.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import galdeto.asmira.viewer.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityConnectBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final TextView noShortcutInfoText;

  /**
   * Refers to the same CoordinatorLayout as rootView. bind fills it by casting the root, not by
   * looking it up among the children.
   */
  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final RecyclerView shortcutsRecyclerView;

  @NonNull
  public final TextView versionInfoText;

  private ActivityConnectBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton fab, @NonNull TextView noShortcutInfoText,
      @NonNull CoordinatorLayout root, @NonNull RecyclerView shortcutsRecyclerView,
      @NonNull TextView versionInfoText) {
    this.rootView = rootView;
    this.fab = fab;
    this.noShortcutInfoText = noShortcutInfoText;
    this.root = root;
    this.shortcutsRecyclerView = shortcutsRecyclerView;
    this.versionInfoText = versionInfoText;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConnectBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_* attributes on the layout root are not applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to supply layout params. Attaching is done by hand below, so bind
    // always receives the layout root rather than the parent.
    View root = inflater.inflate(R.layout.activity_connect, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConnectBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.noShortcutInfoText;
      TextView noShortcutInfoText = ViewBindings.findChildViewById(rootView, id);
      if (noShortcutInfoText == null) {
        break missingId;
      }

      // The root is cast, not searched for. A layout whose root is not a CoordinatorLayout fails
      // here with a ClassCastException instead of the missing-id error.
      CoordinatorLayout root = (CoordinatorLayout) rootView;

      id = R.id.shortcutsRecyclerView;
      RecyclerView shortcutsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (shortcutsRecyclerView == null) {
        break missingId;
      }

      id = R.id.versionInfoText;
      TextView versionInfoText = ViewBindings.findChildViewById(rootView, id);
      if (versionInfoText == null) {
        break missingId;
      }

      return new ActivityConnectBinding((CoordinatorLayout) rootView, fab, noShortcutInfoText,
          root, shortcutsRecyclerView, versionInfoText);
    }
    // Qualified form, e.g. "galdeto.asmira.viewer:id/fab".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
