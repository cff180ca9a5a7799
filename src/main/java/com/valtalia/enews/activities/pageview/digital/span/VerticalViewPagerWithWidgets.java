package com.valtalia.enews.activities.pageview.digital.span;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.valtalia.enews.activities.pageview.digital.workarounds.widgetbox.PageComponentContainer;

/**
 * A ViewPager that pages vertically: touch events reach the pager with X and Y swapped (scaled
 * to the view's size), and a page transformer stacks the pages top to bottom. It takes over a
 * gesture only when its adapter, a PageComponentContainer, reports no interaction with the page
 * (a widget in use, a PDF being zoomed), and it leaves a drag to a page that can still scroll
 * that way itself.
 */
public class VerticalViewPagerWithWidgets extends ViewPager {

    public VerticalViewPagerWithWidgets(Context context) {
        super(context);
        init();
    }

    public VerticalViewPagerWithWidgets(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private boolean isPageInteractionOnGoing() {
        return getAdapter() instanceof PageComponentContainer
                && ((PageComponentContainer) getAdapter()).isPageInteractionOnGoing();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down always reaches the pager so it knows where a later drag starts; nothing after
        // it is taken from a page in use.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN && isPageInteractionOnGoing()) {
            return false;
        }
        swapXY(ev);
        boolean intercepted = super.onInterceptTouchEvent(ev);
        swapXY(ev);
        return intercepted;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        swapXY(ev);
        boolean handled = super.onTouchEvent(ev);
        swapXY(ev);
        return handled;
    }

    /**
     * Maps (x, y) to (y * width / height, x * height / width). Applied twice it gives back the
     * original point.
     */
    private void swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
    }

    /**
     * The pager asks with swapped coordinates and a swapped delta; the page is asked about its
     * vertical scrolling at the real touch point.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        float width = getWidth();
        float height = getHeight();
        if (v != this || width == 0 || height == 0) {
            return canScrollVertically(v, checkV, dx, x, y);
        }
        int realX = Math.round(y * width / height);
        int realY = Math.round(x * height / width);
        return canScrollVertically(v, checkV, dx, realX, realY);
    }

    private static boolean canScrollVertically(View v, boolean checkV, int dy, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int childX = x + scrollX - child.getLeft() - Math.round(child.getTranslationX());
                int childY = y + scrollY - child.getTop() - Math.round(child.getTranslationY());
                if (childX >= 0 && childX < child.getWidth() && childY >= 0 && childY < child.getHeight()
                        && canScrollVertically(child, true, dy, childX, childY)) {
                    return true;
                }
            }
        }
        return checkV && v.canScrollVertically(-dy);
    }

    /**
     * Undoes the horizontal slide of each page and moves it vertically instead.
     */
    private static class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(@NonNull View page, float position) {
            if (position < -1 || position > 1) {
                page.setAlpha(0f);
            } else {
                page.setAlpha(1f);
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        }
    }
}
