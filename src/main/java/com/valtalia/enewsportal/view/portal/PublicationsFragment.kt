/*
 * Lists the portal's publications in a grid, then fills in each cover from that publication's
 * issue listing. load observes PortalRepository.publications and submits the list without covers.
 * loadCover then asks for each publication's issues and hands the newest issue's cover to the
 * adapter. A tap pushes that publication's IssuesFragment onto the back stack.
 */
package com.valtalia.enewsportal.view.portal

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import com.valtalia.enews.util.ConnectionUtil
import com.valtalia.enewsportal.R
import com.valtalia.enewsportal.data.PublicationInfo
import com.valtalia.enewsportal.data.PublicationWithCoverImage
import com.valtalia.enewsportal.databinding.PublicationsFragmentBinding
import com.valtalia.enewsportal.repo.PortalRepository
import com.valtalia.enewsportal.utils.Status

/**
 * The portal's publications, each with the cover of its newest issue; a tap shows the
 * publication's issues. Pull to refresh asks the server again.
 */
class PublicationsFragment : BaseFragment<PublicationsFragmentBinding>(), PublicationListAdapter.OnPublicationClickedListener {

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> PublicationsFragmentBinding = PublicationsFragmentBinding::inflate

    private val adapter = PublicationListAdapter(this)
    /**
     * Created in setup, so it is first used once the fragment has a context.
     */
    private lateinit var repository: PortalRepository

    override fun setup() {
        repository = PortalRepository(requireContext())
        binding.publicationsRecyclerview.layoutManager = GridLayoutManager(requireContext(), resources.getInteger(R.integer.portal_column_count))
        binding.publicationsRecyclerview.adapter = adapter
        binding.portalSwipeRefresh.setOnRefreshListener { load() }
        load()
    }

    private fun load() {
        repository.publications().observe(viewLifecycleOwner) { resource ->
            if (resource.status == Status.LOADING) return@observe
            val publications = resource.data?.publications.orEmpty()
            binding.portalSwipeRefresh.finishRefresh(resource.status == Status.SUCCESS)
            binding.publicationsOfflineView.root.isVisible = resource.status == Status.ERROR && publications.isEmpty()
            binding.noPublicationTxtview.isVisible = resource.status == Status.SUCCESS && publications.isEmpty()
            if (resource.status == Status.ERROR && ConnectionUtil.isDeviceOffline(context)) showNoInternetDialog()
            // Covers are requested only in the commit callback, after the adapter has applied the
            // cover-less list. Each publication costs one more issue request, so 12 publications
            // make 12 further requests.
            adapter.submitList(publications.map { PublicationWithCoverImage(it, null) }) { publications.forEach(::loadCover) }
        }
    }

    /** The cover of a publication is its newest issue's. */
    private fun loadCover(publication: PublicationInfo) {
        repository.issues(publication).observe(viewLifecycleOwner) { resource ->
            val newest = resource.data?.issues?.firstOrNull() ?: return@observe
            // The small cover is preferred; the full cover is used when the small one is null.
            adapter.updatePortalData(PublicationWithCoverImage(publication, newest.coverImageSmallUri ?: newest.coverImageUri))
        }
    }

    override fun onPublicationClicked(item: PublicationInfo) {
        // Because the transaction is added to the back stack, Back returns to the publication
        // list.
        parentFragmentManager.beginTransaction()
            .replace(R.id.fragment_holder, IssuesFragment.newInstance(item.title, item.url))
            .addToBackStack(null)
            .commit()
    }
}
