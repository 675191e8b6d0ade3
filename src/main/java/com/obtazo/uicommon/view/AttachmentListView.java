/*
 * Vertical LinearLayout whose children are attachment rows; getAttachments collects their URIs in
 * child order, and the add and remove hooks report each change to one optional listener, with true
 * for an addition and false for a removal.
 */
package com.obtazo.uicommon.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Vertical list of AttachmentViews; tells its listener whenever one is added or removed.
 */
public class AttachmentListView extends LinearLayout {

    public interface ChildViewChangedListener {
        void onChildViewChanged(boolean isAddingView);
    }

    /**
     * Null until set, and then changes go unreported; changes made before the listener is set are
     * never replayed.
     */
    private ChildViewChangedListener mChildViewChangedListener;

    public AttachmentListView(Context context) {
        this(context, null);
    }

    public AttachmentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setChildViewChangedListener(ChildViewChangedListener listener) {
        mChildViewChangedListener = listener;
    }

    public ArrayList<Uri> getAttachments() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children of any other type are skipped, so the result can be shorter than
            // getChildCount().
            if (child instanceof AttachmentView) {
                uris.add(((AttachmentView) child).getUri());
            }
        }
        return uris;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (mChildViewChangedListener != null) {
            mChildViewChangedListener.onChildViewChanged(true);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (mChildViewChangedListener != null) {
            mChildViewChangedListener.onChildViewChanged(false);
        }
    }
}
