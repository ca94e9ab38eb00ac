/*
 * Collects host, port, username, password and an optional nickname in a non-cancelable dialog,
 * then opens GLViewerActivity with a ServerShortcut built from those fields. Every text change and
 * every flip of the save switch reruns validateInput, and the result enables or disables the
 * connect button. Field values come from the saved instance state first, then from the newInstance
 * arguments. In a debuggable build that has neither, and whose username field is still empty,
 * fixed test values fill the fields. When saving is on, the shortcut is inserted into the database
 * on the disk executor after the activity starts, and the password can also go to SafeStorage
 * under a key built from the new row id.
 */
package galdeto.asmira.viewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import galdeto.asmira.viewer.GLViewerActivity;
import galdeto.asmira.viewer.crypto.SafeStorage;
import galdeto.asmira.viewer.database.AppDatabase;
import galdeto.asmira.viewer.database.ServerShortcut;
import galdeto.asmira.viewer.databinding.DialogFragmentConnectBinding;
import galdeto.asmira.viewer.helpers.AppExecutors;
import galdeto.asmira.viewer.helpers.SimpleTextWatcher;

import timber.log.Timber;

public class ConnectDialogFragment extends DialogFragment {
    /**
     * Set in onCreateView. Every listener and the save path read the fields through it.
     */
    private DialogFragmentConnectBinding binding;

    /**
     * Shared by the newInstance arguments and onSaveInstanceState, so one read in onViewCreated
     * serves both sources.
     */
    private static final String kHostStringExtra = "kHostStringExtra", kPortStringExtra = "kPortStringExtra",
        kUsernameStringExtra = "kUsernameStringExtra", kPasswordStringExtra = "kPasswordStringExtra",
        kNicknameStringExtra = "kNicknameStringExtra";

    /**
     * Builds the shortcut from the current text, starts the viewer, dismisses, and only then
     * schedules the optional save. The same shortcut instance is passed to the database insert.
     */
    private void pressConnectButton(View buttonConnect) {
        Intent connectionIntent = new Intent(getContext(), GLViewerActivity.class);

        ServerShortcut shortcut = new ServerShortcut();
        shortcut.username = binding.usernameEditText.getText().toString();
        shortcut.serverHost = binding.hostEditText.getText().toString();
        shortcut.nickname = binding.aliasEditText.getText().toString();
        shortcut.password = binding.passwordEditText.getText().toString();

        String portString = binding.portEditText.getText().toString();
        // Non-numeric text leaves port at its default. The connection still starts.
        try {
            shortcut.port = Integer.parseInt(portString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        connectionIntent.putExtra(GLViewerActivity.kServerShortcutExtra, shortcut);

        startActivity(connectionIntent);
        dismiss();

        if (binding.saveAliasSwitch.isChecked()) {
            // Taken now: the fragment may be detached, with no context, when the save runs.
            Context context = requireContext().getApplicationContext();
            AppExecutors.getInstance().diskIO().execute(() -> {
                // insertShortcut returns the new row id, narrowed to int. That id names the
                // password key, so row 7 stores under passwordKey(7).
                int id = (int) AppDatabase.getInstance().serverShortcutDao().insertShortcut(shortcut);

                Timber.i("Saved shortcut to database!");

                // The password is stored only when both the save and the save-password switches
                // are on.
                if (binding.savePasswordSwitch.isChecked()) {
                    SafeStorage store = SafeStorage.getInstance(context);
                    store.storeString(ServerShortcut.passwordKey(id), shortcut.password);
                }

            });
        }
    }

    /**
     * Shows the nickname field and the save-password switch only while saving is on. INVISIBLE
     * keeps their space in the layout. Validity is rechecked because the nickname becomes required
     * or optional.
     */
    private void onSaveAliasCheckedChanged(@NonNull CompoundButton button, boolean isChecked) {
        binding.aliasEditText.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        binding.savePasswordSwitch.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        checkConnectButtonEnabled();
    }

    /**
     * Without arguments, onViewCreated can fall back to the debug test values.
     */
    public static ConnectDialogFragment newInstance() {
        return new ConnectDialogFragment();
    }

    /**
     * Prefills all five fields. A null value shows as empty text, because each one is read back
     * with an empty-string default.
     */
    public static ConnectDialogFragment newInstance(String hostString, String portString, String username, String password, String nickname) {
        Bundle args = new Bundle();
        args.putString(kHostStringExtra, hostString);
        args.putString(kPortStringExtra, portString);
        args.putString(kUsernameStringExtra, username);
        args.putString(kPasswordStringExtra, password);
        args.putString(kNicknameStringExtra, nickname);
        ConnectDialogFragment fragment = new ConnectDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogFragmentConnectBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * The text watchers are attached before any setText below, so filling in saved or argument
     * values also reruns the button check.
     */
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.connectButton.setOnClickListener(this::pressConnectButton);
        binding.saveAliasSwitch.setOnCheckedChangeListener(this::onSaveAliasCheckedChanged);

        setCancelable(false);

        // The checked listener fires only on change, so the initial visibility is set here from
        // the switch's current state.
        binding.aliasEditText.setVisibility(binding.saveAliasSwitch.isChecked() ? View.VISIBLE : View.INVISIBLE);
        binding.savePasswordSwitch.setVisibility(binding.aliasEditText.getVisibility());
        checkConnectButtonEnabled();

        SimpleTextWatcher watcher = (s, start, before, count) -> checkConnectButtonEnabled();
        binding.hostEditText.addTextChangedListener(watcher);
        binding.portEditText.addTextChangedListener(watcher);
        binding.usernameEditText.addTextChangedListener(watcher);
        binding.passwordEditText.addTextChangedListener(watcher);
        binding.aliasEditText.addTextChangedListener(watcher);

        // Saved state takes priority over the arguments so that edits survive recreation. Both use
        // the same keys.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            binding.hostEditText.setText(args.getString(kHostStringExtra, ""));
            binding.portEditText.setText(args.getString(kPortStringExtra, ""));

            binding.usernameEditText.setText(args.getString(kUsernameStringExtra, ""));
            binding.passwordEditText.setText(args.getString(kPasswordStringExtra, ""));

            binding.aliasEditText.setText(args.getString(kNicknameStringExtra, ""));
        } else if (getActivity() != null && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            if (binding.usernameEditText.getText().toString().isEmpty())
                setDebugDefaults();
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() != null) {
            // setCancelable(false) blocks outside touches and the default back cancel. This
            // override still lets back close the dialog.
            return new Dialog(getActivity(), getTheme()) {
                @Override
                public void onBackPressed() {
                    dismiss();
                }
            };
        }

        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Writes the same five keys that onViewCreated reads, the password included.
     */
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(kHostStringExtra, binding.hostEditText.getText().toString());
        outState.putString(kPortStringExtra, binding.portEditText.getText().toString());
        outState.putString(kUsernameStringExtra, binding.usernameEditText.getText().toString());
        outState.putString(kPasswordStringExtra, binding.passwordEditText.getText().toString());
        outState.putString(kNicknameStringExtra, binding.aliasEditText.getText().toString());
    }

    private void checkConnectButtonEnabled() {
        boolean valid = validateInput();
        binding.connectButton.setEnabled(valid);
        // Half alpha shows the disabled state.
        binding.connectButton.setAlpha(valid ? 1.0f : 0.5f);
    }

    /**
     * The host, port, username and password must all be non-empty, and so must the nickname when
     * saving is on. The host must then match Android's WEB_URL or IP_ADDRESS pattern.
     */
    private boolean validateInput() {
        boolean valid = !binding.hostEditText.getText().toString().isEmpty() &&
                !binding.portEditText.getText().toString().isEmpty() &&
                !binding.usernameEditText.getText().toString().isEmpty() &&
                !binding.passwordEditText.getText().toString().isEmpty() &&
                (!binding.saveAliasSwitch.isChecked() || !binding.aliasEditText.getText().toString().isEmpty());

        if (!valid) return false;

        String host = binding.hostEditText.getText().toString();
        return Patterns.WEB_URL.matcher(host).matches() || Patterns.IP_ADDRESS.matcher(host).matches();
    }

    /* Test values for debug mode so you don't need to type them manually in every time */
    private void setDebugDefaults() {
        binding.hostEditText.setText("demo.example");
        binding.portEditText.setText("30100");
        binding.usernameEditText.setText("demo-user");
        binding.passwordEditText.setText("PASSWORD_PLACEHOLDER");
        // Enabled directly. The text watchers also recompute it as each setText runs.
        binding.connectButton.setEnabled(true);
    }
}
