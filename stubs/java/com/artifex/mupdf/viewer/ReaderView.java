// Stand-in for MuPDF's viewer.ReaderView (com.artifex.mupdf, a PDF renderer; not served): shows a document's
// pages side by side as placeholder PageViews, fitted to the view's width or to the whole view, and lets the
// user pan (drag, fling), zoom (double tap, pinch, up to the document's max zoom) and tap, reporting these to
// the DocumentContainer's listener. Placeholders carry no links.
package com.artifex.mupdf.viewer;

import android.content.Context;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class ReaderView extends ViewGroup {
    /** When true, single taps are not reported. */
    public boolean tapDisabled;

    private final float maxZoom;
    private final Scroller scroller;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private final List<Runnable> loadCallbacks = new ArrayList<>();
    private final List<PageView> pages = new ArrayList<>();
    private boolean fitToWidth;
    private float scale = 1f;
    /** Top-left of the pages in this view's coordinates, while they are larger than the view. */
    private float offsetX;
    private float offsetY;
    private boolean blockUntilLoaded;
    private boolean loaded;
    private Runnable onInitialPageLoad;
    DocumentContainer.DocumentEventListener eventListener;

    ReaderView(Context context, float maxZoom, boolean fitToWidth) {
        super(context);
        this.maxZoom = Math.max(1f, maxZoom);
        this.fitToWidth = fitToWidth;
        scroller = new Scroller(context);
        gestures = new GestureDetector(context, new Gestures());
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestures());
    }

    void showPages(List<float[]> sizes) {
        removeAllViews();
        pages.clear();
        for (int i = 0; i < sizes.size(); i++) {
            PageView page = new PageView(getContext(), i, sizes.get(i)[0], sizes.get(i)[1]);
            pages.add(page);
            addView(page);
        }
        requestLayout();
    }

    void addLoadCallback(Runnable callback) {
        loadCallbacks.add(callback);
    }

    void release() {
        eventListener = null;
        onInitialPageLoad = null;
        loadCallbacks.clear();
        scroller.forceFinished(true);
        removeAllViews();
        pages.clear();
    }

    public void setOnInitialPageLoadListener(Runnable listener) {
        onInitialPageLoad = listener;
        if (listener != null && loaded) post(listener);
    }

    public void setBlockUserInteractionUntilInitialLoad(boolean block) {
        blockUntilLoaded = block;
    }

    public View getDisplayedView() {
        return pages.isEmpty() ? null : pages.get(0);
    }

    public View getView(int index) {
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    /** The zoom over the fitted size: 1 when fitted. */
    public float getScale() {
        return scale;
    }

    public Scroller getScroller() {
        return scroller;
    }

    public boolean isFitToWidth() {
        return fitToWidth;
    }

    public void toggleFitToWidth() {
        showWithScreenMode(fitToWidth ? 0 : 1);
    }

    /** 1: fit the pages to the view's width; otherwise fit them whole into the view. Zoom goes back to 1. */
    public void showWithScreenMode(int mode) {
        fitToWidth = mode == 1;
        scale = 1f;
        offsetX = 0;
        offsetY = 0;
        requestLayout();
    }

    public void movePositionBy(float dx, float dy) {
        offsetX += dx;
        offsetY += dy;
        requestLayout();
    }

    public void lightRefresh() {
        requestLayout();
        invalidate();
    }

    /** Zooms so that [normalizedRect] (fractions of the first page) fills the view, centred on it. */
    public void zoomToLinkRect(RectF normalizedRect, HitLinkInfo linkInfo) {
        zoomToLinkRect2(normalizedRect, null);
    }

    /** As zoomToLinkRect; returns where that part of the page then lies in this view. */
    public RectF zoomToLinkRect2(RectF normalizedRect, RectF onScreenRect) {
        if (pages.isEmpty() || viewWidth() == 0 || viewHeight() == 0) return new RectF(onScreenRect != null ? onScreenRect : normalizedRect);
        PageView first = pages.get(0);
        float left = normalizedRect.left * first.pageWidth;
        float right = normalizedRect.right * first.pageWidth;
        float top = normalizedRect.top * first.pageHeight;
        float bottom = normalizedRect.bottom * first.pageHeight;
        float firstTop = (contentHeight() - first.pageHeight) / 2;
        float fitted = fittedScale();
        float wanted = Math.min(viewWidth() / Math.max(1f, right - left), viewHeight() / Math.max(1f, bottom - top));
        scale = clamp(wanted / fitted, 1f, maxZoom);
        float s = fitted * scale;
        offsetX = viewWidth() / 2f - (left + right) / 2 * s;
        offsetY = viewHeight() / 2f - (firstTop + (top + bottom) / 2) * s;
        float x0 = originX(s);
        float y0 = originY(s);
        requestLayout();
        return new RectF(x0 + left * s, y0 + (firstTop + top) * s, x0 + right * s, y0 + (firstTop + bottom) * s);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        float s = fittedScale() * scale;
        for (PageView page : pages) {
            page.measure(MeasureSpec.makeMeasureSpec(Math.round(page.pageWidth * s), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(page.pageHeight * s), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float s = fittedScale() * scale;
        float x = originX(s);
        float y0 = originY(s);
        float contentHeight = contentHeight();
        for (PageView page : pages) {
            float y = y0 + (contentHeight - page.pageHeight) / 2 * s;
            int w = Math.round(page.pageWidth * s);
            int h = Math.round(page.pageHeight * s);
            if (page.getMeasuredWidth() != w || page.getMeasuredHeight() != h) {
                page.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
            page.layout(Math.round(x), Math.round(y), Math.round(x) + w, Math.round(y) + h);
            x += page.pageWidth * s;
        }
        if (!loaded && !pages.isEmpty() && getWidth() > 0 && getHeight() > 0) {
            loaded = true;
            for (Runnable callback : new ArrayList<>(loadCallbacks)) post(callback);
            if (onInitialPageLoad != null) post(onInitialPageLoad);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (blockUntilLoaded && !loaded) return true;
        scaleGestures.onTouchEvent(event);
        if (!scaleGestures.isInProgress()) gestures.onTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offsetX = scroller.getCurrX();
            offsetY = scroller.getCurrY();
            requestLayout();
            postInvalidateOnAnimation();
        }
    }

    private float contentWidth() {
        float w = 0;
        for (PageView page : pages) w += page.pageWidth;
        return w;
    }

    private float contentHeight() {
        float h = 0;
        for (PageView page : pages) h = Math.max(h, page.pageHeight);
        return h;
    }

    private float fittedScale() {
        float w = contentWidth();
        float h = contentHeight();
        if (w <= 0 || h <= 0 || viewWidth() == 0 || viewHeight() == 0) return 1f;
        return fitToWidth ? viewWidth() / w : Math.min(viewWidth() / w, viewHeight() / h);
    }

    /** The size being laid out (known from measuring on, before the layout pass sets getWidth). */
    private float viewWidth() {
        return getMeasuredWidth() > 0 ? getMeasuredWidth() : getWidth();
    }

    private float viewHeight() {
        return getMeasuredHeight() > 0 ? getMeasuredHeight() : getHeight();
    }

    /** Left edge of the pages at scale s: centred while narrower than the view, else the offset kept in bounds. */
    private float originX(float s) {
        float w = contentWidth() * s;
        if (w <= viewWidth()) return offsetX = (viewWidth() - w) / 2;
        return offsetX = clamp(offsetX, viewWidth() - w, 0);
    }

    private float originY(float s) {
        float h = contentHeight() * s;
        if (h <= viewHeight()) return offsetY = (viewHeight() - h) / 2;
        return offsetY = clamp(offsetY, viewHeight() - h, 0);
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    private int pageAt(float x) {
        for (PageView page : pages) {
            if (x >= page.getLeft() && x < page.getRight()) return page.pageIndex;
        }
        return 0;
    }

    /** Zooms to [newScale] keeping the point (fx, fy) where it is. */
    private void zoomAround(float newScale, float fx, float fy) {
        float ratio = newScale / scale;
        offsetX = fx - (fx - offsetX) * ratio;
        offsetY = fy - (fy - offsetY) * ratio;
        scale = newScale;
        requestLayout();
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!tapDisabled && eventListener != null) eventListener.onSingleTapOnDocArea();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            boolean zoomOut = scale > 1f;
            zoomAround(zoomOut ? 1f : Math.min(2f, maxZoom), e.getX(), e.getY());
            if (eventListener != null) eventListener.onDoubleTapOnPage(pageAt(e.getX()), null, zoomOut, scale);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            offsetX -= distanceX;
            offsetY -= distanceY;
            requestLayout();
            if (eventListener != null) {
                eventListener.onDocMotion();
                float s = fittedScale() * scale;
                float left = originX(s);
                float right = left + contentWidth() * s;
                if (distanceX > 0 && right <= getWidth() + 1) eventListener.onReadyToMoveToNextPage();
                else if (distanceX < 0 && left >= -1) eventListener.onReadyToMoveToPreviousPage();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float s = fittedScale() * scale;
            int minX = (int) Math.min(0, getWidth() - contentWidth() * s);
            int minY = (int) Math.min(0, getHeight() - contentHeight() * s);
            scroller.fling((int) offsetX, (int) offsetY, (int) velocityX, (int) velocityY, minX, 0, minY, 0);
            postInvalidateOnAnimation();
            return true;
        }
    }

    private class ScaleGestures extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float startScale;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            startScale = scale;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomAround(clamp(scale * detector.getScaleFactor(), 1f, maxZoom), detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (eventListener != null) {
                eventListener.onScaleOnPage(pageAt(detector.getFocusX()), null, scale < startScale, scale);
            }
        }
    }
}
