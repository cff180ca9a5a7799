// Stand-in for MuPDF's util.InverseRectangles (com.artifex.mupdf, a PDF renderer; not served): the parts of
// an outer rectangle that none of the inner rectangles cover, as rectangles.
package com.artifex.mupdf.util;

import com.artifex.mupdf.fitz.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public final class InverseRectangles {
    private InverseRectangles() {
    }

    /**
     * Cuts [outer] into vertical strips at every inner edge; in each strip the spans no inner rectangle
     * covers become rectangles. E.g. outer 0,0-10,10 with inner 2,2-8,8 gives 0,0-2,10 / 2,0-8,2 / 2,8-8,10 / 8,0-10,10.
     */
    public static List<Rect> getOuterRectangles(Rect outer, List<Rect> inner) {
        TreeSet<Float> xs = new TreeSet<>();
        xs.add(outer.x0);
        xs.add(outer.x1);
        for (Rect r : inner) {
            if (r.x0 > outer.x0 && r.x0 < outer.x1) xs.add(r.x0);
            if (r.x1 > outer.x0 && r.x1 < outer.x1) xs.add(r.x1);
        }
        List<Rect> result = new ArrayList<>();
        Float left = null;
        for (Float right : xs) {
            if (left != null && right > left) {
                addUncoveredSpans(outer, inner, left, right, result);
            }
            left = right;
        }
        return result;
    }

    private static void addUncoveredSpans(Rect outer, List<Rect> inner, float left, float right, List<Rect> out) {
        List<float[]> covered = new ArrayList<>();
        for (Rect r : inner) {
            if (r.x0 <= left && r.x1 >= right && r.y1 > outer.y0 && r.y0 < outer.y1) {
                covered.add(new float[]{Math.max(r.y0, outer.y0), Math.min(r.y1, outer.y1)});
            }
        }
        covered.sort((a, b) -> Float.compare(a[0], b[0]));
        float y = outer.y0;
        for (float[] span : covered) {
            if (span[0] > y) out.add(new Rect(left, y, right, span[0]));
            y = Math.max(y, span[1]);
        }
        if (y < outer.y1) out.add(new Rect(left, y, right, outer.y1));
    }
}
