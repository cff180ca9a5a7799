/*
 * Shows a flat list of BookmarkWrapper rows of three kinds: section headers, publication-name
 * headers and bookmark rows. getItemViewType picks the kind for each position, onCreateViewHolder
 * inflates the matching holder and onBindViewHolder fills it. Data rows and publication headers
 * also receive currentList so they can look at neighbouring items. ListAdapter applies list
 * changes using the nested diff callback.
 */
package com.valtalia.bookmark.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.valtalia.bookmark.data.BookmarkWrapper
import com.valtalia.bookmark.databinding.ItemBookmarkBinding
import com.valtalia.bookmark.databinding.ItemHeaderBinding
import com.valtalia.bookmark.databinding.ItemPublicationHeaderBinding

/**
 * RecyclerView adapter for displaying bookmarks.
 */
class BookmarkAdapter(private var listener: OnBookMarkClickedListener) :
    ListAdapter<BookmarkWrapper, RecyclerView.ViewHolder>(BookMarkDiffCallback()) {

    /**
     * These are the view type ids; getItemViewType returns only these three.
     */
    private var VIEW_HEADER = 0
    private val VIEW_CONTENT = 1
    private val VIEW_PUB_NAME = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_HEADER){
            BookmarkHeaderVH(ItemHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }else if (viewType == VIEW_CONTENT)
            BookMarkDataVH(ItemBookmarkBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        else if (viewType == VIEW_PUB_NAME){
            BookmarkPubHeaderVH(ItemPublicationHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }else{
            // Any other view type id also gets a publication header holder, which the final branch
            // of onBindViewHolder expects.
            BookmarkPubHeaderVH(ItemPublicationHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    /**
     * This dispatches on the holder's class rather than its view type. Anything that is neither a
     * data holder nor a section header holder is cast to BookmarkPubHeaderVH.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int){
        if (holder is BookMarkDataVH) {
            // currentList is passed so the holder can find the next item and choose its separator
            // colour.
            holder.bind(getItem(position), listener, currentList)
        } else if (holder is BookmarkHeaderVH) {
            holder.bind(getItem(position))
        }else{
            (holder as BookmarkPubHeaderVH).bind(getItem(position),currentList)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // The order matters: an item flagged both shouldShowPubName and isHeader is shown as a
            // publication name.
            getItem(position).shouldShowPubName -> VIEW_PUB_NAME
            getItem(position).isHeader -> VIEW_HEADER
            else -> VIEW_CONTENT
        }
    }
    /**
     * Diff callback for comparing bookmark items.
     */
    class BookMarkDiffCallback : DiffUtil.ItemCallback<BookmarkWrapper>() {
        override fun areItemsTheSame(
            oldItem: BookmarkWrapper,
            newItem: BookmarkWrapper
        ): Boolean {
            // Two wrappers count as the same item only when equals says so.
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: BookmarkWrapper,
            newItem: BookmarkWrapper
        ): Boolean {
            // Contents match when the data ids are equal, and this includes both data being null.
            return oldItem.data?.id == newItem.data?.id
        }
    }
}
