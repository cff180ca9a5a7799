/*
 * Shows a list of IssueInfo through ListAdapter, which diffs each submitted list off the main
 * thread with IssueDiffCallback and passes every row's item and the shared click listener to
 * IssueVH.
 */
package com.valtalia.enewsportal.view.portal

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.valtalia.enewsportal.data.IssueInfo
import com.valtalia.enewsportal.databinding.IssueListItemBinding

/** A publication's issues, each a cover with its title; a tap goes to [listener]. */
class IssueListAdapter(private val listener: OnIssueClickedListener) : ListAdapter<IssueInfo, IssueVH>(IssueDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IssueVH =
        IssueVH(IssueListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: IssueVH, position: Int) {
        holder.bind(getItem(position), listener)
    }

    class IssueDiffCallback : DiffUtil.ItemCallback<IssueInfo>() {
        /**
         * An issue keeps its row across lists when its url stays the same, even if its title or
         * covers change; data-class equality then decides whether the row is bound again.
         */
        override fun areItemsTheSame(oldItem: IssueInfo, newItem: IssueInfo) = oldItem.url == newItem.url

        override fun areContentsTheSame(oldItem: IssueInfo, newItem: IssueInfo) = oldItem == newItem
    }
}
