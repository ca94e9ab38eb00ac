/*
 * Binds the adapter_row_server_shortcut row layout: a LinearLayout root holding title and details
 * texts and a lock icon. bind looks these up once, so a list row can update them directly. Lookups
 * run in the order details, lockIcon, title, and the first missing one aborts with an exception.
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

public final class AdapterRowServerShortcutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView details;

  @NonNull
  public final ImageView lockIcon;

  @NonNull
  public final TextView title;

  private AdapterRowServerShortcutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView details, @NonNull ImageView lockIcon, @NonNull TextView title) {
    this.rootView = rootView;
    this.details = details;
    this.lockIcon = lockIcon;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterRowServerShortcutBinding inflate(@NonNull LayoutInflater inflater) {
    // Layout params from the root element are lost when no parent is given.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterRowServerShortcutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater. Passing true adds the root to parent
    // afterwards, which throws if parent is null.
    View root = inflater.inflate(R.layout.adapter_row_server_shortcut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterRowServerShortcutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.details;
      TextView details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }

      id = R.id.lockIcon;
      ImageView lockIcon = ViewBindings.findChildViewById(rootView, id);
      if (lockIcon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The constructor is private, so bind and inflate are the only ways to get a binding. The
      // root must be a LinearLayout for this cast to succeed.
      return new AdapterRowServerShortcutBinding((LinearLayout) rootView, details, lockIcon, title);
    }
    // getResourceName gives "package:id/name", e.g. "galdeto.asmira.viewer:id/title".
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is ever returned: any missing child ends the call here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
