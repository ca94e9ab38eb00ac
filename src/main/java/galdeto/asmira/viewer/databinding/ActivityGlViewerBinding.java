/*
 * Binds the activity_gl_viewer layout to typed fields: a RelativeLayout root and eight children,
 * namely a resize button, four FrameLayout containers, a progress bar, a toolbar row and a waiting
 * text. inflate turns the layout resource into views and delegates to bind. bind resolves every
 * child by id in a fixed order and either returns a complete binding or throws, naming the first
 * id it could not find. Callers reach the view tree through getRoot.
 */
package galdeto.asmira.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import galdeto.asmira.viewer.R;

public final class ActivityGlViewerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton canvasResizeButton;

  @NonNull
  public final FrameLayout contentView;

  @NonNull
  public final FrameLayout glFrame;

  @NonNull
  public final FrameLayout infoPanelFragFrame;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout snackbarFragFrame;

  @NonNull
  public final LinearLayout toolbarLayout;

  @NonNull
  public final TextView waitingForFrameText;

  private ActivityGlViewerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton canvasResizeButton, @NonNull FrameLayout contentView,
      @NonNull FrameLayout glFrame, @NonNull FrameLayout infoPanelFragFrame,
      @NonNull ProgressBar progressBar, @NonNull FrameLayout snackbarFragFrame,
      @NonNull LinearLayout toolbarLayout, @NonNull TextView waitingForFrameText) {
    this.rootView = rootView;
    this.canvasResizeButton = canvasResizeButton;
    this.contentView = contentView;
    this.glFrame = glFrame;
    this.infoPanelFragFrame = infoPanelFragFrame;
    this.progressBar = progressBar;
    this.snackbarFragFrame = snackbarFragFrame;
    this.toolbarLayout = toolbarLayout;
    this.waitingForFrameText = waitingForFrameText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGlViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's own layout_* attributes are dropped and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGlViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attaching happens below so that bind always receives
    // the layout root, not the parent.
    View root = inflater.inflate(R.layout.activity_gl_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGlViewerBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Breaking out of this labeled block skips the return. Control then falls through to the error
    // path, with id still holding the lookup that failed.
    missingId: {
      id = R.id.canvasResizeButton;
      // findChildViewById searches the descendants of rootView, so these views may sit at any
      // depth below the root but not on the root itself.
      ImageButton canvasResizeButton = ViewBindings.findChildViewById(rootView, id);
      if (canvasResizeButton == null) {
        break missingId;
      }

      id = R.id.contentView;
      FrameLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.glFrame;
      FrameLayout glFrame = ViewBindings.findChildViewById(rootView, id);
      if (glFrame == null) {
        break missingId;
      }

      id = R.id.infoPanelFragFrame;
      FrameLayout infoPanelFragFrame = ViewBindings.findChildViewById(rootView, id);
      if (infoPanelFragFrame == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.snackbarFragFrame;
      FrameLayout snackbarFragFrame = ViewBindings.findChildViewById(rootView, id);
      if (snackbarFragFrame == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      LinearLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.waitingForFrameText;
      TextView waitingForFrameText = ViewBindings.findChildViewById(rootView, id);
      if (waitingForFrameText == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout. Any other root type fails here with
      // a ClassCastException, after all the lookups have succeeded.
      return new ActivityGlViewerBinding((RelativeLayout) rootView, canvasResizeButton, contentView,
          glFrame, infoPanelFragFrame, progressBar, snackbarFragFrame, toolbarLayout,
          waitingForFrameText);
    }
    // Resolves the failing id to its name, e.g. "galdeto.asmira.viewer:id/glFrame".
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException even though it reports a missing view rather than
    // a null dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
