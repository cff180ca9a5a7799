/*
 * Drives a RecyclerView list of downloaded issues mixed with publication header rows. ListAdapter
 * diffs each submitted list with DownloadDiffCallback. getItemViewType maps every item to a view
 * type, and onCreateViewHolder inflates either the header layout or the issue layout for it.
 * onBindViewHolder fills the holder and, for issue rows, attaches an accessibility delegate whose
 * click label follows isEditing. convertDateString reformats the date shown on each issue row.
 */
package com.valtalia.administration

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.valtalia.administration.databinding.IssueItemViewBinding
import com.valtalia.administration.databinding.IssuePublicationHeaderViewBinding
import java.text.SimpleDateFormat
import java.util.Locale

@SuppressLint("NotifyDataSetChanged")
@Suppress("unused")
class DownloadedAdapter(private var listener: IssueItemAdapterListener) : ListAdapter<IssueItem, RecyclerView.ViewHolder>(
    DownloadDiffCallback()) {

    enum class ItemType {
        HEADER,
        ITEM
    }

    /**
     * Two rows count as the same item only when their IssueItem objects are equal, and their
     * contents count as unchanged when their issueId values match.
     */
    class DownloadDiffCallback: DiffUtil.ItemCallback<IssueItem>() {
        override fun areItemsTheSame(oldItem: IssueItem, newItem: IssueItem): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: IssueItem, newItem: IssueItem): Boolean {
            return oldItem.issueId == newItem.issueId
        }
    }


    companion object {
        val DEFAULT_SPAN_SIZE_FOR_ITEM = 1
        val DEFAULT_SPAN_SIZE_FOR_SPREAD_ITEM = 2
    }

    /**
     * Each issue row's accessibility delegate reads this when node info is built, not at bind
     * time, so a change reaches the spoken click label without rebinding.
     */
    var isEditing = false

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every view type other than the HEADER ordinal gets an issue row, so the values from
        // getItemViewType must line up with ItemType ordinals.
        return if (viewType == ItemType.HEADER.ordinal) {
            val binding = IssuePublicationHeaderViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            PublicationHeaderVH(binding)
        } else {
            val binding = IssueItemViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            DownloadedIssueVH(binding)
        }
    }


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DownloadedIssueVH) {
            val issueItem = getItem(position)
            holder.bind(issueItem, listener)
            // The label is computed when node info is requested, not at bind time, from the item
            // bound here (positions shift as rows above are removed).
            ViewCompat.setAccessibilityDelegate(holder.itemView, object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    // In edit mode the label depends on the item's isSelected at the moment of the
                    // request. Outside edit mode every row offers open.
                    val actionStringHint = if (this@DownloadedAdapter.isEditing) {
                        if (issueItem.isSelected) {
                            host.context.getString(R.string.accessibility_action_deselect_issue) // deselect
                        } else {
                            host.context.getString(R.string.accessibility_action_select_issue) // select
                        }
                    } else {
                        host.context.getString(R.string.accessibility_action_open_issue)
                    }
                    // This labels the standard click action, so services announce select, deselect
                    // or open instead of a generic activate hint.
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        AccessibilityNodeInfoCompat.ACTION_CLICK,
                        actionStringHint
                    ))
                }
            })
        } else {
            (holder as PublicationHeaderVH).bind(getItem(position))
        }
    }



    override fun getItemViewType(position: Int): Int {
        // Returns the ordinal of the item's type, which onCreateViewHolder checks against
        // ItemType.HEADER.ordinal to pick a layout.
        return getItem(position).type.ordinal;
    }

    /**
     * Lets a caller detach a holder from Notifier without waiting for the download to complete or
     * the row to be rebound.
     */
    fun removeDownloadListener(holder: DownloadedIssueVH) {
        holder.removeAllDownloadListener()
    }

}

/**
 * Parses a yyyy-MM-dd string and renders it as day, abbreviated month name in the default locale,
 * and year. On any failure, including a null parse result, it prints the stack trace and returns
 * the input unchanged, so the row always has text to show.
 */
@SuppressLint("SimpleDateFormat")
fun convertDateString(inputDateString: String): String {
    val inputFormat = SimpleDateFormat("yyyy-MM-dd")
    val outputFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
    return try {
        val date = inputFormat.parse(inputDateString)
        outputFormat.format(date)
    } catch (e: Exception) {
        e.printStackTrace()
        inputDateString
    }
}
