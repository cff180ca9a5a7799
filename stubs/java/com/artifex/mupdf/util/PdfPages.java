// Part of the MuPDF stand-in (com.artifex.mupdf, a PDF renderer; not served): reads how many pages a PDF file
// has and their sizes (from its /Type /Page objects and /MediaBox entries; a file whose pages are packed in
// compressed object streams counts as one page), and writes a PDF of empty pages of given sizes. The
// stand-in renders no page content, so this geometry is all it needs.
package com.artifex.mupdf.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PdfPages {
    private static final float[] LETTER = {612f, 792f};
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final String NUM = "\\s*(-?[0-9]*\\.?[0-9]+)";
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[" + NUM + NUM + NUM + NUM + "\\s*\\]");

    private PdfPages() {
    }

    /** Page sizes in points, in file order; empty if [file] is not a readable PDF. */
    public static List<float[]> read(File file) {
        String text;
        try {
            if (file == null || !file.isFile()) return Collections.emptyList();
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            return Collections.emptyList();
        }
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) return Collections.emptyList();
        float[] inherited = mediaBox(text, 0, text.length());
        if (inherited == null) inherited = LETTER;
        List<float[]> sizes = new ArrayList<>();
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            int start = Math.max(0, text.lastIndexOf(" obj", page.start()));
            int end = text.indexOf("endobj", page.end());
            float[] own = mediaBox(text, start, end < 0 ? text.length() : end);
            sizes.add(own != null ? own : inherited);
        }
        if (sizes.isEmpty()) sizes.add(inherited);
        return sizes;
    }

    /** Writes a PDF whose pages are empty and of the given sizes (points). */
    public static void write(File out, List<float[]> sizes) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        append(pdf, "%PDF-1.4\n");
        int pageCount = sizes.size();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pageCount; i++) kids.append(i + 3).append(" 0 R ");
        offsets.add(pdf.size());
        append(pdf, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        offsets.add(pdf.size());
        append(pdf, "2 0 obj\n<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pageCount + " >>\nendobj\n");
        for (int i = 0; i < pageCount; i++) {
            float[] size = sizes.get(i);
            offsets.add(pdf.size());
            append(pdf, (i + 3) + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 "
                    + number(size[0]) + " " + number(size[1]) + "] >>\nendobj\n");
        }
        int xref = pdf.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) table.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        append(pdf, table.toString());
        try (OutputStream stream = new FileOutputStream(out)) {
            pdf.writeTo(stream);
        }
    }

    private static float[] mediaBox(String text, int from, int to) {
        Matcher m = MEDIA_BOX.matcher(text).region(from, to);
        if (!m.find()) return null;
        float w = Math.abs(Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1)));
        float h = Math.abs(Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2)));
        return w > 0 && h > 0 ? new float[]{w, h} : null;
    }

    private static String number(float f) {
        return f == Math.rint(f) ? String.valueOf((long) f) : String.format(Locale.US, "%.2f", f);
    }

    private static void append(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
