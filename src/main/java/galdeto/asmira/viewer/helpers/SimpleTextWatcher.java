package galdeto.asmira.viewer.helpers;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that a lambda implements as onTextChanged.
 */
public interface SimpleTextWatcher extends TextWatcher {
    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    default void afterTextChanged(Editable s) {}
}
