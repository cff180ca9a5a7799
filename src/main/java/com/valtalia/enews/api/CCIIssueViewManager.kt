package com.valtalia.enews.api

import android.app.Activity
import android.content.Context

import com.valtalia.enews.exception.ContentNotFoundException
import com.valtalia.enews.model.Issue

import java.lang.ref.WeakReference

/**
 * Interface responsible for showing issues in the reader.
 */
interface CCIIssueViewManager {

    /**
     * Closes the reader view.
     *
     * @param context the context of the reader view
     */
    fun closeReaderView(context: Context)

    /**
     * Download the issue from the network (if necessary), find the correct [Issue] in the database and displays it as specified
     * on the issue meta data.
     *
     * @param pIssueUrl - The issue base URL.
     * @param pActivityWeakReference - callback [Activity].
     * @param pActivityActionStringHomeButton - When the user click on the Home button of the Library View, we emit an intent and the host application must catch it.
     */
    @Deprecated("Use {@link #startIssueDownloadAndShowIssueInReaderView(String, WeakReference, String) instead}")
    fun startIssueDownloadAndOpenIssue(pIssueUrl: String?, pActivityWeakReference: WeakReference<Activity>, pActivityActionStringHomeButton: String)

    /**
     * Download the issue from the network (if necessary), find the correct [Issue] in the database and displays it as specified
     * on the issue meta data.
     *
     * @param pIssueUrl - The issue base URL.
     * @param pActivityWeakReference - callback [Activity].
     * @param pActivityActionStringHomeButton - When the user click on the Home button of the Library View, we emit an intent and the host application must catch it.
     */
    fun startIssueDownloadAndShowIssueInReaderView(pIssueUrl: String?, pActivityWeakReference: WeakReference<Activity>, pActivityActionStringHomeButton: String)

    /**
     * Download the issue from the network (if necessary), find the correct [Issue] in the database and displays the given page.
     *
     * @param pIssueUrl - The issue base URL.
     * @param pActivityWeakReference - callback [Activity].
     * @param pActivityActionStringHomeButton - When the user click on the Home button of the Library View, we emit an intent and the host application must catch it.
     * @param pPageId - the id of the page to be shown.
     */
    fun startIssueDownloadAndShowPageInReaderView(pIssueUrl: String?, pActivityWeakReference: WeakReference<Activity>, pActivityActionStringHomeButton: String, pPageId: String)

    /**
     * Download the issue from the network (if necessary), find the correct [Issue] in the database and displays the given article.
     *
     * @param pIssueUrl - The issue base URL.
     * @param pActivityWeakReference - callback [Activity].
     * @param pActivityActionStringHomeButton - When the user click on the Home button of the Library View, we emit an intent and the host application must catch it.
     * @param pArticleId - the id of the article to be shown.
     */
    @Throws(ContentNotFoundException::class)
    fun startIssueDownloadAndShowArticleInReaderView(pIssueUrl: String?, pActivityWeakReference: WeakReference<Activity>, pActivityActionStringHomeButton: String, pArticleId: String)

    /**
     * Download the issue from the network (if necessary), find the correct [Issue] in the database and displays it in the given view mode.
     *
     * @param pIssueUrl - The issue base URL.
     * @param pActivityWeakReference - callback [Activity].
     * @param pActivityActionStringHomeButton - When the user click on the Home button of the Library View, we emit an intent and the host application must catch it.
     * @param pViewMode - the view mode to show the issue in.
     */
    fun startIssueDownloadAndShowIssueInReaderView(pIssueUrl: String?, pActivityWeakReference: WeakReference<Activity>, pActivityActionStringHomeButton: String, pViewMode: ViewMode)

    /**
     * Displays the [pIssue] in the correct activity (PageView or ArticleView according to pIssue meta data).
     *
     * @param pIssue - the issue to be shown.
     * @param pActivity - callback [Activity].
     * @param pActivityActionStringForHomeButton - When the user click on the Home button of the Library View, we emit an intent and the host application must catch it.
     */
    fun showIssueInReaderView(pIssue: Issue, pActivity: Activity, pActivityActionStringForHomeButton: String)

    /**
     * Opens the pIssue in the reader.
     *
     * @param pIssue - the Issue to be shown
     * @param pActivity - callback [Activity].
     * @param pActivityActionStringForHomeButton - When the user click on the Home button of the Library View, we emit an intent and the host application must catch it.
     * @param pNew - specific the sort of the PageView or ArticleView.
     */
    @Deprecated("Use {@link #showIssueInReaderView(Issue, Activity, String)} ()} instead.")
    fun openIssue(pIssue: Issue, pActivity: Activity, pActivityActionStringForHomeButton: String, pNew: Boolean)

    /**
     * The opens the pIssue in the PageView mode.
     *
     * @param pIssue - the Issue to be shown
     * @param pActivity - callback [Activity].
     * @param pActivityActionStringForHomeButton - When the user click on the Home button of the Library View, we emit an intent and the host application must catch it.
     * @param pNew - specific the sort of the PageView or ArticleView.
     */
    @Deprecated("Use {@link #showIssueInPageViewMode(Issue, Activity, String)} instead.}")
    fun openIssueInPageViewMode(pIssue: Issue, pActivity: Activity, pActivityActionStringForHomeButton: String, pNew: Boolean)

    /**
     * The opens the pIssue in the PageView mode.
     *
     * @param pIssue - the Issue to be shown
     * @param pActivity - callback [Activity].
     * @param pActivityActionStringForHomeButton - When the user click on the Home button of the Library View, we emit an intent and the host application must catch it.
     */
    fun showIssueInPageViewMode(pIssue: Issue, pActivity: Activity, pActivityActionStringForHomeButton: String)

    /**
     * The opens the pIssue in the Article mode.
     *
     * @param pIssue - the Issue to be shown
     * @param pActivity - callback [Activity].
     * @param pActivityActionStringForHomeButton - When the user click on the Home button of the Library View, we emit an intent and the host application must catch it.
     * @param pNew - specific the sort of the PageView or ArticleView.
     */
    @Deprecated("Use {@link #showIssueInArticleViewMode(Issue, Activity, String)} instead.\n   ")
    fun openIssueInArticleViewMode(pIssue: Issue, pActivity: Activity, pActivityActionStringForHomeButton: String, pNew: Boolean)

    /**
     * The opens the pIssue in the Article mode.
     *
     * @param pIssue - the Issue to be shown
     * @param pActivity - callback [Activity].
     * @param pActivityActionStringForHomeButton - When the user click on the Home button of the Library View, we emit an intent and the host application must catch it.
     */
    fun showIssueInArticleViewMode(pIssue: Issue, pActivity: Activity, pActivityActionStringForHomeButton: String)

    /**
     * Opens the article with the id pArticleId.
     *
     * @param pArticleId - the id of the article to be shown
     * @param pIssue - the Issue which the article belongs to
     * @param pActivity - callback [Activity].
     * @param pActivityActionStringForHomeButton - When the user click on the Home button of the Library View, we emit an intent and the host application must catch it.
     */
    @Deprecated("Use {@link #showArticleInReader(String, Issue, Activity, String)} instead.\n   ")
    @Throws(ContentNotFoundException::class)
    fun showArticle(pArticleId: String, pIssue: Issue, pActivity: Activity, pActivityActionStringForHomeButton: String)

    /**
     * Opens the article with the id pArticleId in the reader.
     *
     * @param pArticleId - the id of the article to be shown
     * @param pIssue - the Issue which the article belongs to
     * @param pActivity - callback [Activity].
     * @param pActivityActionStringForHomeButton - When the user click on the Home button of the Library View, we emit an intent and the host application must catch it.
     */
    @Throws(ContentNotFoundException::class)
    fun showArticleInReader(pArticleId: String, pIssue: Issue, pActivity: Activity, pActivityActionStringForHomeButton: String)

    /**
     * Chooses which reader view the view-mode overload of
     * startIssueDownloadAndShowIssueInReaderView opens. PAGE opens the page view and ARTICLE opens
     * the article view.
     */
    enum class ViewMode {
        PAGE,
        ARTICLE
    }
}
