package com.valtalia.administration

import android.widget.ImageView

/** Hears a tap on an issue of the downloaded-issues list (DownloadedIssueVH). */
interface IssueItemAdapterListener {
    /**
     * @param selectionMarker the row's selected mark
     * @param lockView the row's auto-delete badge when the row is tagged "LOCK_VIEW", else null
     * @param lockMarker the row's locked mark
     */
    fun onDownloadedItemClicked(item: IssueItem, position: Int, selectionMarker: ImageView, lockView: ImageView?, lockMarker: ImageView)
}
