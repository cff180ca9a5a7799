/*
 * A horizontal scroll strip with one vertical column per issue span, and a ThumbnailView row for
 * each page of that span. createThumbnails rebuilds every column from issue.getSpans() whenever
 * pages change, the whole issue changes or the bar's height changes. The two selection indices
 * live outside the views, so markSelected can highlight the same row again after a rebuild. Taps
 * on a row pass through rowContainer, which turns the page index into span coordinates before the
 * outer container hears of it. Nothing is built while there is no controller, and destroy drops
 * the controller, so any rebuild after that leaves the strip empty.
 */
package com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.digital

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import com.valtalia.enews.activities.pageview.ThumbnailPageViewController
import com.valtalia.enews.activities.pageview.digital.Coordinates
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.ThumbnailNavigationBar
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.ThumbnailViewContainer
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.digital.span.ThumbnailView
import com.valtalia.enews.model.Issue
import com.valtalia.enews.model.Page
import com.valtalia.lib.enews.R

/**
 * Thumbnail scrubber of a digital issue: one column per issue span, its pages stacked from the
 * top. A tap tells thumbnailContainer the span's horizontal index (the column the page view
 * shows); the tapped row becomes the selected sub-thumbnail.
 */
class DigitalThumbnailNavigationBarView(
    private val issue: Issue,
    private val thumbnailContainer: ThumbnailViewContainer,
    private var thumbnailPageViewController: ThumbnailPageViewController?
) : HorizontalScrollView(thumbnailContainer.context), ThumbnailNavigationBar {

    /**
     * Its children are the span columns in span order, so getChildAt(selectedHorizontalIndex) in
     * scrollToSelectedColumn finds the selected column.
     */
    private val columnsContainer = LinearLayout(context)
    /**
     * Mirrors the views: columns[h][v] is the row for page v of span h. clearThumbnails walks it
     * to recycle every row.
     */
    private val columns = ArrayList<List<ThumbnailView>>()
    /**
     * These indices outlive rebuilds, and markSelected clamps the vertical one to the chosen
     * column's size.
     */
    private var selectedHorizontalIndex = 0
    private var selectedVerticalIndex = 0
    /**
     * Reset to null in clearThumbnails, so markSelected never calls off() on a row that was
     * already recycled.
     */
    private var selectedThumbnail: ThumbnailView? = null
    /**
     * A single instance, so removeCallbacks can cancel a rebuild that is still pending before
     * another is posted.
     */
    private val rebuildRunnable = Runnable { createThumbnails() }

    /** The thumbnails report page indices; the bar turns them into span positions. */
    private val rowContainer = object : ThumbnailViewContainer {
        override fun getContext(): Context = this@DigitalThumbnailNavigationBarView.context

        // The rows report page indices. A page found in no span is ignored. The vertical index is
        // stored before the horizontal one is forwarded; selectThumbnail replaces it if the column
        // changes.
        override fun onThumbnailClicked(thumbnailIndex: Int) {
            val coordinates = spanCoordinatesOfPage(thumbnailIndex) ?: return
            selectedVerticalIndex = coordinates.vertical
            thumbnailContainer.onThumbnailClicked(coordinates.horizontal)
        }

        override fun onThumbnailImageSet() {
            thumbnailContainer.onThumbnailImageSet()
        }
    }

    /**
     * The height comes from the controller (0 without one). The first build runs only after
     * columnsContainer is attached.
     */
    init {
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        setBackgroundColor(context.getColor(R.color.scrubber_background_color))
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationBarHeight)
        columnsContainer.orientation = LinearLayout.HORIZONTAL
        addView(columnsContainer)
        createThumbnails()
    }

    /**
     * Linear search that returns the first match, or null. Example: spans [[0],[1,2],[3]] with
     * page 2 gives horizontal 1, vertical 1.
     */
    private fun spanCoordinatesOfPage(pageIndex: Int): Coordinates? {
        val spans = issue.getSpans()
        for (horizontal in spans.indices) {
            for (vertical in 0 until spans[horizontal].size()) {
                if (spans[horizontal].getPage(vertical).getIndex() == pageIndex) {
                    return Coordinates(horizontal, vertical)
                }
            }
        }
        return null
    }

    /**
     * Clearing first keeps a rebuild from adding a second set of columns and recycles the old
     * rows.
     */
    private fun createThumbnails() {
        clearThumbnails()
        val controller = thumbnailPageViewController ?: return
        val spans = issue.getSpans()
        for (horizontal in spans.indices) {
            val span = spans[horizontal]
            val column = LinearLayout(context)
            column.orientation = LinearLayout.VERTICAL
            val rows = ArrayList<ThumbnailView>()
            for (vertical in 0 until span.size()) {
                val page: Page = span.getPage(vertical)
                // The boolean is true only for the bottom row of the column.
                val row = ThumbnailView.digitalRow(rowContainer, issue, page.getIndex(), vertical == span.size() - 1, controller)
                rows.add(row)
                column.addView(row)
            }
            val columnLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            columnLayoutParams.gravity = Gravity.TOP
            // The right margin separates neighbouring columns; setMargins takes pixels.
            columnLayoutParams.setMargins(0, 0, 8, 0)
            columnsContainer.addView(column, columnLayoutParams)
            columns.add(rows)
        }
        // Applies the stored selection to the new rows.
        markSelected()
    }

    private fun clearThumbnails() {
        selectedThumbnail = null
        columns.forEach { rows -> rows.forEach { it.recycle() } }
        columns.clear()
        columnsContainer.removeAllViews()
    }

    /**
     * Switches off the previous row and then picks the new one. The vertical index is clamped:
     * with 3 rows, index 5 selects row 2. A horizontal index outside the columns, or an empty
     * column, selects nothing.
     */
    private fun markSelected() {
        selectedThumbnail?.off()
        selectedThumbnail = columns.getOrNull(selectedHorizontalIndex)?.let { rows ->
            rows.getOrNull(selectedVerticalIndex.coerceIn(0, maxOf(rows.size - 1, 0)))
        }
        selectedThumbnail?.on()
    }

    private fun scrollToSelectedColumn() {
        val column = columnsContainer.getChildAt(selectedHorizontalIndex) ?: return
        // Centres the column: with left 400, width 100 and bar width 300, the target x is 400 + 50
        // - 150 = 300.
        smoothScrollTo(column.left + column.width / 2 - width / 2, 0)
    }

    override fun selectThumbnail(horizontalIndex: Int) {
        // The vertical index is chosen again only when the column changes; reselecting the same
        // column keeps the current row.
        if (horizontalIndex != selectedHorizontalIndex) {
            // A new column opens at the issue's current page when it holds it, else at its top.
            val current = issue.getCurrentPage()?.let { spanCoordinatesOfPage(it.getIndex()) }
            selectedVerticalIndex = if (current != null && current.horizontal == horizontalIndex) current.vertical else 0
        }
        selectedHorizontalIndex = horizontalIndex
        markSelected()
        scrollToSelectedColumn()
    }

    /**
     * Does not scroll; markSelected clamps an index that is out of range.
     */
    override fun selectSubThumbnail(verticalIndex: Int) {
        selectedVerticalIndex = verticalIndex
        markSelected()
    }

    override fun navigationPanelScrolled(scrollOffset: Float) {
        val controller = thumbnailPageViewController ?: return
        controller.setScrubberOffset(scrollOffset)
        // Re-reads the height from the controller after the offset is passed on.
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationBarHeight)
        // The thumbnail sizes follow the height; they are built again on the next frame.
        removeCallbacks(rebuildRunnable)
        // Cancelling first means several scroll calls within one frame lead to a single rebuild.
        postOnAnimation(rebuildRunnable)
    }

    /**
     * The issue's spans already hold the interstitial pages, so the bar is built again from them
     * and keeps its selection.
     */
    override fun notifyPagesChanged(page: Page?, coordinates: Coordinates?, appended: Boolean) {
        createThumbnails()
    }

    override fun notifyFullChange() {
        createThumbnails()
    }

    override fun getNavigationBarHeight(): Int = thumbnailPageViewController?.getScrubberHeight() ?: 0

    /**
     * Null when no row is selected.
     */
    override fun accesibilityFocusActualItem(): View? = selectedThumbnail?.getPageImage()

    /**
     * The pending rebuild is cancelled first, and the controller is cleared last so that any later
     * createThumbnails returns before building.
     */
    override fun destroy() {
        removeCallbacks(rebuildRunnable)
        clearAnimation()
        clearThumbnails()
        thumbnailPageViewController = null
    }
}
