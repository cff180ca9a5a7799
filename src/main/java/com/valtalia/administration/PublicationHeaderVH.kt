package com.valtalia.administration

import androidx.recyclerview.widget.RecyclerView
import com.valtalia.administration.databinding.IssuePublicationHeaderViewBinding

/** A publication's header row in the downloaded-issues list. */
class PublicationHeaderVH(val binding: IssuePublicationHeaderViewBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: IssueItem) {
        binding.txtIssuePubName.text = item.title
    }
}
