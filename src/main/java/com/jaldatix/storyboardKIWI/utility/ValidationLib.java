package com.jaldatix.storyboardKIWI.utility;

import android.util.Patterns;
import android.widget.EditText;

import com.example.KIWI.R;

/**
 * Form checks: each marks the field with an error text and returns false when it fails.
 */
public class ValidationLib {

    public static boolean isValidField(EditText editText, String message) {
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(message);
            return false;
        }
        return true;
    }

    public static boolean isValidEmail(EditText editText) {
        if (!Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches()) {
            editText.setError(editText.getContext().getString(R.string.error_invalid_email));
            return false;
        }
        return true;
    }
}
