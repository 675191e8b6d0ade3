/*
 * Horizontal row for one attachment URI showing its last path segment; when removable, its button
 * removes the row from the given list, which makes that list tell its listener of a removal.
 */
package com.obtazo.uicommon.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtazo.commonandroid.R;

/**
 * One attachment row: the file's name and, when removable, a button that takes the row out of its
 * list.
 */
public class AttachmentView extends LinearLayout {

    private final Uri mUri;

    public AttachmentView(Context context, final AttachmentListView parent, Uri uri, boolean removable) {
        super(context);
        mUri = uri;
        setOrientation(HORIZONTAL);

        TextView name = new TextView(context);
        name.setText(uri.getLastPathSegment());
        // Zero width with weight 1 lets the name take all the space the button leaves, keeping the
        // button at the row's end.
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        if (removable) {
            Button remove = new Button(context);
            remove.setText(R.string.common_feedback_remove_attachment);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parent.removeView(AttachmentView.this);
                }
            });
            addView(remove);
        }
    }

    public Uri getUri() {
        return mUri;
    }
}
