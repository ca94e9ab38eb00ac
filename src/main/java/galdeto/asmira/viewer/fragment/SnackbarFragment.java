/*
 * Shows a short message panel, styled like a Material Snackbar, as a retained fragment placed in a
 * caller's container. A make factory stores the text, duration, background colour and an optional
 * action button in fields. show adds the fragment with a fade, onViewCreated applies the fields to
 * the views, and onResume posts one timer that calls dismiss. dismiss hides the panel with a fade
 * and removes it after the animation time, and onDetach cancels anything still pending on the
 * handler.
 */
package galdeto.asmira.viewer.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import galdeto.asmira.viewer.R;
import galdeto.asmira.viewer.databinding.FragmentSnackbarBinding;

import com.google.android.material.snackbar.Snackbar;

import timber.log.Timber;

public class SnackbarFragment extends Fragment {

    /**
     * Tag under which show adds the panel, so it can be found by tag in the fragment manager.
     */
    public static final String kCustomSnackbarFragmentTag = "kCustomSnackbarFragmentTag";

    /**
     * Bound to the main looper, so the dismiss timer and the delayed removal run on the UI thread;
     * onDetach empties it.
     */
    private Handler mainHandler;

    private FragmentSnackbarBinding binding;

    private String messageText, actionButtonText;
    private int timeLength, backgroundColour, actionButtonTextColour;
    private Runnable actionButtonRunnable;
    /**
     * Set once the dismiss timer is posted, so later resumes don't post another; onDetach clears
     * it together with the handler.
     */
    private boolean didSetTimer = false;

    /**
     * Instances come from the make() factories; the fragment manager uses this constructor when it
     * restores the panel.
     */
    public SnackbarFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSnackbarBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.text.setText(messageText);

        // 0 means no colour was given, and the layout keeps its own background tint; a colour
        // whose int value is 0 therefore cannot be applied.
        if (backgroundColour != 0) {
            binding.layout.setBackgroundTintList(ColorStateList.valueOf(backgroundColour));
        }

        // The button appears only when an action is set. The fields are read only here, so
        // setActionButton takes effect only if called before the view is created.
        if (actionButtonRunnable == null) {
            binding.button.setVisibility(View.GONE);
        } else {
            binding.button.setVisibility(View.VISIBLE);

            // With no button text, the layout's own text and colour stay; the colour is applied
            // only together with the text.
            if (actionButtonText != null) {
                binding.button.setText(actionButtonText);
                binding.button.setTextColor(actionButtonTextColour);
            }

            binding.button.setOnClickListener(v -> actionButtonRunnable.run());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!didSetTimer) {
            // Handle timer
            long handlerTimeout = 3000; // Corresponds to Snackbar.LENGTH_SHORT
            // Any timeLength other than LENGTH_LONG or LENGTH_INDEFINITE gets the 3000 ms timeout.
            if (timeLength == Snackbar.LENGTH_LONG) {
                handlerTimeout = 6000;
            } else if (timeLength == Snackbar.LENGTH_INDEFINITE) { // essentially forever
                // A day is 86,400,000 ms, after which even an indefinite panel is dismissed.
                handlerTimeout = DateUtils.DAY_IN_MILLIS;
            }

            // Set handler to dismiss after timeout
            Timber.d("Posting dismiss after %d millis (timeLength = %d)", handlerTimeout, timeLength);
            // dismiss runs on the main thread after the timeout. Pausing does not cancel it, so
            // the countdown continues while the fragment is paused.
            mainHandler.postDelayed(this::dismiss, handlerTimeout);

            // Prevent multiple extra handlers
            didSetTimer = true;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cancels both the pending timer and the delayed remove. A retained panel that is attached
        // again posts a new timer on its next resume.
        mainHandler.removeCallbacksAndMessages(null);
        didSetTimer = false;
    }

    public static SnackbarFragment make(final String messageText, final int timeLength) {
        // No background tint and no action button.
        return make(messageText, timeLength, 0, null, 0, null);
    }

    public static SnackbarFragment make(final String messageText, final int timeLength,
                                        final int backgroundColour) {
        return make(messageText, timeLength, backgroundColour, null, 0, null);
    }

    public static SnackbarFragment make(final String messageText, final int timeLength,
                                        final int backgroundColour,
                                        final String actionButtonText, final int actionButtonTextColour,
                                        final Runnable actionButtonRunnable) {
        SnackbarFragment fragment = new SnackbarFragment();
        // The instance and its fields survive configuration changes; the configuration lives only
        // in fields, not in the arguments Bundle.
        fragment.setRetainInstance(true);
        fragment.messageText = messageText;
        fragment.timeLength = timeLength;
        fragment.backgroundColour = backgroundColour;
        fragment.actionButtonText = actionButtonText;
        fragment.actionButtonTextColour = actionButtonTextColour;
        fragment.actionButtonRunnable = actionButtonRunnable;
        return fragment;
    }

    public void setActionButton(final String actionButtonText, final int actionButtonTextColour,
                                final Runnable actionButtonRunnable) {
        this.actionButtonText = actionButtonText;
        this.actionButtonTextColour = actionButtonTextColour;
        this.actionButtonRunnable = actionButtonRunnable;
    }

    /**
     * commitAllowingStateLoss lets the panel be shown even after the activity saved its state, at
     * the cost that the addition may not be restored.
     */
    public void show(int holderFrameId, FragmentManager fragmentManager) {
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                .add(holderFrameId, this, kCustomSnackbarFragmentTag)
                .commitAllowingStateLoss();
    }

    public void dismiss() {
        // No fragment manager means the panel is not attached, so nothing is hidden and only an
        // error is logged.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                    .hide(this)
                    .commitAllowingStateLoss();

            // Wait for fade_out to finish
            long delay;
            // Removing only after the fade keeps fade_out from being cut off. Without an activity
            // to read panel_animation_duration from, 300 ms is used.
            if (getActivity() == null) { // Make a guess
                delay = 300; // millis
            } else {
                delay = getActivity().getResources().getInteger(R.integer.panel_animation_duration);
            }

            // Remove after delay
            mainHandler.postDelayed(() ->
                            getFragmentManager().beginTransaction()
                                    .remove(this)
                                    .commitAllowingStateLoss(),
            delay);
        } else {
            Timber.e("Couldn't dismiss SnackbarFragment.this - fragment manager returned null!");
        }
    }
}
