/*
 * Rule that fails for null or zero-length text; any other text passes, including text made only of
 * spaces.
 */
package com.obtazo.uicommon.validation;

import android.content.Context;
import android.text.TextUtils;

public class NullOrEmptyValidation extends ValidationExecutor {

    public NullOrEmptyValidation(Context context, String errorMessage) {
        super(context, errorMessage);
    }

    @Override
    public boolean isValid(String text) {
        return !TextUtils.isEmpty(text);
    }
}
