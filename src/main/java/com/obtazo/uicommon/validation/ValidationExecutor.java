package com.obtazo.uicommon.validation;

import android.content.Context;

/**
 * One rule an EditTextValidator checks; the message is shown on the field when the rule fails.
 */
public abstract class ValidationExecutor {
    protected Context mContext;
    private final String mErrorMessage;

    public ValidationExecutor(Context context, String errorMessage) {
        mContext = context;
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public abstract boolean isValid(String text);
}
