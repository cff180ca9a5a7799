// Stand-in for MuPDF's viewer.HitLinkInfo (com.artifex.mupdf, a PDF renderer; not served): a link on a page
// that was tapped. The stand-in's placeholder pages carry no links, so it never reports one.
package com.artifex.mupdf.viewer;

public class HitLinkInfo {
    public final Link link;

    public HitLinkInfo(String uri) {
        this.link = new Link(uri);
    }

    public static final class Link {
        private final String uri;

        Link(String uri) {
            this.uri = uri;
        }

        public String getURI() {
            return uri;
        }
    }

    @Override
    public String toString() {
        return "HitLinkInfo(" + link.getURI() + ")";
    }
}
