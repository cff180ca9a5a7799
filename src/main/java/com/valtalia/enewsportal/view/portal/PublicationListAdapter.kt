/*
 * Shows publications in a RecyclerView through ListAdapter, which diffs each submitted list with
 * PublicationDiffCallback. Each row shows the title and a cover image loaded through Picasso, and
 * tapping it passes the PublicationInfo to the listener. Cover URLs that arrive later go through
 * updatePortalData, which writes the URL into the item already in the list instead of submitting a
 * new list.
 */
package com.valtalia.enewsportal.view.portal

import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.valtalia.enewsportal.data.PublicationInfo
import com.valtalia.enewsportal.data.PublicationWithCoverImage
import com.valtalia.enewsportal.databinding.PublicationListItemBinding
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

class PublicationListAdapter(private var listener: OnPublicationClickedListener) :
    ListAdapter<PublicationWithCoverImage, PublicationListAdapter.PublicationVH>(
        PublicationDiffCallback()
    ) {

    interface OnPublicationClickedListener{
        fun onPublicationClicked(item:PublicationInfo)
    }

    fun updatePortalData(publicationWithCoverImage: PublicationWithCoverImage){
        // The match is by publication URL. Only the first match is updated, and with no match the
        // list is still redrawn.
        val image= currentList.firstOrNull {
            it.publicationInfo.url.contentEquals(publicationWithCoverImage.publicationInfo.url)
        }
        if (image != null) {
            image.coverImageUrl = publicationWithCoverImage.coverImageUrl
        }
        // The item is changed in place, so ListAdapter's diffing sees no new list. Redrawing every
        // row is what makes the new cover appear.
        this.notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PublicationVH {
        val binding = PublicationListItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return PublicationVH(binding)
    }

    override fun onBindViewHolder(holder: PublicationVH, position: Int) {
        val item = getItem(position)
        holder.bind(item, listener)
    }

    class PublicationDiffCallback : DiffUtil.ItemCallback<PublicationWithCoverImage>() {
        override fun areItemsTheSame(
            oldItem: PublicationWithCoverImage,
            newItem: PublicationWithCoverImage
        ): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: PublicationWithCoverImage,
            newItem: PublicationWithCoverImage
        ): Boolean {
            // ListAdapter calls this only for pairs that areItemsTheSame has already matched.
            return oldItem.publicationInfo.url == newItem.publicationInfo.url
        }

    }

    class PublicationVH(val binding: PublicationListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: PublicationWithCoverImage, listener: OnPublicationClickedListener) {
            binding.publicationTitle.text = item.publicationInfo.title
            // With no cover URL any pending load is cancelled and the image view is cleared.
            item.coverImageUrl?.let { loadCoverImage(it) } ?: run {
                Picasso.get().cancelRequest(binding.publicationImageView)
                binding.publicationImageView.setImageDrawable(null)
            }
            binding.root.setOnClickListener {
                listener.onPublicationClicked(item.publicationInfo)
            }
        }

        /**
         * The cover is first loaded from cache only, so rows that were shown before appear without
         * network traffic.
         */
        private fun loadCoverImage(coverImageUrl: String) {
            Picasso.get().load(coverImageUrl).networkPolicy(
                NetworkPolicy.OFFLINE
            ).fit().centerCrop(Gravity.TOP).noPlaceholder()
                .into(binding.publicationImageView, object : Callback {
                    override fun onSuccess() {
                        Log.d("PublicationListAdapter", "onSuccess: ")
                    }

                    override fun onError(e: Exception?) {
                        Log.w("PublicationListAdapter", "onError: ${e?.localizedMessage}")
                        // NO_CACHE skips the disk cache and forces a network fetch, so a cached
                        // copy that failed to load is not read again.
                        Picasso.get().load(coverImageUrl)
                            .networkPolicy(NetworkPolicy.NO_CACHE).fit().centerCrop(Gravity.TOP)
                            .noPlaceholder().into(binding.publicationImageView)
                    }
                })
        }
    }
}
