package com.valtalia.enews.activities.pageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.valtalia.enews.activities.pageview.digital.workarounds.widgetbox.PageComponentContainer;

/**
 * A horizontal pager that leaves a move to its page while the page's components are in use or
 * the page can still scroll sideways itself. It asks its adapter, when that is a
 * PageComponentContainer.
 */
public class NonInterceptingViewPager extends ViewPager {

    public NonInterceptingViewPager(Context context) {
        super(context);
    }

    public NonInterceptingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A down always reaches the pager, so it knows where a later drag starts.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && getAdapter() instanceof PageComponentContainer) {
            PageComponentContainer pageComponentContainer = (PageComponentContainer) getAdapter();
            if (pageComponentContainer.isPageInteractionOnGoing() || pageComponentContainer.canDoInnerScroll()) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
