/*
 * Inflates or binds the info-panel layout and exposes typed references to its LinearLayout root
 * and nine child views: fpsText, resolutionText, roomTitleText, noLocationInfoText, the three
 * other*Text views with otherInfoLayout, and the mapHolder FrameLayout. Both inflate overloads
 * finish in bind, so a binding either holds all nine views or is never made. Callers reach the
 * views only through the final fields and the root through getRoot.
 */
package galdeto.asmira.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import galdeto.asmira.viewer.R;

/**
 * Views of fragment_info_panel; the map fragment itself sits inside mapHolder.
 */
public final class FragmentInfoPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fpsText;

  @NonNull
  public final FrameLayout mapHolder;

  @NonNull
  public final TextView noLocationInfoText;

  @NonNull
  public final LinearLayout otherInfoLayout;

  @NonNull
  public final TextView otherHumidityText;

  @NonNull
  public final TextView otherPressureText;

  @NonNull
  public final TextView otherTemperatureText;

  @NonNull
  public final TextView resolutionText;

  @NonNull
  public final TextView roomTitleText;

  /**
   * Assigned once; bind has already checked every argument for null before calling this.
   */
  private FragmentInfoPanelBinding(@NonNull LinearLayout rootView, @NonNull TextView fpsText, @NonNull FrameLayout mapHolder, @NonNull TextView noLocationInfoText, @NonNull LinearLayout otherInfoLayout, @NonNull TextView otherHumidityText, @NonNull TextView otherPressureText, @NonNull TextView otherTemperatureText, @NonNull TextView resolutionText, @NonNull TextView roomTitleText) {
    this.rootView = rootView;
    this.fpsText = fpsText;
    this.mapHolder = mapHolder;
    this.noLocationInfoText = noLocationInfoText;
    this.otherInfoLayout = otherInfoLayout;
    this.otherHumidityText = otherHumidityText;
    this.otherPressureText = otherPressureText;
    this.otherTemperatureText = otherTemperatureText;
    this.resolutionText = resolutionText;
    this.roomTitleText = roomTitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInfoPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent and does not attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInfoPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the addView below does it only when asked, which keeps
    // root pointing at the layout's own root. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_info_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInfoPanelBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // Nine lookups in field order; each break skips the rest, so only the first missing view is
      // reported even if several are absent.
      id = R.id.fpsText;
      TextView fpsText = ViewBindings.findChildViewById(rootView, id);
      if (fpsText == null) {
        break missingId;
      }

      // A view with this id but of another type fails the assignment's cast here rather than
      // reaching the null check.
      id = R.id.mapHolder;
      FrameLayout mapHolder = ViewBindings.findChildViewById(rootView, id);
      if (mapHolder == null) {
        break missingId;
      }

      id = R.id.noLocationInfoText;
      TextView noLocationInfoText = ViewBindings.findChildViewById(rootView, id);
      if (noLocationInfoText == null) {
        break missingId;
      }

      id = R.id.otherInfoLayout;
      LinearLayout otherInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (otherInfoLayout == null) {
        break missingId;
      }

      id = R.id.otherHumidityText;
      TextView otherHumidityText = ViewBindings.findChildViewById(rootView, id);
      if (otherHumidityText == null) {
        break missingId;
      }

      id = R.id.otherPressureText;
      TextView otherPressureText = ViewBindings.findChildViewById(rootView, id);
      if (otherPressureText == null) {
        break missingId;
      }

      id = R.id.otherTemperatureText;
      TextView otherTemperatureText = ViewBindings.findChildViewById(rootView, id);
      if (otherTemperatureText == null) {
        break missingId;
      }

      id = R.id.resolutionText;
      TextView resolutionText = ViewBindings.findChildViewById(rootView, id);
      if (resolutionText == null) {
        break missingId;
      }

      id = R.id.roomTitleText;
      TextView roomTitleText = ViewBindings.findChildViewById(rootView, id);
      if (roomTitleText == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to pass.
      return new FragmentInfoPanelBinding((LinearLayout) rootView, fpsText, mapHolder, noLocationInfoText, otherInfoLayout, otherHumidityText, otherPressureText, otherTemperatureText, resolutionText, roomTitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed text plus the resource name; if mapHolder were missing it would end
    // in ":id/mapHolder".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
