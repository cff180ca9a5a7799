package com.valtalia.utility

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.valtalia.administration.DownloadFragment
import com.valtalia.administration.DownloadedAdapter
import com.valtalia.administration.DownloadedIssueVH
import com.valtalia.administration.IssueItem
import com.valtalia.administration.R
import com.valtalia.enews.activities.LastIssuePage
import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.events.CCIEventContextEnum
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.model.IssueDownloadState
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.settings.CCISettingsManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Any orientation other than portrait, including undefined, uses the landscape column count.
 */
val DownloadFragment.maxNumberOfItemsInRow: Int
    get() {
        return if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            resources.getInteger(R.integer.max_col_for_thumbnail_in_row_portrait)
        } else {
            resources.getInteger(R.integer.max_col_for_thumbnail_in_row_landscape)
        }
    }


// This function handles the selection for deletion of an issue item
fun DownloadFragment.handleSelectionForDelete(item: IssueItem, selected: Boolean, position: Int) {
    // The working selection list is created lazily on first use, so callers can rely on it being
    // non-null after this point.
    if (mViewModel.beingSelectedIssues == null) {
        mViewModel.beingSelectedIssues = ArrayList()
    }

    if (selected) {
        mViewModel.beingSelectedIssues?.add(item.issueId)
        mViewModel.selectedPosition.add(position)
    } else {
        mViewModel.beingSelectedIssues?.remove(item.issueId)
        mViewModel.selectedPosition.remove(position)
    }
    // Update the set of selected issues
    setSelectedIssues(mViewModel.beingSelectedIssues)

    // Report an event for the issue selection
    mViewModel.reportEvent(
        IssueManager.getInstance().get(item.issueId),
        CCIEventContextEnum.CCIEventContextNetworkingDownloadedCollectionView,
        if (selected) CCIEventActionEnum.CCIEventActionNetworkingSelectIssue else CCIEventActionEnum.CCIEventActionNetworkingDeselectIssue)

}

// This function sets the selected issues and adjusts the UI accordingly
fun DownloadFragment.setSelectedIssues(selectedIssues: MutableList<String>?) {
    // Assign the selected issues
    mViewModel.selectedIssues = selectedIssues
    // Check the number of selected issues
    when (selectedIssues?.size) {
        0 -> {
            // Disable delete button if no issues selected
            setTint(binding.layoutBottomBar.ivDelete, ContextCompat.getColor(requireActivity(), R.color.bottom_nav_inactive_tab_color))
            binding.layoutBottomBar.tvSelectedText.text = getString(R.string.select_issues_title)
            binding.layoutBottomBar.ivDelete.isEnabled = false
            // Adjust lock/unlock button visibility if auto-delete is enabled
            if (CCISettingsManager.getCCIEmbedKitSettings().isIssueAutoDeleteEnabled) {
                binding.layoutBottomBar.ivLock.visibility = View.VISIBLE
                binding.layoutBottomBar.ivLock.isEnabled = false
                setTint(binding.layoutBottomBar.ivLock, ContextCompat.getColor(requireActivity(), R.color.bottom_nav_inactive_tab_color))
                binding.layoutBottomBar.ivUnlock.visibility = View.INVISIBLE
                binding.layoutBottomBar.ivUnlock.isEnabled = false

            }
        }

        1 -> {
            // Update UI for one selected issue
            binding.layoutBottomBar.tvSelectedText.text = getString(R.string.select_issues_title_one_selected)
            binding.layoutBottomBar.ivDelete.isEnabled = true
            // Adjust lock/unlock button visibility if auto-delete is enabled
            if (CCISettingsManager.getCCIEmbedKitSettings().isIssueAutoDeleteEnabled) {
                setTint(binding.layoutBottomBar.ivDelete, ContextCompat.getColor(requireActivity(), R.color.bottom_nav_active_tab_color))
                setTint(binding.layoutBottomBar.ivLock, ContextCompat.getColor(requireActivity(), R.color.bottom_nav_active_tab_color))

                // The single selected issue's own lock flag decides which of Lock or Unlock is
                // offered.
                val issueData = IssueManager.getInstance().getIssueDataState(selectedIssues?.get(0)).lockedFromAutoDelete
                if (issueData) {
                    binding.layoutBottomBar.ivUnlock.visibility = View.VISIBLE
                    binding.layoutBottomBar.ivUnlock.isEnabled = true
                    binding.layoutBottomBar.ivLock.visibility = View.INVISIBLE
                    binding.layoutBottomBar.ivLock.isEnabled = false

                } else {
                    binding.layoutBottomBar.ivLock.visibility = View.VISIBLE
                    binding.layoutBottomBar.ivLock.isEnabled = true
                    binding.layoutBottomBar.ivUnlock.visibility = View.INVISIBLE
                    binding.layoutBottomBar.ivUnlock.isEnabled = false
                }
            }
        }

        else -> {
            // Update UI for multiple selected issues
            setTint(binding.layoutBottomBar.ivDelete, ContextCompat.getColor(requireActivity(), R.color.bottom_nav_active_tab_color))
            setTint(binding.layoutBottomBar.ivLock, ContextCompat.getColor(requireActivity(), R.color.bottom_nav_active_tab_color))
            // The count is put before the string, e.g. 4 selected issues show "4 " plus the
            // selected text.
            binding.layoutBottomBar.tvSelectedText.text = "${selectedIssues?.size} ${getString(R.string.select_issues_title_selected)}"
            binding.layoutBottomBar.ivDelete.isEnabled = true
            // Adjust lock/unlock button visibility if auto-delete is enabled
            if (CCISettingsManager.getCCIEmbedKitSettings().isIssueAutoDeleteEnabled) {
                // The first value tells whether all selected issues share one lock state, and the
                // second is that shared state; true shows Unlock, the same as a single locked
                // issue.
                val lockUnlockStatusNSame: Pair<Boolean, Boolean> = AdministationUtils.checkIfAllStatusSameOrNot(selectedIssues)
                val allLockedUnlockedSame = lockUnlockStatusNSame.first
                val status = lockUnlockStatusNSame.second
                if (allLockedUnlockedSame) {
                    if (status) {
                        binding.layoutBottomBar.ivUnlock.visibility = View.VISIBLE
                        binding.layoutBottomBar.ivUnlock.isEnabled = true
                        binding.layoutBottomBar.ivLock.visibility = View.INVISIBLE
                        binding.layoutBottomBar.ivLock.isEnabled = false

                    } else {
                        binding.layoutBottomBar.ivLock.visibility = View.VISIBLE
                        binding.layoutBottomBar.ivLock.isEnabled = true
                        binding.layoutBottomBar.ivUnlock.visibility = View.INVISIBLE
                        binding.layoutBottomBar.ivUnlock.isEnabled = false
                    }
                } else {
                    // With mixed lock states neither action applies to all, so Lock stays visible
                    // but disabled and greyed.
                    binding.layoutBottomBar.ivLock.visibility = View.VISIBLE
                    binding.layoutBottomBar.ivLock.isEnabled = false
                    setTint(binding.layoutBottomBar.ivLock, ContextCompat.getColor(requireActivity(), R.color.bottom_nav_inactive_tab_color))
                    binding.layoutBottomBar.ivUnlock.visibility = View.INVISIBLE
                    binding.layoutBottomBar.ivUnlock.isEnabled = false
                }
            }

        }
    }
}

/**
 * Headers take the whole row (the column count for the current orientation); issue cells take the
 * default span. With a null adapter every position gets the default span.
 */
fun DownloadFragment.getSpanSizeForIssueItem(position: Int, adapter: DownloadedAdapter?): Int {
    return if (adapter != null && adapter.getItemViewType(position) == DownloadedAdapter.ItemType.HEADER.ordinal) {
        maxNumberOfItemsInRow
    } else {
        DownloadedAdapter.DEFAULT_SPAN_SIZE_FOR_ITEM
    }
}

/**
 * ColorStateList.valueOf uses one color for every state, so enabled and disabled look alike unless
 * the callers set a different tint.
 */
fun setTint(view: ImageView, tintColor: Int) {
    ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(tintColor))
}

fun DownloadFragment.onDeleteClicked() {
    // selectedIssues must be non-null here. For example, 3 selected issues produce "3 " followed
    // by the plural confirmation string.
    val deleteMessage = if (mViewModel.selectedIssues!!.size == 1) {
        getString(R.string.confirm_delete_message_one_issue)
    } else {
        "${mViewModel.selectedIssues!!.size} ${getString(R.string.confirm_delete_message_issues)}"
    }

    MaterialAlertDialogBuilder(requireContext())
        .setTitle(R.string.confirm_delete_title)
        .setMessage(deleteMessage)
        .setPositiveButton(R.string.confirm_delete_ok) { _, _ ->
            endDeleteSelctionView()
            // Each id is deleted and its row, plus a header left without issues, is removed from
            // the list and the adapter.
            mViewModel.selectedIssues?.forEach { issueId ->
                removeIssueAndUpdateList(issueId)
            }
            // Reported before the selection is cleared, so the count is that of the deleted issues.
            mViewModel.reportEvent(CCIEventContextEnum.CCIEventContextNetworkingDownloadedCollectionView,
                CCIEventActionEnum.CCIEventActionNetworkingDeleteIssuesAlertConfirm, "$deleteMessage:${getString(R.string.confirm_delete_ok)}",
                mViewModel.selectedIssues!!.size)
            mViewModel.clearSelectionData()
            // Deleting can leave only header rows behind, so the empty view depends on whether
            // every remaining row is a header, not on the list size.
            if (mViewModel.isAllHeader(mViewModel.issueList.value!!)) {
                showShowEmptyView(true)
            } else {
                showShowEmptyView(false)
            }
        }
        .setNegativeButton(R.string.confirm_delete_cancel) { _, _ ->
            mViewModel.reportEvent(CCIEventContextEnum.CCIEventContextNetworkingDownloadedCollectionView,
                CCIEventActionEnum.CCIEventActionNetworkingDeleteIssuesAlertCancel, "$deleteMessage:${getString(R.string.confirm_delete_cancel)}",
                mViewModel.selectedIssues!!.size)

        }
        .show()

    // show() does not wait for the user, so this click event is reported before either dialog
    // button's event.
    mViewModel.reportEvent(CCIEventContextEnum.CCIEventContextNetworkingDownloadedCollectionView,
        CCIEventActionEnum.CCIEventActionNetworkingDeleteButtonClick, deleteMessage,
        mViewModel.selectedIssues!!.size)
}

private fun DownloadFragment.removeIssueAndUpdateList(issueId: String) {
    // The issue is deleted through IssueManager before the list rows are touched, so this runs
    // even if no row matches the id.
    IssueManager.getInstance().delete(issueId)
    val itemsToRemove: ArrayList<IssueItem> = ArrayList()
    // The collected rows are removed only after this loop, so the list is never changed while it
    // is being iterated and every index i still points into the original list.
    for ((i, item) in mViewModel.issueList.value!!.withIndex()) {
        if (mViewModel.issueList.value!![i].issueId != null && mViewModel.issueList.value!![i].issueId == issueId) {
            // Also remove the preceding header when this was the only item under it
            if (i != 0 && mViewModel.issueList.value!![i - 1].type.ordinal == DownloadedAdapter.ItemType.HEADER.ordinal && !(i != mViewModel.issueList.value!!.size - 1 && mViewModel.issueList.value!![i].type.ordinal == mViewModel.issueList.value!![i + 1].type.ordinal)) {
                // The header at i - 1 goes too when it is directly followed by this issue and the
                // issue is either the last row or is followed by a row of another type, meaning no
                // other issue sits under that header.
                itemsToRemove.add(mViewModel.issueList.value!![i - 1])
                if (mViewModel.issueList.value!!.size > 1) {
                    mAdapter?.notifyItemRemoved(i - 1)
                }
            }

            itemsToRemove.add(mViewModel.issueList.value!![i])
            // findViewByPosition returns null for rows that are not laid out on screen; those rows
            // get no listener removal here.
            val viewByPosition = mGridLayoutManager!!.findViewByPosition(i)
            if(viewByPosition != null){
                val childViewHolder: RecyclerView.ViewHolder =
                    binding.issuesRecyclerView.getChildViewHolder(viewByPosition)
                if (childViewHolder is DownloadedIssueVH) {
                    mAdapter?.removeDownloadListener(childViewHolder)
                }
            }

            // A header notified as removed just above moves this row up by one.
            mAdapter?.notifyItemRemoved(i - itemsToRemove.size + 1)

        }
    }
    mViewModel.issueList.value?.removeAll(itemsToRemove)
    itemsToRemove.clear()
}


// This function ends the deletion selection mode and resets the UI
fun DownloadFragment.endDeleteSelction() {
    // Selection data is cleared before the view is reset, so the next selection starts empty.
    clearAllData()
    endDeleteSelctionView()
}

/**
 * All rows are deselected first. Each selected issue then goes through the same status call as in
 * onUnlockClicked, and that call decides the resulting state.
 */
fun DownloadFragment.onLockClicked() {
    updateFullList(false)
    mViewModel.selectedIssues?.forEach {
        AdministationUtils.changeStatusAndThrowEvent(it, requireContext())
    }
    // When selectedIssues is non-empty, beingSelectedIssues must be non-null, or the !! here
    // throws.
    if (mViewModel.selectedIssues!!.size > 0) {
        mViewModel.selectedIssues!!.clear()
        mViewModel.beingSelectedIssues!!.clear()
        mViewModel.selectedPosition.clear()
    }
    endDeleteSelctionView()
}

fun DownloadFragment.onUnlockClicked() {
    updateFullList(false)
    mViewModel.selectedIssues?.forEach {
        AdministationUtils.changeStatusAndThrowEvent(it, requireContext())
    }
    if (mViewModel.selectedIssues!!.size > 0) {
        mViewModel.selectedIssues!!.clear()
        mViewModel.beingSelectedIssues!!.clear()
        mViewModel.selectedPosition.clear()
    }
    endDeleteSelctionView()
}


/**
 * This only resets the menu items and the bottom bar. Selection data is left as is;
 * endDeleteSelction clears it first.
 */
fun DownloadFragment.endDeleteSelctionView() {
    cancelMenuItem?.isVisible = false
    selectMenuItem?.isVisible = true
    selectAllMenuItem?.isVisible = false
    deSelectAllMenuItem?.isVisible = false
    binding.layoutBottomBar.ivDelete.setVisibility(View.GONE)
    binding.layoutBottomBar.ivLock.visibility = View.INVISIBLE
    binding.layoutBottomBar.ivUnlock.visibility = View.INVISIBLE
    binding.layoutBottomBar.root.fadeVisibility(View.GONE)
    this.selection = DownloadFragment.Selection.OFF.number
    mListener?.shouldShowBottomNav(true)
}

// This function begins the selection process mode and adjusts the UI for issue selection
fun DownloadFragment.beginSelection() {
    // Hide Select
    selectMenuItem?.isVisible = false
    // Show Select All
    selectAllMenuItem?.isVisible = true
    // Show Cancel
    cancelMenuItem?.isVisible = true
    // Show delete button and set initial state
    binding.layoutBottomBar.ivDelete.setVisibility(View.VISIBLE)
    // Delete stays disabled until setSelectedIssues sees at least one selected issue.
    binding.layoutBottomBar.ivDelete.isEnabled = false
    // Hide bottom navigation
    mListener?.shouldShowBottomNav(false)
    // Show bottom selection bar
    binding.layoutBottomBar.root.fadeVisibility(View.VISIBLE)
    binding.layoutBottomBar.tvSelectedText.text = getString(R.string.select_issues_title)
    // Set selection mode to delete
    this.selection = DownloadFragment.Selection.DELETE.number
    binding.layoutBottomBar.ivLock.visibility = View.VISIBLE
    binding.layoutBottomBar.ivLock.isEnabled = false
    setTint(binding.layoutBottomBar.ivLock, ContextCompat.getColor(requireActivity(), R.color.bottom_nav_inactive_tab_color))
    setTint(binding.layoutBottomBar.ivDelete, ContextCompat.getColor(requireActivity(), R.color.bottom_nav_inactive_tab_color))
}


fun DownloadFragment.setSelectAll() {
    // Show "Deselect All" option
    deSelectAllMenuItem?.isVisible = true
    // Hide "Select All" option once all items are selected
    selectAllMenuItem?.isVisible = false
    // Mark all elements in viewModel as selected
    mViewModel.setSelectAll()
    // Only ITEM rows are refreshed; the bottom bar is then updated from the view model's working
    // selection.
    updateFullList(true)
    setSelectedIssues(mViewModel.beingSelectedIssues)
}

/**
 * Header rows are skipped. Each issue row gets its own change notification so that its checkbox
 * state is redrawn.
 */
fun DownloadFragment.updateFullList(isSelected: Boolean) {
    val size = mViewModel.issueList.value!!.size

    for (i in 0 until size) {
        if (mViewModel.issueList.value!![i].type == DownloadedAdapter.ItemType.ITEM) {
            mViewModel.issueList.value!![i].selected = isSelected
            mAdapter?.notifyItemChanged(i)
        }
    }
}

/**
 * If pAnyState is true, the download-state check is skipped and the issue opens even when it is
 * incomplete.
 */
fun DownloadFragment.openIssue(
    issueId: String?,
    pAnyState: Boolean,
    issuePosition: Int,
    cciEventActionEnum: CCIEventActionEnum?,
) {

    // Retrieve the issue from IssueManager using the issueId
    val issue = IssueManager.getInstance().get(issueId)
    // Get the download state of the issue
    val downloadState = issue.dataState.downloadState

    // Check if the user should be allowed to read the issue or not
    if (pAnyState || downloadState == IssueDownloadState.DOWNLOADED) {

        // Set the current page of the issue
        if (LastIssuePage.isLastOpenedIssue(issueId)) {
            // If the issue is the last opened one, resume from the last opened page
            issue.setCurrentPage(LastIssuePage.lastOpenPage())
        } else {
            // Otherwise, start from the first page (page 0)
            issue.setCurrentPage(0)
        }

        // This runs after the resume check above, so isLastOpenedIssue still compared against the
        // previously opened issue.
        LastIssuePage.rememberIssue(issueId)

        // Log an event indicating the user has opened the issue
        mViewModel.reportEvent(
            item = issue,
            context = CCIEventContextEnum.CCIEventContextNetworkingDownloadedCollectionView,
            action = cciEventActionEnum!!)

        // Show the issue in the reader view using IssueViewManager
        IssueViewManager.getInstance().showIssueInReaderView(issue, requireActivity(), if (intentAction.isEmpty()) "com.valtalia.enews.activities.portalview.action.VIEW" else intentAction)
    }
    else {
        // If the user is not allowed to read the issue (i.e., partially downloaded)
        var buttonNameId = R.string.administration_resume_download

        // A download in progress offers Pause. Every other incomplete state offers Resume.
        if (issue.dataState.downloadState == IssueDownloadState.DOWNLOADING) {
            // Change button name for partially downloaded state based on the download state
            buttonNameId = R.string.administration_pause_download
        }

        // Array of options to delete, resume, or show partially downloaded issue
        val deleteShowOrResumeArray: Array<CharSequence> =
            arrayOf(resources.getString(R.string.delete), resources.getString(R.string.administration_show), resources.getString(buttonNameId))

        // Show a dialog to the user with the available options (delete, show, or resume)
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.administration_partly_downloaded)
            .setItems(deleteShowOrResumeArray) { _, given ->
                when (given) {
                    // Item indexes follow deleteShowOrResumeArray: 0 is delete, 1 is show, 2 is
                    // resume or pause.
                    0 -> {
                        val id = issue.id
                        removeIssueAndUpdateList(id)
                        // show empty view when list is empty
                        if(mViewModel.issueList.value?.size == 0){
                            // removeIssueAndUpdateList also drops a header left without issues, so
                            // the list can become fully empty here.
                            showShowEmptyView(true)
                        }
                        mViewModel.reportEvent(
                            item = issue,
                            context = CCIEventContextEnum.CCIEventContextNetworkingDownloadedCollectionView,
                            action = CCIEventActionEnum.CCIEventActionNetworkingIncompleteIssueActionSheetDelete)
                    }

                    // Calling again with pAnyState true opens the reader directly instead of
                    // showing this dialog again.
                    1 -> {
                        // Show the issue in the reader view (even if partially downloaded)
                        openIssue(
                            issueId,
                            true,
                            issuePosition,
                            CCIEventActionEnum.CCIEventActionNetworkingIncompleteIssueActionSheetShow)
                    }

                    // buttonNameId was fixed when the dialog was built, so the action matches the
                    // label the user saw, even if the download state has changed since then.
                    2 -> {
                        // Log the appropriate action based on the selected button (pause or resume)
                        if (buttonNameId == R.string.administration_resume_download) {
                            // Log reporting when the user selects the "Resume Downloading" button
                            mViewModel.reportEvent(
                                issue,
                                CCIEventContextEnum.CCIEventContextNetworkingDownloadedCollectionView,
                                CCIEventActionEnum.CCIEventActionNetworkingIncompleteIssueActionSheetResume
                            )
                            // Resume downloading
                            mViewModel.resumeDownloading(issueId)
                        } else if (buttonNameId == R.string.administration_pause_download) {
                            // Log reporting when the user selects the "Pause Downloading" button
                            mViewModel.reportEvent(
                                issue,
                                CCIEventContextEnum.CCIEventContextNetworkingDownloadedCollectionView,
                                CCIEventActionEnum.CCIEventActionNetworkingIncompleteIssueActionSheetPause
                            )
                            // Pause downloading
                            mViewModel.pauseDownloading(issueId)
                        }
                        // The row shows or hides its progress bar for the new state.
                        mAdapter?.notifyItemChanged(issuePosition)
                    }
                }
            }
            .show()
    }
}
