package com.valtalia.administration

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.valtalia.administration.repo.DownloadedIssueRepository
import com.valtalia.administration.repo.DownloadedIssueRepositoryImpl
import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.events.CCIEventContextEnum
import com.valtalia.enews.model.Issue
import com.valtalia.enews.util.AnalyticsHelper
import com.valtalia.enews.util.SystemInformationUtil

/**
 * DownloadFragment's state: the rows of the issues on the device and the select mode's choice.
 * The list is changed in place by the fragment (FragmentX.kt) as issues are deleted.
 */
class DownloadViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: DownloadedIssueRepository = DownloadedIssueRepositoryImpl(application)

    private val mIssueList = MutableLiveData<MutableList<IssueItem>>()
    val issueList: LiveData<MutableList<IssueItem>> get() = mIssueList

    /** The ids being selected in select mode. */
    var beingSelectedIssues: MutableList<String>? = null

    /** The ids the bottom bar acts on (the list being selected, once the fragment has shown it). */
    var selectedIssues: MutableList<String>? = null

    /** The rows of the selected issues. */
    val selectedPosition: MutableList<Int> = ArrayList()

    /** Reads the issues on the device again. */
    fun loadDownloadedIssues() {
        mIssueList.value = repository.getDownloadedIssue().toMutableList()
    }

    fun reportEvent(item: Issue?, context: CCIEventContextEnum, action: CCIEventActionEnum) {
        item?.let { AnalyticsHelper.reportEvent(it, context, action, getApplication()) }
    }

    fun reportEvent(context: CCIEventContextEnum, action: CCIEventActionEnum, label: String, value: Int) {
        AnalyticsHelper.reportEvent(context, action, SystemInformationUtil.getEnvironmentInformation(getApplication()), label, value)
    }

    fun clearSelectionData() {
        beingSelectedIssues?.clear()
        selectedIssues?.clear()
        selectedPosition.clear()
    }

    fun isAllHeader(list: List<IssueItem>): Boolean = list.all { it.type == DownloadedAdapter.ItemType.HEADER }

    /** Selects every issue of the list. */
    fun setSelectAll() {
        val rows = issueList.value.orEmpty()
        beingSelectedIssues = rows.filter { it.type == DownloadedAdapter.ItemType.ITEM }.map { it.issueId }.toMutableList()
        selectedPosition.clear()
        rows.forEachIndexed { position, row -> if (row.type == DownloadedAdapter.ItemType.ITEM) selectedPosition.add(position) }
    }

    fun resumeDownloading(issueId: String?) {
        issueId?.let { repository.resumeDownloading(it) }
    }

    fun pauseDownloading(issueId: String?) {
        issueId?.let { repository.pauseDownloading(it) }
    }
}
