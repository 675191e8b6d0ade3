/*
 * Pads a real item list with one extra page at each end so a pager can wrap around. Subclasses
 * supply the real count and build items by real index, while getCount and instantiateItem
 * translate padded positions back to real ones. With cyclic mode off, or with one item or none,
 * positions map one to one.
 */
package com.obtazo.uicommon.customcontroller;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class CyclicPagerAdapter extends PagerAdapter {

    /**
     * Read on every getCount call, so changing it changes the page count the pager sees.
     */
    private boolean mEnableCyclic = true;

    public void setEnableCyclic(boolean enableCyclic) {
        mEnableCyclic = enableCyclic;
    }

    @Override
    public final int getCount() {
        if (mEnableCyclic) {
            int realCount = getRealCount();
            // one extra page at each end to wrap around
            if (realCount > 1) {
                // For example, 3 real items A, B, C become 5 pages laid out as C, A, B, C, A.
                return realCount + 2;
            }
            return realCount;
        }
        return getRealCount();
    }

    public abstract int getRealCount();

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int count = getCount();
        int realCount = getRealCount();
        // Counts differ only when padding is on. With 3 real items, position 0 becomes -1 and maps
        // to 2, position 4 becomes 3 and maps to 0, and position 2 maps to 1.
        if (count != realCount) {
            // map the padded position back onto the real items
            position -= 1;
            if (position < 0) {
                position = realCount - 1;
            } else if (position == realCount) {
                position = 0;
            }
        }

        return instantiateRealItem(container, position);
    }

    public abstract Object instantiateRealItem(ViewGroup container, int position);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Expects the item object to be the View that was added, matching isViewFromObject.
        container.removeView((View) object);
    }
}
