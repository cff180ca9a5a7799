/*
 * Hosts a search screen and turns a tapped search result into an opened article. onCreate builds
 * the toolbar and the search fragment and logs a page view, and taps come back through
 * onItemClicked. For a logged-in user with access, the result's issue URL is turned into an issue
 * ID, and the local issue decides the path. If the issue is not known yet, the user is asked to
 * confirm a download; if it is suspended, the download resumes; otherwise the article opens at
 * once. Downloading and opening go through IssueManager and IssueViewManager, and
 * DownloadIssueUtility callbacks are cleared when the activity is destroyed.
 */
package com.pelbevan.thehindu.android.app.activities

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.valtalia.enews.Doc
import com.valtalia.enews.events.CCIeNewsErrorInformation
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.model.Bookmark
import com.valtalia.enews.model.Issue
import com.valtalia.enews.model.IssueDownloadState
import com.valtalia.enews.protocol.internal.InternalURLHandler
import com.valtalia.enews.protocol.internal.IssueDownloadCallback
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.nativesearchkit.search.OnItemClickedListener
import com.valtalia.nativesearchkit.search.SearchFragment
import com.valtalia.nativesearchkit.utils.SearchUtility
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.Application
import com.pelbevan.thehindu.android.app.analytics.AmplitudeEventsClass
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.analytics.StandardEventsClass
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.DownloadIssueUtility
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.lang.ref.WeakReference

class SearchActivity : BaseActivity(), OnItemClickedListener {

    /**
     * Assigned in setUIProperties during onCreate; reading it before then throws.
     */
    lateinit var toolbar : Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setUIProperties()
        // The last argument parses the stored LTS value with Integer.parseInt, so it must hold a
        // decimal integer string or onCreate throws NumberFormatException.
        AmplitudeEventsClass.getInstance(Application.getInstance()).pushPageView(
            "https://news-portal.example/search",
            "search",
            false,
            "",
            "",
            "",
            "",
            "",
            0,
            "",
            "",
            "",
            "",
            "",
            "",
            false,
            "",
            Integer.parseInt(SharedPreferencesUtil.getInstance(this).getLTS()),
        )
    }

    private fun setUIProperties(){
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The !! relies on setSupportActionBar having just installed the toolbar; the up arrow
        // shown here is handled in onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // The search fragment gets the portal URL from resources and the edition stored in
        // preferences, and replaces whatever the container holds.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_home_page_container, SearchFragment.
        newInstance(this.resources.getString(R.string.portal_url), false, SharedPreferencesUtil.getInstance(this).getSelectedEdition(), "SearchActivity")).commit()
    }

    /**
     * Users who are not logged in, or whose stored access flag is false, get only a toast; no
     * issue lookup happens and no event is sent.
     */
    override fun onItemClicked(item: Doc) {
        var context : Context = this
        if (CommonUtils.isUserLoggedIn(context) && SharedPreferencesUtil.getInstance(context).getAccess()){
            val issueUrl: String = SearchUtility.
            buildIssueUrl(CCISettingsManager.getCCIEmbedKitSettings().getPortalUrl(), item.issue_id, item.publication_id)
            // The issue URL is converted step by step, from ePub to an HTTP URL, then to the
            // object JSON URL, then to an issue ID, so the issue can be looked up in IssueManager.
            val issueId: String = InternalURLHandler.
            issueIdFromIssueUrl(InternalURLHandler.
            cciObjectJsonUrlFromHttpUrl(InternalURLHandler.httpUrlfromEPub(issueUrl)))
            val issue: Issue? = IssueManager.getInstance().get(issueId)
            val articleId = SearchUtility.
            findArticleIdFromFileName(item.articlefilename)
            // The null branch starts a download even when articleId is empty, while the other two
            // branches do nothing for an empty ID.
            if (issue == null) {
                // ARTICLE is not PAGE, so downloadAndShowBookmarkContent later takes the article
                // reader path.
                downloadIssueAndOpen(issueUrl, articleId, Bookmark.Type.ARTICLE.ordinal)
            } else if (issue.dataState.getDownloadState() == IssueDownloadState.SUSPENDED) {
                if (articleId.isNotEmpty())
                    resumeDownloading(issueId, articleId, Bookmark.Type.ARTICLE.ordinal)
            } else {
                if (articleId.isNotEmpty())
                    // With openArticleInReaderMode true, the type 0 is never examined, because the
                    // reader branch is checked first.
                    openBookmarkContent(issueId, articleId, 0, true)
            }
            // Search events are logged for every entitled tap, whichever of the three paths ran.
            EventClass.getInstance(context).setSearchKeyword(SharedPreferencesUtil.getInstance(context).getUID(),
                SharedPreferencesUtil.getInstance(context).getUserState(), "",
                item.publication_id, item.issue_name)
            StandardEventsClass.getInstance(context).setSearchKeyword("", item.articlefilename, item.publication_id, item.issue_name)

        }else{
            Toast.makeText(context, "You haven’t subscribed yet!", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Asks for confirmation first; Cancel just closes the dialog.
     */
    private fun downloadIssueAndOpen(issueURL: String, articleReferenceID: String, type: Int?) {
        MaterialAlertDialogBuilder(this).setTitle(com.valtalia.lib.enews.R.string.download).setMessage(com.valtalia.lib.enews.R.string.download_confirmation_message)
            .setPositiveButton(
                com.valtalia.lib.enews.R.string.download
            ) { dialog: DialogInterface?, which: Int ->
                if (!CCISettingsManager.getCCIEmbedKitSettings().isAccessControlEnabled()) {
                    // Reached only when access control is disabled in the embed kit settings;
                    // otherwise pressing Download closes the dialog with no further action.
                    downloadAndShowBookmarkContent(issueURL, articleReferenceID, type)
                }
            }.setNegativeButton(
                com.valtalia.lib.enews.R.string.cancel
            ) { dialog: DialogInterface?, which: Int -> }.show()
    }

    /**
     * Opens the reference as soon as the resumed download starts, without waiting for it to
     * complete; progress, completion and failure are ignored here.
     */
    private fun resumeDownloading(issueId: String, refId: String, type: Int? = Bookmark.Type.ARTICLE.ordinal) {
        IssueManager.getInstance().resumeDownloading(issueId, object :
            IssueDownloadCallback {
            override fun openIssue(issue: Issue) {}
            override fun downloadStarted(issueId: String) {
                // Passing false lets type decide, so any value other than PAGE's ordinal opens the
                // article reader.
                openBookmarkContent(issueId, refId, type, false)
            }
            override fun issueDownloadProgress(
                pIssueId: String,
                pDownloadedPercent: Double
            ) {
            }
            override fun downloadCompleted(issue: Issue) {
            }
            override fun downloadFailed(
                issueId: String?,
                downloadErrorInformation: CCIeNewsErrorInformation?
            ) {
            }
        })
    }

    /**
     * Shows a locally known issue either as an article in the reader or as a page, and refId must
     * be non-null because the log line applies !! to it. For example, a null or ARTICLE type with
     * reader mode false sets the current article, while a PAGE type sets the current page found by
     * getPageById.
     */
    internal fun openBookmarkContent(issueId: String?, refId: String?, type: Int? = Bookmark.Type.PAGE.ordinal, openArticleInReaderMode: Boolean = false) {
        Log.d("ref_id", refId!!)
        val issue = IssueManager.getInstance().get(issueId)
        if (openArticleInReaderMode) {
            issue.setCurrentArticle(refId)
            IssueViewManager.getInstance().showArticleInReader(refId, issue, this, "$packageName.activities.bookmarkViewActivity.action.VIEW")
        } else if (type == null || type != Bookmark.Type.PAGE.ordinal) {
            issue.setCurrentArticle(refId)
            IssueViewManager.getInstance().showArticleInReader(refId, issue, this, "$packageName.activities.bookmarkViewActivity.action.VIEW")
        } else {
            issue.setCurrentPage(issue.getPageById(refId))
            IssueViewManager.getInstance().showIssueInPageViewMode(issue, this, "$packageName.activities.bookmarkViewActivity.action.VIEW")
        }
    }

    /**
     * Uses the same type rule as openBookmarkContent: only PAGE's ordinal opens a page view, and
     * null or any other value opens the article reader. The view manager receives this activity
     * only through a WeakReference.
     */
    private fun downloadAndShowBookmarkContent(issueURL: String?, refId: String, type: Int?) {
        if (type == null || type != Bookmark.Type.PAGE.ordinal) {
            IssueViewManager.getInstance().startIssueDownloadAndShowArticleInReaderView(
                issueURL,
                WeakReference<Activity>(this), "$packageName.activities.bookmarkViewActivity.action.VIEW", refId
            )
        } else {
            IssueViewManager.getInstance().startIssueDownloadAndShowPageInReaderView(
                issueURL,
                WeakReference<Activity>(this), "$packageName.activities.bookmarkViewActivity.action.VIEW", refId
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow enabled in setUIProperties closes this screen.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        // Clears callbacks held by DownloadIssueUtility before the activity is torn down.
        DownloadIssueUtility.getInstance().clearCallBacks()
        super.onDestroy()
    }
}
