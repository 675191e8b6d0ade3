package com.obtazo.uicommon.validation;

import android.content.Context;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks an EditText against its rules in the order they were added; the first failing rule's
 * message is shown on the field.
 */
public class EditTextValidator {
    private final Context mContext;
    private final EditText mEditText;
    private final List<ValidationExecutor> mExecutors = new ArrayList<>();

    public EditTextValidator(Context context, EditText editText) {
        mContext = context;
        mEditText = editText;
    }

    public EditTextValidator addExecutor(ValidationExecutor executor) {
        mExecutors.add(executor);
        return this;
    }

    public boolean validate() {
        String text = mEditText.getText().toString();
        for (ValidationExecutor executor : mExecutors) {
            if (!executor.isValid(text)) {
                mEditText.setError(executor.getErrorMessage());
                return false;
            }
        }

        mEditText.setError(null);
        return true;
    }
}
