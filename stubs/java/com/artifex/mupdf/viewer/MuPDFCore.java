// Stand-in for MuPDF's viewer.MuPDFCore (com.artifex.mupdf, a PDF renderer; not served): the open document.
// Here it knows its page sizes and how many pages are shown side by side.
package com.artifex.mupdf.viewer;

import java.util.List;

public class MuPDFCore {
    private final List<float[]> pageSizes;
    private final ReaderView readerView;

    MuPDFCore(List<float[]> pageSizes, ReaderView readerView) {
        this.pageSizes = pageSizes;
        this.readerView = readerView;
    }

    /** Pages shown side by side: 1, or 2 for a spread. */
    public void setDisplayPages(int pages) {
        readerView.showPages(pageSizes.subList(0, Math.max(0, Math.min(pages, pageSizes.size()))));
    }
}
