/*
 * Shows downloaded issues from DownloadViewModel's issueList LiveData, which feeds
 * DownloadedAdapter and swaps the grid for an empty view when the list holds only headers. The
 * selection field, OFF or DELETE, is shared with helper functions imported from
 * com.valtalia.utility that begin, change and end the select mode. That field decides whether a
 * tap toggles an item or opens it, which menu items show, and whether onResume reloads the list.
 * The binding, adapter and layout manager live only from onCreateView to onDestroyView.
 */
package com.valtalia.administration

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.valtalia.administration.databinding.NativeAdministrationFragmentBinding
import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.events.CCIEventContextEnum
import com.valtalia.utility.AdministationUtils
import com.valtalia.utility.beginSelection
import com.valtalia.utility.endDeleteSelction
import com.valtalia.utility.getSpanSizeForIssueItem
import com.valtalia.utility.handleSelectionForDelete
import com.valtalia.utility.maxNumberOfItemsInRow
import com.valtalia.utility.onDeleteClicked
import com.valtalia.utility.onLockClicked
import com.valtalia.utility.onUnlockClicked
import com.valtalia.utility.openIssue
import com.valtalia.utility.setSelectAll
import com.valtalia.utility.setSelectedIssues
import com.valtalia.utility.updateFullList

/**
 * The issues on the device, in a grid under their publications' headers, with the progress of
 * those still downloading. A tap opens an issue (FragmentX.openIssue). The menu's Select starts the
 * select mode, whose bottom bar deletes the chosen issues after confirming, or locks or unlocks
 * them against auto delete (FragmentX.kt).
 */
class DownloadFragment : Fragment(), IssueItemAdapterListener {

    /** The host hides its own bottom navigation while the selection bar shows. */
    interface Listener {
        fun shouldShowBottomNav(show: Boolean)
    }

    /**
     * number is the value the selection field stores: OFF is normal browsing, DELETE is the select
     * mode.
     */
    enum class Selection(val number: Int) {
        OFF(0),
        DELETE(1)
    }

    /**
     * Set in onViewCreated; reading it earlier throws. onResume uses it and always runs after
     * onViewCreated.
     */
    lateinit var mViewModel: DownloadViewModel
    private var mBinding: NativeAdministrationFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window the !! throws.
     */
    val binding: NativeAdministrationFragmentBinding get() = mBinding!!
    var mAdapter: DownloadedAdapter? = null
    var mGridLayoutManager: GridLayoutManager? = null
    var mListener: Listener? = null
    /**
     * Holds a Selection.number, not the enum itself, so comparisons use Selection.OFF.number or
     * Selection.DELETE.number.
     */
    var selection: Int = Selection.OFF.number

    /**
     * These are assigned each time the menu is created and are null before that.
     */
    var selectMenuItem: MenuItem? = null
    var selectAllMenuItem: MenuItem? = null
    var deSelectAllMenuItem: MenuItem? = null
    var cancelMenuItem: MenuItem? = null

    /** The action the reader's home button sends; empty for the portal's. */
    var intentAction: String = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is used as Listener only if it implements that interface; otherwise mListener
        // stays null.
        mListener = context as? Listener
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = NativeAdministrationFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the fragment, so the view model and its list survive re-creation of the view.
        mViewModel = ViewModelProvider(this)[DownloadViewModel::class.java]
        val adapter = DownloadedAdapter(this)
        mAdapter = adapter
        mGridLayoutManager = GridLayoutManager(requireContext(), maxNumberOfItemsInRow).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Reads mAdapter each time layout asks, so it always sees the adapter's current
                // list.
                override fun getSpanSize(position: Int): Int = getSpanSizeForIssueItem(position, mAdapter)
            }
        }
        binding.issuesRecyclerView.layoutManager = mGridLayoutManager
        binding.issuesRecyclerView.adapter = adapter
        binding.layoutBottomBar.ivDelete.setOnClickListener { onDeleteClicked() }
        binding.layoutBottomBar.ivLock.setOnClickListener { onLockClicked() }
        binding.layoutBottomBar.ivUnlock.setOnClickListener { onUnlockClicked() }
        // Observed with the view's lifecycle, so updates stop once the view is destroyed. A list
        // of only headers shows the empty view instead of the grid.
        mViewModel.issueList.observe(viewLifecycleOwner) { list ->
            adapter.submitList(list)
            showShowEmptyView(mViewModel.isAllHeader(list))
        }
        // Bound to viewLifecycleOwner at RESUMED, so the menu is added when the fragment resumes
        // and removed when it drops below that state or the view is destroyed.
        requireActivity().addMenuProvider(menuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onResume() {
        super.onResume()
        // Issues may have been downloaded or deleted meanwhile; a selection in progress is kept.
        if (selection == Selection.OFF.number) {
            mViewModel.loadDownloadedIssues()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is detached before the binding is dropped, and the reference fields are
        // cleared, so nothing holds on to the destroyed view.
        binding.issuesRecyclerView.adapter = null
        mAdapter = null
        mGridLayoutManager = null
        mBinding = null
    }

    override fun onDownloadedItemClicked(item: IssueItem, position: Int, selectionMarker: ImageView, lockView: ImageView?, lockMarker: ImageView) {
        // In select mode a tap toggles the item; the row's markers are set directly, without
        // rebinding it.
        if (selection == Selection.DELETE.number) {
            item.selected = !item.isSelected
            selectionMarker.visibility = if (item.isSelected) View.VISIBLE else View.INVISIBLE
            if (item.isSelected) {
                // The lock marker shows the issue's stored lock state, and only while the item is
                // selected.
                AdministationUtils.setLockMarker(AdministationUtils.getIssueDataStateByissueId(item.issueId), lockMarker)
            } else {
                lockMarker.visibility = View.INVISIBLE
            }
            // Passes the new state and the position to the shared selection helper.
            handleSelectionForDelete(item, item.isSelected, position)
        } else {
            // Outside select mode, a tap opens the issue and is reported with the
            // open-complete-issue event.
            openIssue(item.issueId, false, position, CCIEventActionEnum.CCIEventActionNetworkingOpenCompleteIssue)
        }
    }

    /** Ends the select mode's choice: no issue selected, no row marked. */
    fun clearAllData() {
        // Turns editing off at the end; the deselect-all branch below turns it back on straight
        // after calling this.
        mViewModel.clearSelectionData()
        updateFullList(false)
        mAdapter?.isEditing = false
    }

    fun showShowEmptyView(show: Boolean) {
        // The empty text and image show together while the grid hides, or the reverse.
        val empty = if (show) View.VISIBLE else View.GONE
        binding.tvEmptyText.visibility = empty
        binding.ivDownload.visibility = empty
        binding.issuesRecyclerView.visibility = if (show) View.GONE else View.VISIBLE
    }

    private val menuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.administration_downloads_menu, menu)
            selectMenuItem = menu.findItem(R.id.administration_select)
            selectAllMenuItem = menu.findItem(R.id.administration_select_all)
            deSelectAllMenuItem = menu.findItem(R.id.administration_deselect_all)
            cancelMenuItem = menu.findItem(R.id.administration_cancel)
            // Outside select mode only Select shows; inside it, Select all and Cancel show.
            // Deselect all always starts hidden here, and the deselect-all branch swaps it back
            // for Select all.
            val selecting = selection == Selection.DELETE.number
            selectMenuItem?.isVisible = !selecting
            selectAllMenuItem?.isVisible = selecting
            deSelectAllMenuItem?.isVisible = false
            cancelMenuItem?.isVisible = selecting
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                R.id.administration_select -> {
                    // Starts the mode through the helper, marks the adapter as editing, and
                    // reports the edit-mode-on event with the item's title (empty if it has none)
                    // and id.
                    beginSelection()
                    mAdapter?.isEditing = true
                    mViewModel.reportEvent(CCIEventContextEnum.CCIEventContextNetworkingDownloadedCollectionView,
                        CCIEventActionEnum.CCIEventActionNetworkingEditModeOnButtonClick, menuItem.title?.toString().orEmpty(), menuItem.itemId)
                }
                R.id.administration_select_all -> setSelectAll()
                // Clears every choice but stays in select mode: editing is switched back on, the
                // view model's beingSelectedIssues list is applied again, and the menu offers
                // Select all once more.
                R.id.administration_deselect_all -> {
                    clearAllData()
                    mAdapter?.isEditing = true
                    setSelectedIssues(mViewModel.beingSelectedIssues)
                    deSelectAllMenuItem?.isVisible = false
                    selectAllMenuItem?.isVisible = true
                }
                R.id.administration_cancel -> {
                    // Leaves select mode through the helper and reports the edit-mode-off event.
                    endDeleteSelction()
                    mViewModel.reportEvent(CCIEventContextEnum.CCIEventContextNetworkingDownloadedCollectionView,
                        CCIEventActionEnum.CCIEventActionNetworkingEditModeOffButtonClick, menuItem.title?.toString().orEmpty(), menuItem.itemId)
                }
                else -> return false
            }
            // true marks the item as handled; any other id returns false, so other menu providers
            // or the activity can handle it.
            return true
        }
    }
}
