package com.obtazo.uicommon.validation;

import android.content.Context;

/**
 * Passes when the text has between min and max characters, both included.
 */
public class CharacterLengthValidation extends ValidationExecutor {
    private final int mMax;
    private final int mMin;

    public CharacterLengthValidation(Context context, String errorMessage, int max, int min) {
        super(context, errorMessage);
        mMax = max;
        mMin = min;
    }

    @Override
    public boolean isValid(String text) {
        int length = text == null ? 0 : text.length();
        return length >= mMin && length <= mMax;
    }
}
