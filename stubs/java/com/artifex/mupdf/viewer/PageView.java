// Stand-in for MuPDF's viewer.PageView (com.artifex.mupdf, a PDF renderer; not served): one page, shown as a
// plain placeholder of one colour, laid out by ReaderView at the page's size times the zoom.
package com.artifex.mupdf.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

public class PageView extends View {
    static final int PAGE_COLOR = Color.WHITE;

    final int pageIndex;
    final float pageWidth;
    final float pageHeight;

    PageView(Context context, int pageIndex, float pageWidth, float pageHeight) {
        super(context);
        this.pageIndex = pageIndex;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        setBackgroundColor(PAGE_COLOR);
    }

    /** A point in the reader's coordinates as a fraction of this page's width and height. */
    public float[] getNormalizedDocRelXY(float x, float y) {
        float w = Math.max(1, getWidth());
        float h = Math.max(1, getHeight());
        return new float[]{(x - getLeft()) / w, (y - getTop()) / h};
    }

    /** The part [rect] (in this view's coordinates) of the page as shown, clipped to the page. */
    public Bitmap renderVisibleSelection(Rect rect) {
        Rect visible = new Rect(rect);
        if (!visible.intersect(0, 0, getWidth(), getHeight())) {
            throw new IllegalArgumentException("Selection " + rect + " is off the page");
        }
        Bitmap bitmap = Bitmap.createBitmap(visible.width(), visible.height(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PAGE_COLOR);
        return bitmap;
    }
}
