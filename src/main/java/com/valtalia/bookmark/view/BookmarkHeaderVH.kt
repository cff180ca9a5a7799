package com.valtalia.bookmark.view

import androidx.recyclerview.widget.RecyclerView
import com.valtalia.bookmark.data.BookmarkWrapper
import com.valtalia.bookmark.databinding.ItemHeaderBinding

/** A section header: the bookmark date, or the issue name under a publication. */
class BookmarkHeaderVH(val binding: ItemHeaderBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: BookmarkWrapper) {
        binding.tvHeader.text = item.dateString ?: ""
    }
}
