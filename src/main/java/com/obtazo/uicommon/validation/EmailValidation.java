/*
 * Rule that passes only for non-null text matching Android's Patterns.EMAIL_ADDRESS as a whole;
 * null or partial matches fail.
 */
package com.obtazo.uicommon.validation;

import android.content.Context;
import android.util.Patterns;

public class EmailValidation extends ValidationExecutor {

    public EmailValidation(Context context, String errorMessage) {
        super(context, errorMessage);
    }

    @Override
    public boolean isValid(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
