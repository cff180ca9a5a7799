// Stand-in for MuPDF's viewer.DocumentContainer (com.artifex.mupdf, a PDF renderer; not served): opens the
// PDF at [uri] (its page count and sizes, util.PdfPages) and gives the reader view that shows its pages as
// plain placeholders (ReaderView, PageView). [flags] 1 starts fitted to width; [maxZoom] caps zooming. The
// other arguments (issue and content ids, dpi, reflow/reader/column/dual-page modes, words to highlight)
// concern rendering the real content and are not used. A preview view is hidden once the first page shows.
package com.artifex.mupdf.viewer

import android.content.Context
import android.util.Log
import android.view.View
import com.artifex.mupdf.util.PdfPages
import java.io.File

class DocumentContainer(
    activity: Context,
    issueId: String?,
    contentId: String?,
    displayDPI: Int,
    uri: String,
    flags: Int,
    reflowEnabled: Boolean,
    readerMode: Boolean,
    cciAutoColumnEnabled: Boolean,
    landscapeModeDualPages: Boolean,
    maxZoom: Float,
    words: List<String>?
) {
    val docView: ReaderView = ReaderView(activity, maxZoom, flags == 1)
    val core: MuPDFCore
    private var previewView: View? = null

    init {
        val pages = PdfPages.read(File(uri))
        if (pages.isEmpty()) Log.w(TAG, "Can't open $uri as a PDF: no pages to show")
        core = MuPDFCore(pages, docView)
        core.setDisplayPages(1)
        docView.addLoadCallback { previewView?.visibility = View.GONE }
    }

    fun setPreviewView(view: View?) {
        previewView = view
    }

    fun setDocumentEventListener(listener: DocumentEventListener?) {
        docView.eventListener = listener
    }

    fun onDestroy() {
        previewView = null
        docView.release()
    }

    /** What the reader view reports from the user's gestures. */
    interface DocumentEventListener {
        fun onDocMotion()
        fun onSingleTapOnDocArea()
        fun onReadyToMoveToNextPage()
        fun onReadyToMoveToPreviousPage()
        fun onLinkClicked(linkInfo: HitLinkInfo)
        fun onDoubleTapOnPage(pageNumber: Int, link: String?, isZoomOut: Boolean, scale: Float)
        fun onScaleOnPage(pageNumber: Int, link: String?, isZoomOut: Boolean, scale: Float)
    }

    private companion object {
        const val TAG = "DocumentContainer"
    }
}
