package com.obtazo.uicommon.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

/**
 * Base of the library's dialogs: keeps the owning context and the title, content and button views
 * a subclass binds in its layout.
 */
public class CommonDialog extends AppCompatDialog {
    protected Context mOwner;
    protected TextView mUITitle;
    protected TextView mUIContent;
    protected Button mUIPositive;
    protected Button mUINegative;

    public CommonDialog(Context context) {
        super(context);
        mOwner = context;
    }
}
