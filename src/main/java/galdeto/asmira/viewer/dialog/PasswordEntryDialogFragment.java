/*
 * Asks for the password to connect to a ServerShortcut, titled with its nickname and subtitled
 * with its username, host and port. A text watcher enables the connect button once the password is
 * non-empty. Pressing connect dismisses the dialog and hands the typed password to the owning
 * activity through Listener. Back dismisses the dialog and reports a cancel to the same Listener.
 * An activity that doesn't implement Listener gets only an error log in either case.
 */
package galdeto.asmira.viewer.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import galdeto.asmira.viewer.R;
import galdeto.asmira.viewer.database.ServerShortcut;
import galdeto.asmira.viewer.databinding.DialogPasswordEntryBinding;
import galdeto.asmira.viewer.helpers.SimpleTextWatcher;

import java.util.Locale;

import timber.log.Timber;

public class PasswordEntryDialogFragment extends DialogFragment {
    private DialogPasswordEntryBinding binding;

    private static final String kShortcutArgsKey = "kShortcutArgsKey";

    public PasswordEntryDialogFragment() { super(); }

    public static PasswordEntryDialogFragment newInstance(ServerShortcut shortcut) {
        Bundle args = new Bundle();
        // ServerShortcut goes into the Bundle as a Serializable and is cast back the same way in
        // onViewCreated.
        args.putSerializable(kShortcutArgsKey, shortcut);
        PasswordEntryDialogFragment fragment = new PasswordEntryDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogPasswordEntryBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setCancelable(false);

        // Only an empty field disables connect. Any single character enables it.
        binding.passwordEditText.addTextChangedListener((SimpleTextWatcher) (s, start, before, count)
                -> binding.connectButton.setEnabled(binding.passwordEditText.length() > 0));

        // Cleared first, so a null shortcut or missing arguments leave both lines blank.
        binding.title.setText("");
        binding.subtitle.setText("");

        // The shortcut lives in the arguments, which are kept across recreation.
        Bundle args = getArguments();
        if (args != null) {
            ServerShortcut shortcut = (ServerShortcut) args.getSerializable(kShortcutArgsKey);

            if (shortcut != null) {
                binding.title.setText(String.format(Locale.getDefault(), getString(R.string.connect_to_nickname_fmt), shortcut.nickname));
                // The format resource receives username, host and port in that order.
                binding.subtitle.setText(String.format(Locale.getDefault(), getString(R.string.user_at_host_fmt), shortcut.username, shortcut.serverHost, shortcut.port));
            }
        }

        binding.connectButton.setOnClickListener(b -> {
            // The password is read from the binding after dismiss, within the same click.
            dismiss();
            if (getActivity() instanceof Listener) {
                ((Listener) getActivity()).passwordDialogOnConnect(binding.passwordEditText.getText().toString());
            }
            else {
                Timber.e("Password dialog fragment's owner Activity must implement PasswordEntryDialogFragment.Listener!");
            }
        });
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() != null) {
            return new Dialog(getActivity(), getTheme()) {
                @Override
                public void onBackPressed() {
                    // setCancelable(false) blocks the default back cancel. This override still
                    // closes the dialog and reports a cancel.
                    dismiss();
                    if (getActivity() instanceof PasswordEntryDialogFragment.Listener) {
                        ((PasswordEntryDialogFragment.Listener) getActivity()).passwordDialogCancel();
                    }
                    else {
                        Timber.e("Password dialog fragment's owner Activity must implement PasswordEntryDialogFragment.Listener!");
                    }
                }
            };
        }

        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * To be implemented by the hosting activity. Connect calls passwordDialogOnConnect with the
     * typed text, and back calls passwordDialogCancel.
     */
    public interface Listener {
        void passwordDialogCancel();

        void passwordDialogOnConnect(String password);
    }
}
