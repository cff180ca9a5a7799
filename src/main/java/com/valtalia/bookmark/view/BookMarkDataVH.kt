/*
 * Binds one bookmark row. The title, subtitle and accessibility label are set at once. A coroutine
 * on the main dispatcher then sets the thumbnail, the selection radio, the click handler and the
 * separator colour. The separator colour depends on the next row in the list passed in, so the
 * holder needs the adapter's whole current list and not just its own item. The SupervisorJob keeps
 * one failed launch from cancelling the scope, so later binds of the same holder can still launch.
 */
package com.valtalia.bookmark.view

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valtalia.bookmark.R
import com.valtalia.bookmark.data.BookmarkData
import com.valtalia.bookmark.data.BookmarkWrapper
import com.valtalia.bookmark.databinding.ItemBookmarkBinding
import com.valtalia.bookmark.utility.BookmarkUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * View holder for [BookmarkAdapter] for data items.
 */
class BookMarkDataVH(val binding: ItemBookmarkBinding) : RecyclerView.ViewHolder(binding.root) {

    // Coroutine scope for asynchronous operations
    private val viewHolderJob = SupervisorJob()
    /**
     * The main dispatcher is used because the launched block changes views directly.
     */
    private val viewHolderScope = CoroutineScope(Dispatchers.Main + viewHolderJob)

    /**
     * Binds data to the view.
     *
     * @param item The bookmark item.
     * @param listener The listener for click events.
     * @param list The list of bookmark data.
     */
    fun bind(item: BookmarkWrapper, listener: OnBookMarkClickedListener, list: List<BookmarkWrapper>) {
        binding.tvTitle.text = BookmarkUtility.getTitleByType(item.data, binding.tvTitle.context)
        binding.tvSubTitle.text = item.data?.subTitle
        // This must run after tvTitle is set on the line above, because the label for type 1 reads
        // tvTitle's text.
        binding.root.contentDescription = getAccessibilityLabel(item.data) ?: ""
        viewHolderScope.launch {
            /**
             * Load the bitmap of the image from the storage.
             * If the file path is null or empty, hide the image view.
             */
            val imageFile = item.data?.thumbPath
            if (imageFile.isNullOrEmpty()) {
                binding.ivThumb.visibility = View.GONE
            } else {
                binding.ivThumb.visibility = View.VISIBLE
                // The old drawable is cleared first so that a recycled holder does not keep the
                // previous row's picture. If no bitmap comes back, the view stays empty.
                binding.ivThumb.setImageDrawable(null)
                BookmarkUtility.getImageBitmapFromFile(imageFile)?.let { bitmap ->
                    binding.ivThumb.setImageBitmap(bitmap)
                }
            }
            if (item.isSelectionEnabled) {
                binding.radioSelection.visibility = View.VISIBLE
            } else {
                binding.radioSelection.visibility = View.GONE
            }
            binding.radioSelection.isChecked = item.isSelected
            binding.root.setOnClickListener {
                // adapterPosition is read when the click happens, not at bind time, so it reflects
                // any moves made since binding.
                listener.onBookmarkClicked(item, this@BookMarkDataVH.adapterPosition)
            }
            // The last row always gets the grey separator. Equality here uses BookmarkWrapper's
            // equals.
            if (list.last() == item) {
                binding.viewSeperator.setBackgroundColor(
                    ContextCompat.getColor(
                        binding.ivThumb.context,
                        R.color.separator_gray
                    )
                )
            } else {
                // indexOf returns the first equal element; because the item is not last, index + 1
                // is in range. For example, with [A, header2], A's next item is a header, so its
                // separator turns white; with [A, B], A gets grey.
                val nextItem = list.get(list.indexOf(item) + 1)
                if (nextItem.isHeader || nextItem.shouldShowPubName) {
                    binding.viewSeperator.setBackgroundColor(Color.WHITE)
                } else {
                    binding.viewSeperator.setBackgroundColor(
                        ContextCompat.getColor(
                            binding.ivThumb.context,
                            R.color.separator_gray
                        )
                    )
                }
            }
        }
    }

    /**
     * Generates the accessibility label for the bookmark item.
     *
     * @param data The bookmark data.
     * @return The accessibility label.
     */
    private fun getAccessibilityLabel(data: BookmarkData?): CharSequence {
        // Type 0 builds a page label, type 1 builds an article label, and any other type or null
        // data gives an empty label.
        return when (data?.type) {
            0 -> {
                val page = itemView.context.getString(R.string.accessibility_label_page)
                val inIssue = itemView.context.getString(R.string.accessibility_label_in_issue)
                val title = data?.issueName ?: ""
                "$page $inIssue $title"
            }
            // The article label ends with the displayed title, giving "article in-issue issueName
            // title".
            1 -> {
                val article = itemView.context.getString(R.string.accessibility_label_article)
                val inIssue = itemView.context.getString(R.string.accessibility_label_in_issue)
                val title = data?.issueName ?: ""
                "$article $inIssue $title ${binding.tvTitle.text}"
            }
            else -> { "" }
        }
    }
}
