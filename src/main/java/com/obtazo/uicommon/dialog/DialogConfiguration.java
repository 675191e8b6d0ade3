package com.obtazo.uicommon.dialog;

import android.content.Context;

import com.obtazo.commonandroid.R;

/**
 * Texts of a CommonDialog; each starts from its default string and callers may replace it.
 */
public class DialogConfiguration {
    public String Title;
    public String Content;
    public String PositiveContent;
    public String NegativeContent;

    public DialogConfiguration(Context context) {
        Title = context.getString(R.string.common_dialog_title);
        Content = context.getString(R.string.common_dialog_content);
        PositiveContent = context.getString(R.string.common_dialog_positive);
        NegativeContent = context.getString(R.string.common_dialog_negative);
    }
}
