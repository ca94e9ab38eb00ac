/*
 * Inflates or binds the snackbar layout and hands back typed references to its FrameLayout root,
 * the inner LinearLayout, the TextView and the Button. Either inflate path ends in bind, which
 * checks all three children, so no field of a binding is null.
 */
package galdeto.asmira.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import galdeto.asmira.viewer.R;

/**
 * Views of fragment_snackbar: the coloured layout, its text and its action button.
 */
public final class FragmentSnackbarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final TextView text;

  private FragmentSnackbarBinding(@NonNull FrameLayout rootView, @NonNull Button button, @NonNull LinearLayout layout, @NonNull TextView text) {
    this.rootView = rootView;
    this.button = button;
    this.layout = layout;
    this.text = text;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSnackbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSnackbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; attaching happens below only on request, and then parent must be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_snackbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSnackbarBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // Checked in the order button, layout, text; the first missing one in that order is
      // reported.
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.layout;
      LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root is a FrameLayout.
      return new FragmentSnackbarBinding((FrameLayout) rootView, button, layout, text);
    }
    // break leaves id at the view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
