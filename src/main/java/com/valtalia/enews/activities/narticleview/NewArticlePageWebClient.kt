/*
 * WebViewClient for one article page. Links that InternalURLHandler treats as image-open URLs
 * become a full-screen request for this article's index; all other links load normally. When the
 * page finishes, scripts adjust the page, loading is marked done and the optional container is
 * told. Analytics fire only after that, and only for the issue's current article.
 */
package com.valtalia.enews.activities.narticleview

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.valtalia.enews.activities.narticleview.mediafullscreen.ArticleViewComponentContainer
import com.valtalia.enews.manager.AnalyticsServiceManager
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.InternalURLHandler
import com.valtalia.enews.settings.CCISettingsManager

class NewArticlePageWebClient(private val mIssue: Issue, private val mArticleIndex: Int, private var mArticleViewComponentContainer: ArticleViewComponentContainer? = null, private val isCurrentElement: Boolean = false) : WebViewClient() {

    /**
     * Set in onPageFinished; gates analytics so a page that has not finished loading is never
     * tracked.
     */
    private var mLoadingDone = false

    /**
     * Leaves the container null, so image links are still consumed but trigger nothing.
     */
    constructor(issue: Issue, pArticleIndex: Int) : this(issue, pArticleIndex, null)

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return handleUrl(view, request?.url)
    }

    private fun handleUrl(view: WebView?, requestUri: Uri?): Boolean {
        // A null Uri gives the text "null", which matches no image URL, so false is returned.
        val url = requestUri.toString()
        if (InternalURLHandler.isCciOpenImageUrl(url)) {
            mArticleViewComponentContainer?.requestStartingFullScreen(mArticleIndex)
            return true
        }
        // False lets the WebView load the link itself.
        return false
    }

    override fun onPageFinished(view: WebView, url: String) {
        // Removes the FullscreenBtn element if the page has one; otherwise the script does
        // nothing.
        view.loadUrl("javascript:var div = document.getElementById('FullscreenBtn');" + "if (div) { div.parentNode.removeChild(div);}")

        // The !! throws if no embed-kit settings are available.
        val cciEmbedKitSettings = CCISettingsManager.getCCIEmbedKitSettings()!!
        if (cciEmbedKitSettings.isEnableAds) {
            view.evaluateJavascript("javascript:displayAds()", null)
        } else {
            view.evaluateJavascript("javascript:destroyAds()", null)
        }

        // Versions 8.0 and above show the gallery button; 7.5, for example, skips it.
        if (mIssue.cciObjectsJsonVersion >= 8.0) {
            view.evaluateJavascript("javascript:showImageGalleryOverlayButton()", null)
        }

        // Set before the container callback, so an analytics call made from within it already
        // counts the page as loaded.
        mLoadingDone = true
        mArticleViewComponentContainer?.onFinishLoadingArticleComponent(mArticleIndex)
    }

    private fun notifyToAnalyticsService() {
        val article = mIssue.currentArticle
        // Matches by index: if the current article has index 3 and this client has 5, nothing is
        // tracked.
        if (null != article && article.index == mArticleIndex) {
            AnalyticsServiceManager.trackArticleView(java.lang.String.format("%s %s", "ArticleView", mIssue.getArticleStatisticsDescription(article)))
        }
    }

    fun notifyAnalyticsServiceForSelectedArticleView() {
        // Calls made before loading finishes are dropped, not queued.
        if (mLoadingDone) {
            notifyToAnalyticsService()
        }
    }
}
