/*
 * Lists one publication's issues in a grid and opens a tapped issue in the reader. The title and
 * URL come from the arguments that newInstance sets. setup wires the grid, pull to refresh and the
 * search button, then calls load. load observes PortalRepository.issues and updates the list, the
 * offline view and the empty text once an answer or an error arrives.
 */
package com.valtalia.enewsportal.view.portal

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enews.util.ConnectionUtil
import com.valtalia.enewsportal.R
import com.valtalia.enewsportal.data.IssueInfo
import com.valtalia.enewsportal.data.PublicationInfo
import com.valtalia.enewsportal.databinding.IssuesFragmentBinding
import com.valtalia.enewsportal.repo.PortalRepository
import com.valtalia.enewsportal.utils.PortalUtility
import com.valtalia.enewsportal.utils.Status
import java.lang.ref.WeakReference

/**
 * A publication's newest issues; a tap downloads the issue and opens it in the reader. The search
 * button searches this publication's archive.
 */
class IssuesFragment : BaseFragment<IssuesFragmentBinding>(), OnIssueClickedListener {

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> IssuesFragmentBinding = IssuesFragmentBinding::inflate

    private val adapter = IssueListAdapter(this)

    /**
     * Rebuilt from the arguments on every read; a missing title or URL becomes an empty string.
     */
    private val publication: PublicationInfo
        get() = PublicationInfo(requireArguments().getString(ARG_TITLE, ""), requireArguments().getString(ARG_URL, ""))

    override fun setup() {
        binding.parentPublicationTitle.text = publication.title
        binding.issuesRecyclerview.layoutManager = GridLayoutManager(requireContext(), resources.getInteger(R.integer.portal_column_count))
        binding.issuesRecyclerview.adapter = adapter
        binding.issueSwipeRefresh.setOnRefreshListener { load() }
        binding.fltSearchFilter.setOnClickListener {
            // The search covers only this publication; when no id can be read from the URL, an
            // empty id is passed on.
            addSearchFragment(CCISettingsManager.getCCIEmbedKitSettings().portalUrl, true, PortalUtility.getPubIdFromUrl(publication.url).orEmpty())
        }
        load()
    }

    private fun load() {
        // Each call makes a new request and a new LiveData. The LOADING value it starts with is
        // skipped, so the views change only on success or error.
        PortalRepository(requireContext()).issues(publication).observe(viewLifecycleOwner) { resource ->
            if (resource.status == Status.LOADING) return@observe
            val issues = resource.data?.issues.orEmpty()
            binding.issueSwipeRefresh.finishRefresh(resource.status == Status.SUCCESS)
            // Shown only when the request failed and no cached list came back with the error. If
            // the device is offline but a list was cached, the cached issues are listed and this
            // view stays hidden.
            binding.issuesOfflineView.root.isVisible = resource.status == Status.ERROR && issues.isEmpty()
            binding.tvNoIssues.isVisible = resource.status == Status.SUCCESS && issues.isEmpty()
            // The dialog appears only when the failure happens while the device is offline, not on
            // a server error.
            if (resource.status == Status.ERROR && ConnectionUtil.isDeviceOffline(context)) showNoInternetDialog()
            adapter.submitList(issues)
        }
    }

    override fun onIssueCilicked(item: IssueInfo) {
        IssueViewManager.getInstance().startIssueDownloadAndShowIssueInReaderView(
            item.url, WeakReference(requireActivity()), NativePortalActivity.ACTION_VIEW
        )
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_URL = "url"

        fun newInstance(title: String, url: String) = IssuesFragment().apply {
            arguments = bundleOf(ARG_TITLE to title, ARG_URL to url)
        }
    }
}
