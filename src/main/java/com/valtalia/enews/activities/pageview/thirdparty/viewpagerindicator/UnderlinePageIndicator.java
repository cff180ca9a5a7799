/*
 * The indicator keeps its own copy of the page position, updated by a listener it registers on the
 * pager, and redraws from that copy. onDraw reads the page count from the pager's adapter on each
 * draw.
 */
package com.valtalia.enews.activities.pageview.thirdparty.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valtalia.lib.enews.R;

/**
 * A thin bar under a ViewPager: the view's width is split into one slot per page and the slot of
 * the current page is underlined, following the pager while it scrolls.
 */
public class UnderlinePageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentPage;
    private float positionOffset;

    /**
     * The position is the page at the left edge, and the offset is how far the pager has moved
     * toward the next page. Together they place the underline between slots.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            currentPage = position;
            positionOffset = offset;
            invalidate();
        }
    };

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.underline_page_indicator));
    }

    /**
     * Follows this pager (the screen holding both calls this once its pager has an adapter).
     */
    public void setViewPager(ViewPager pager) {
        // Returning early for the same pager keeps the listener from being added twice. The old
        // pager's listener is removed first.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageChangeListener);
            // Starts from the pager's current item, so the bar is right before any scroll event
            // arrives.
            currentPage = pager.getCurrentItem();
            positionOffset = 0f;
        }
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With no pager, no adapter or no pages, nothing is drawn, which also avoids dividing by
        // zero below.
        if (count == 0) {
            return;
        }
        float left = getPaddingLeft();
        float slotWidth = (getWidth() - left - getPaddingRight()) / (float) count;
        // Example: 4 pages across 400 px with no padding give 100 px slots. Position 1 with offset
        // 0.5 draws from 150 to 250.
        float start = left + slotWidth * (currentPage + positionOffset);
        canvas.drawRect(start, getPaddingTop(), start + slotWidth, getHeight() - getPaddingBottom(), paint);
    }
}
