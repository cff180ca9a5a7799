/*
 * Contract for a page-view span fragment: it is set up through init with a physical issue,
 * horizontal index and thumbnail controller, reacts to being shown or hidden, and exposes
 * readiness, snapshot, fit-to-width, reload, shown PDF URL and bookmark data.
 */
package com.valtalia.enews.activities.pageview.digital.span

import android.graphics.Bitmap

import androidx.fragment.app.Fragment

import com.valtalia.bookmark.data.BookmarkData
import com.valtalia.enews.activities.pageview.ThumbnailPageViewController
import com.valtalia.enews.activities.pageview.digital.PhysicalIssue

abstract class BaseSpanFragment() : Fragment() {

    abstract fun init(physicalIssue: PhysicalIssue, horizontalIndex: Int, pThumbnailPageViewController: ThumbnailPageViewController)
    abstract fun shown()
    abstract fun hidden()
    abstract fun isPageReady(): Boolean
    abstract fun getPageSnapshot(): Bitmap
    abstract fun isFitToWidth(): Boolean
    abstract fun toggleFitToWidth()
    abstract fun showAsFitToWidth(fitToWidth: Boolean)
    /**
     * Returns 0 unless a subclass overrides it.
     */
    open fun getCurrentIndex(): Int {
        return 0;
    }

    abstract fun notifyAnalyticsServiceForPageView()

    abstract fun reloadPage(verticalIndex: Int)

    abstract fun getShownPagePdfUrl(): String?
    abstract fun prepareBookmarkData(): BookmarkData
}
