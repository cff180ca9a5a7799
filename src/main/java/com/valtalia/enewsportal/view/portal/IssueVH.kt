/*
 * A RecyclerView row for one issue. It shows the title, loads a cover image and forwards clicks to
 * the listener. The cover is first read from Picasso's cache only, and a failed cache read starts
 * a second load that may use the network.
 */
package com.valtalia.enewsportal.view.portal

import android.util.Log
import android.view.Gravity
import androidx.recyclerview.widget.RecyclerView
import com.valtalia.enewsportal.data.IssueInfo
import com.valtalia.enewsportal.databinding.IssueListItemBinding
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

class IssueVH(private val binding: IssueListItemBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: IssueInfo, onIssueClickedListener: OnIssueClickedListener) {
        binding.issueDate.text = item.title
        // The small cover is preferred, then the full cover, then the thumbnail.
        val url = item.coverImageSmallUri ?: item.coverImageUri ?: item.coverImageThumbnailUri
        // Without any cover no load runs, so the recycled view's old cover is cleared.
        if (url == null) binding.issueImageView.setImageDrawable(null)
        Picasso.get().load(url).networkPolicy(
            NetworkPolicy.OFFLINE
        ).fit().centerCrop(Gravity.TOP).noPlaceholder()
            .into(binding.issueImageView, object : Callback {
                override fun onSuccess() {
                    Log.d("IssueListAdapter", "onSuccess: ")
                }

                override fun onError(e: Exception?) {
                    Log.w("IssueListAdapter", "onError: ${e?.localizedMessage}")
                    // This retry has no OFFLINE policy, so Picasso may fetch from the network when
                    // the cached copy is missing.
                    Picasso.get().load(url).fit().centerCrop(Gravity.TOP).noPlaceholder()
                        .into(binding.issueImageView)
                }
            })

        binding.root.setOnClickListener {
            onIssueClickedListener.onIssueCilicked(item)
        }
    }

}
