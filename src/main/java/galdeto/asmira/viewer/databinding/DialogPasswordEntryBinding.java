/*
 * Inflates or binds the password-entry layout and hands back typed references to its LinearLayout
 * root, title, subtitle, password field and Connect button. Inflation always goes through bind,
 * which checks the four child views in turn, so a binding exists only when every one of them was
 * found.
 */
package galdeto.asmira.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import galdeto.asmira.viewer.R;

/**
 * Views of dialog_password_entry: the title, subtitle, password field and Connect button.
 */
public final class DialogPasswordEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button connectButton;

  @NonNull
  public final EditText passwordEditText;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private DialogPasswordEntryBinding(@NonNull LinearLayout rootView, @NonNull Button connectButton, @NonNull EditText passwordEditText, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.connectButton = connectButton;
    this.passwordEditText = passwordEditText;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPasswordEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPasswordEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view afterwards means bind always gets the inflated root, not
    // the parent; attachToParent true with a null parent is not allowed.
    View root = inflater.inflate(R.layout.dialog_password_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPasswordEntryBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // Lookups run connectButton, passwordEditText, subtitle, title; when several are missing,
      // only the first in this order is named.
      id = R.id.connectButton;
      Button connectButton = ViewBindings.findChildViewById(rootView, id);
      if (connectButton == null) {
        break missingId;
      }

      id = R.id.passwordEditText;
      EditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws.
      return new DialogPasswordEntryBinding((LinearLayout) rootView, connectButton, passwordEditText, subtitle, title);
    }
    // Reached only through break, so id names the view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
