package com.valtalia.bookmark.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valtalia.bookmark.data.BookmarkWrapper
import com.valtalia.bookmark.databinding.ItemPublicationHeaderBinding

/** A publication name row; every one but the first row of the list has a divider above it. */
class BookmarkPubHeaderVH(val binding: ItemPublicationHeaderBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: BookmarkWrapper, list: List<BookmarkWrapper>) {
        binding.tvPubName.text = item.pubName
        binding.viewPubDivider.visibility = if (list.indexOf(item) > 0) View.VISIBLE else View.GONE
    }
}
