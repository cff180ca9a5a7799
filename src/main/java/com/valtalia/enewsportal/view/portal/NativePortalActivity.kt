/*
 * Hosts the portal's screens under a bottom navigation bar. Every tab change clears the back stack
 * and puts that tab's fragment into fragment_holder; downloads, issue lists and web pages opened
 * from a tab are stacked on top of it. Taps from the search, bookmark and web screens go to
 * IssueViewManager, which opens the issue in the reader with ACTION_VIEW as its way back.
 */
package com.valtalia.enewsportal.view.portal

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.valtalia.administration.DownloadFragment
import com.valtalia.bookmark.data.BookmarkData
import com.valtalia.bookmark.view.OnBookmarkListener
import com.valtalia.enews.Doc
import com.valtalia.enews.cookiemanager.CookieManagerActivity
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.model.Bookmark
import com.valtalia.enews.reader.BookmarksFragment
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enewsportal.R
import com.valtalia.enewsportal.databinding.NativePortalBinding
import com.valtalia.nativesearchkit.search.OnItemClickedListener
import com.valtalia.nativesearchkit.search.SearchFragment
import com.valtalia.nativesearchkit.utils.SearchUtility
import java.lang.ref.WeakReference

/**
 * The native portal: the publications and their issues, the web portal, the archive search and
 * the bookmarks, one bottom tab each, shown in fragment_holder. Issues, search results and
 * bookmarks open in the reader (downloaded first when needed).
 */
class NativePortalActivity : CookieManagerActivity(), OnItemClickedListener, OnBookmarkListener, DownloadFragment.Listener {

    private lateinit var binding: NativePortalBinding

    /**
     * Read from the settings on each use, so a tab always starts from the current portal URL.
     */
    private val portalUrl: String get() = CCISettingsManager.getCCIEmbedKitSettings().portalUrl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NativePortalBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.nativePortalToolbar)
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            show(item.itemId)
            // Returning true keeps the tapped item marked as selected.
            true
        }
        // On recreation the fragment manager restores the shown fragment itself; showing the first
        // tab again would replace it.
        if (savedInstanceState == null) show(R.id.portal_publications)
    }

    fun selectTab(itemId: Int) {
        // Selecting a tab that is not already selected runs the item-selected listener, as a tap
        // would, so that tab's fragment is shown.
        binding.bottomNavigation.selectedItemId = itemId
    }

    private fun show(itemId: Int) {
        // A tab starts afresh: what was opened on top of the previous tab goes.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val fragment: Fragment = when (itemId) {
            R.id.portal_web -> WebPortalFragment.newInstance(portalUrl)
            R.id.portal_search -> SearchFragment.newInstance(portalUrl, false, "", TAG)
            // Any other id, including portal_publications, gives the publications list.
            R.id.portal_bookmarks -> BookmarksFragment()
            else -> PublicationsFragment()
        }
        // Not added to the back stack, so the tab's screen lies at the bottom of it.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_holder, fragment).commit()
    }

    /** The issues on the device (the web portal's "show-offline" link). */
    fun showDownloads() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_holder, DownloadFragment())
            .addToBackStack(null)
            .commit()
    }

    /** The web portal's "show-info" link: the app's name and version. */
    fun showAbout() {
        // The positive button has no listener, so it only dismisses the dialog.
        MaterialAlertDialogBuilder(this)
            .setTitle(applicationInfo.loadLabel(packageManager))
            .setMessage(getString(R.string.portal_about_version, packageManager.getPackageInfo(packageName, 0).versionName))
            .setPositiveButton(R.string.no_internet_ok, null)
            .show()
    }

    override fun onItemClicked(item: Doc) {
        // A search result carries issue and publication ids, from which SearchUtility builds the
        // issue URL; the article to open is found from the result's article file name.
        IssueViewManager.getInstance().startIssueDownloadAndShowArticleInReaderView(
            SearchUtility.buildIssueUrl(portalUrl, item.issue_id, item.publication_id),
            WeakReference(this), ACTION_VIEW, SearchUtility.findArticleIdFromFileName(item.articlefilename)
        )
    }

    override fun onBookmarkClicked(item: BookmarkData) {
        // Page bookmarks open the issue at that page. Every other type opens it at the article.
        // Both cases pass the bookmark's reference id.
        if (item.getType() == Bookmark.Type.PAGE.ordinal) {
            IssueViewManager.getInstance().startIssueDownloadAndShowPageInReaderView(item.getIssueURL(), WeakReference(this), ACTION_VIEW, item.getRefId())
        } else {
            IssueViewManager.getInstance().startIssueDownloadAndShowArticleInReaderView(item.getIssueURL(), WeakReference(this), ACTION_VIEW, item.getRefId())
        }
    }

    override fun shouldShowBookmarkSelectionView(shouldShow: Boolean) {
        // The bottom bar hides while the bookmark selection view is shown and comes back when it
        // closes.
        binding.bottomNavigation.isVisible = !shouldShow
    }

    override fun shouldShowBottomNav(show: Boolean) {
        binding.bottomNavigation.isVisible = show
    }

    companion object {
        private const val TAG = "NativePortalActivity"

        /** The action the reader is given for its home button: back to the portal. */
        const val ACTION_VIEW = "com.valtalia.enews.activities.portalview.action.VIEW"
    }
}
