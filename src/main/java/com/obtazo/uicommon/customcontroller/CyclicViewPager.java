/*
 * A ViewPager that loops through the pages of a CyclicPagerAdapter, keeps a DotIndicator on the
 * current real page, and can advance itself on a timer. setAdapter and setCurrentItem turn real
 * indices into padded positions. A page-change listener waits for a scroll to settle on a padding
 * page and then jumps, without animation, to the matching real page. A DataSetObserver resyncs the
 * dot count and auto-play whenever adapter data changes. The listener and observer are registered
 * while the view is attached and removed on detach, which also stops the timer.
 */
package com.obtazo.uicommon.customcontroller;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CyclicViewPager extends ViewPager {

    private boolean mEnableAutoPlay = false;
    /**
     * Delay in milliseconds between auto-play steps, passed to postDelayed.
     */
    private int mAutoPlayInterval = 3000;

    /**
     * Non-null exactly while a tick is scheduled, so startAutoPlay never posts a second chain.
     */
    private AutoPlayRunnable mAutoPlayRunnable;
    private DotIndicator mDotIndicator;
    private CyclicPagerAdapter mCyclicPagerAdapter;

    /**
     * Besides adapter notifications, this is called directly from onAttachedToWindow and
     * setAdapter to apply the current item count.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int realCount = getRealCount();

            if (mDotIndicator != null) {
                mDotIndicator.setDotNumber(realCount);
            }

            // A single page has nothing to cycle through, so the timer is stopped.
            if (realCount > 1 && mEnableAutoPlay) {
                startAutoPlay();
            } else {
                stopAutoPlay();
            }
        }
    };

    private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
            // Acts only once the scroll has settled exactly on a page; intermediate frames are
            // ignored.
            if (positionOffsetPixels != 0) {
                return;
            }

            if (mCyclicPagerAdapter != null) {
                int count = mCyclicPagerAdapter.getCount();
                if (count != mCyclicPagerAdapter.getRealCount()) {
                    // jump from the padding pages to the matching real page
                    if (position == 0) {
                        // Posted so the jump runs after this callback returns rather than while
                        // ViewPager is still dispatching the scroll.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // With 5 padded pages (3 real), page 0 is a copy of the last real
                                // item, whose real page is 3, that is count - 2.
                                CyclicViewPager.super.setCurrentItem(count - 2, false);
                            }
                        });
                        return;
                    } else if (position == count - 1) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // The last padded page copies the first real item, which sits at
                                // page 1.
                                CyclicViewPager.super.setCurrentItem(1, false);
                            }
                        });
                        return;
                    } else {
                        if (mDotIndicator != null) {
                            // Padded position 2 is real index 1.
                            mDotIndicator.setDotIndex(position - 1);
                        }
                        return;
                    }
                }
            }

            // Without padding, positions are already real indices.
            if (mDotIndicator != null) {
                mDotIndicator.setDotIndex(position);
            }
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public CyclicViewPager(Context context) {
        super(context);
    }

    public CyclicViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableAutoPlay(boolean enableAutoPlay) {
        mEnableAutoPlay = enableAutoPlay;

        if (enableAutoPlay) {
            int realCount = getRealCount();
            if (realCount > 1) {
                startAutoPlay();
            }
        } else {
            stopAutoPlay();
        }
    }

    public void setAutoPlayInterval(int interval) {
        mAutoPlayInterval = interval;
    }

    private void startAutoPlay() {
        if (mAutoPlayRunnable == null) {
            mAutoPlayRunnable = new AutoPlayRunnable();
            postDelayed(mAutoPlayRunnable, mAutoPlayInterval);
        }
    }

    private void stopAutoPlay() {
        if (mAutoPlayRunnable != null) {
            removeCallbacks(mAutoPlayRunnable);
            mAutoPlayRunnable = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Added here and removed on detach, so a detached pager does no scroll handling.
        addOnPageChangeListener(mOnPageChangeListener);

        // The observer is kept only while attached; syncing restarts auto-play stopped on detach.
        PagerAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
            mDataSetObserver.onChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        removeOnPageChangeListener(mOnPageChangeListener);
        stopAutoPlay();

        PagerAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.unregisterDataSetObserver(mDataSetObserver);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);

        if (adapter != null) {
            // When not yet attached, onAttachedToWindow registers the observer instead.
            if (isAttachedToWindow()) {
                adapter.registerDataSetObserver(mDataSetObserver);
            }

            if (adapter instanceof CyclicPagerAdapter) {
                mCyclicPagerAdapter = (CyclicPagerAdapter) adapter;

                if (mCyclicPagerAdapter.getRealCount() != mCyclicPagerAdapter.getCount()) {
                    // Starts on the first real item, so a swipe back reaches the copy of the last
                    // item.
                    super.setCurrentItem(1);
                }
            }
            // Sets the dot count and starts auto-play for the items the adapter already has.
            mDataSetObserver.onChanged();
        }
    }

    @Override
    public void setCurrentItem(int item) {
        int pageIndex = getPageIndex(item);
        if (pageIndex >= 0) {
            super.setCurrentItem(pageIndex);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int pageIndex = getPageIndex(item);
        if (pageIndex >= 0) {
            super.setCurrentItem(pageIndex, smoothScroll);
        }
    }

    /**
     * Returns -1 for an index outside the real range, and both setCurrentItem overrides then
     * ignore the call. With 3 padded real items, item 2 becomes page 3.
     */
    private int getPageIndex(int item) {
        int realCount = getRealCount();
        if (item < 0 || item >= realCount) {
            return -1;
        }

        if (mCyclicPagerAdapter != null) {
            if (mCyclicPagerAdapter.getCount() != mCyclicPagerAdapter.getRealCount()) {
                item += 1;
            }
        }
        return item;
    }

    public CyclicPagerAdapter getCyclicPagerAdapter() {
        return mCyclicPagerAdapter;
    }

    public void setDotIndicator(DotIndicator dotIndicator) {
        mDotIndicator = dotIndicator;
    }

    /**
     * Uses the cyclic adapter's real count because its getCount includes the padding pages.
     */
    private int getRealCount() {
        int realCount;

        PagerAdapter adapter = getAdapter();
        if (mCyclicPagerAdapter != null) {
            realCount = mCyclicPagerAdapter.getRealCount();
        } else if (adapter != null) {
            realCount = adapter.getCount();
        } else {
            realCount = 0;
        }

        return realCount;
    }

    /**
     * Works in padded positions through super, bypassing getPageIndex. From page 3 of 5 it moves
     * to page 4, a copy of the first item, and the page listener then jumps to page 1.
     */
    public void next() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }

        int next = getCurrentItem() + 1;
        if (next < adapter.getCount()) {
            super.setCurrentItem(next);
        }
    }

    public void prev() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }

        int previous = getCurrentItem() - 1;
        if (previous >= 0) {
            super.setCurrentItem(previous);
        }
    }

    /**
     * Reschedules itself after each step; the chain ends when stopAutoPlay removes it or auto-play
     * is turned off.
     */
    private class AutoPlayRunnable implements Runnable {
        @Override
        public void run() {
            if (mEnableAutoPlay) {
                next();
                postDelayed(this, mAutoPlayInterval);
            }
        }
    }
}
