// Stand-in for MuPDF's util.PDFUtil (com.artifex.mupdf, a PDF renderer; not served). Merging writes a PDF
// with the left file's pages followed by the right file's, as empty pages of the same sizes (PdfPages): the
// stand-in renderer shows pages as placeholders, so their content isn't carried over.
package com.artifex.mupdf.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PDFUtil {
    private PDFUtil() {
    }

    public static File mergePdfFiles(File out, File left, File right) throws IOException {
        List<float[]> leftPages = PdfPages.read(left);
        List<float[]> rightPages = PdfPages.read(right);
        if (leftPages.isEmpty()) throw new IOException("Not a readable PDF: " + left);
        if (rightPages.isEmpty()) throw new IOException("Not a readable PDF: " + right);
        List<float[]> pages = new ArrayList<>(leftPages);
        pages.addAll(rightPages);
        PdfPages.write(out, pages);
        return out;
    }
}
