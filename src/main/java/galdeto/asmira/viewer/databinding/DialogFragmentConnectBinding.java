/*
 * Binds the dialog_fragment_connect form layout to typed fields under a FrameLayout root. The
 * fields are edit texts for alias, host, port, username and password, two switches for saving the
 * alias and the password, and a connect button. inflate produces the view tree and passes its root
 * to bind. bind resolves the eight children by id in alphabetical order of id name and throws on
 * the first one missing, so a returned binding has every field set.
 */
package galdeto.asmira.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import galdeto.asmira.viewer.R;

public final class DialogFragmentConnectBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText aliasEditText;

  @NonNull
  public final Button connectButton;

  @NonNull
  public final EditText hostEditText;

  @NonNull
  public final EditText passwordEditText;

  @NonNull
  public final EditText portEditText;

  /**
   * Refers to the same object as rootView. bind fills it by casting the root, not by looking it up
   * among the children.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final Switch saveAliasSwitch;

  @NonNull
  public final Switch savePasswordSwitch;

  @NonNull
  public final EditText usernameEditText;

  private DialogFragmentConnectBinding(@NonNull FrameLayout rootView,
      @NonNull EditText aliasEditText, @NonNull Button connectButton,
      @NonNull EditText hostEditText, @NonNull EditText passwordEditText,
      @NonNull EditText portEditText, @NonNull FrameLayout root, @NonNull Switch saveAliasSwitch,
      @NonNull Switch savePasswordSwitch, @NonNull EditText usernameEditText) {
    this.rootView = rootView;
    this.aliasEditText = aliasEditText;
    this.connectButton = connectButton;
    this.hostEditText = hostEditText;
    this.passwordEditText = passwordEditText;
    this.portEditText = portEditText;
    this.root = root;
    this.saveAliasSwitch = saveAliasSwitch;
    this.savePasswordSwitch = savePasswordSwitch;
    this.usernameEditText = usernameEditText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentConnectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. The explicit addView below does the attaching,
    // so bind receives the form root.
    View root = inflater.inflate(R.layout.dialog_fragment_connect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentConnectBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Views found before a failure are discarded, and nothing found so far is kept on the error
    // path.
    missingId: {
      id = R.id.aliasEditText;
      EditText aliasEditText = ViewBindings.findChildViewById(rootView, id);
      if (aliasEditText == null) {
        break missingId;
      }

      id = R.id.connectButton;
      Button connectButton = ViewBindings.findChildViewById(rootView, id);
      if (connectButton == null) {
        break missingId;
      }

      id = R.id.hostEditText;
      EditText hostEditText = ViewBindings.findChildViewById(rootView, id);
      if (hostEditText == null) {
        break missingId;
      }

      id = R.id.passwordEditText;
      EditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.portEditText;
      EditText portEditText = ViewBindings.findChildViewById(rootView, id);
      if (portEditText == null) {
        break missingId;
      }

      // This cast sits between the lookups. A wrong root type is therefore reported as a
      // ClassCastException only after alias, connect, host, password and port have been found.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.saveAliasSwitch;
      // findChildViewById casts to the declared type. A view of another type under this id fails
      // with a ClassCastException, not the missing-id error.
      Switch saveAliasSwitch = ViewBindings.findChildViewById(rootView, id);
      if (saveAliasSwitch == null) {
        break missingId;
      }

      id = R.id.savePasswordSwitch;
      Switch savePasswordSwitch = ViewBindings.findChildViewById(rootView, id);
      if (savePasswordSwitch == null) {
        break missingId;
      }

      id = R.id.usernameEditText;
      EditText usernameEditText = ViewBindings.findChildViewById(rootView, id);
      if (usernameEditText == null) {
        break missingId;
      }

      // rootView is cast twice, once for root and once here, so both fields reference the same
      // FrameLayout.
      return new DialogFragmentConnectBinding((FrameLayout) rootView, aliasEditText, connectButton,
          hostEditText, passwordEditText, portEditText, root, saveAliasSwitch, savePasswordSwitch,
          usernameEditText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a layout lacking portEditText yields "Missing required view with ID:
    // galdeto.asmira.viewer:id/portEditText".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
