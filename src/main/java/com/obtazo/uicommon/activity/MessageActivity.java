/*
 * Shows a title and a message taken from intent extras, in a window without a title bar that opens
 * with a fade animation.
 */
package com.obtazo.uicommon.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obtazo.commonandroid.R;

public class MessageActivity extends AppCompatActivity {

    public static final String KEY_NOTIFICATION_TITLE = "KEY_NOTIFICATION_TITLE";
    public static final String KEY_NOTIFICATION_MESSAGE = "KEY_NOTIFICATION_MESSAGE";

    private TextView textTitle;
    private TextView textContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        setContentView(R.layout.activity_message);
        textTitle = findViewById(R.id.textTitle);
        textContent = findViewById(R.id.textContent);

        // These empty defaults remain only when there is no intent at all.
        String title = "", message = "";

        if(getIntent() != null) {
            title = getIntent().getStringExtra(KEY_NOTIFICATION_TITLE);
            message = getIntent().getStringExtra(KEY_NOTIFICATION_MESSAGE);
        }

        textTitle.setText(title);
        textContent.setText(message);
    }
}
