package com.valtalia.utility

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.valtalia.enews.api.CCIIssueDataState
import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.events.CCIEventContextEnum
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.util.AnalyticsHelper

/** The downloaded-issues list's lock against auto delete. */
object AdministationUtils {

    /** The issue's data state; null for an issue no longer on the device. */
    fun getIssueDataStateByissueId(issueId: String?): CCIIssueDataState? =
        IssueManager.getInstance().getIssueDataState(issueId)

    /** Shows the marker when the issue is locked against auto delete. */
    fun setLockMarker(issueDataState: CCIIssueDataState?, lockMarker: ImageView) {
        lockMarker.visibility = if (issueDataState?.lockedFromAutoDelete == true) View.VISIBLE else View.INVISIBLE
    }

    /** Whether all the issues are locked or all unlocked, and if so which (unlocked for none). */
    fun checkIfAllStatusSameOrNot(issueIds: List<String>?): Pair<Boolean, Boolean> {
        val locks = issueIds.orEmpty().map { getIssueDataStateByissueId(it)?.lockedFromAutoDelete == true }
        return Pair(locks.distinct().size <= 1, locks.firstOrNull() ?: false)
    }

    /** Locks an unlocked issue against auto delete, unlocks a locked one, and reports which. */
    fun changeStatusAndThrowEvent(issueId: String, context: Context) {
        val dataState = getIssueDataStateByissueId(issueId) ?: return
        val locked = !dataState.lockedFromAutoDelete
        IssueManager.getInstance().setLockedFromAutoDelete(issueId, locked)
        IssueManager.getInstance().get(issueId)?.let {
            AnalyticsHelper.reportEvent(
                it, CCIEventContextEnum.CCIEventContextNetworkingDownloadedCollectionView,
                if (locked) CCIEventActionEnum.CCIEventActionNetworkingLockIssue else CCIEventActionEnum.CCIEventActionNetworkingUnlockIssue,
                context
            )
        }
    }
}
