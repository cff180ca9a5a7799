/*
 * Shows a portal page in a WebView whose PortalWebViewClient decides what each link does and calls
 * back through IWebPortalContainer. The page comes from the url argument, so each navigatePortal
 * pushes a new WebPortalFragment and Back returns to the one before. Calls that need the host go
 * through portalActivity and do nothing when the host is not a NativePortalActivity. The remaining
 * calls change the swipe refresh, the offline view or the WebView.
 */
package com.valtalia.enewsportal.view.portal

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enews.util.UriUtils
import com.valtalia.enewsportal.R
import com.valtalia.enewsportal.databinding.WebPortalFragmentBinding
import java.lang.ref.WeakReference

/**
 * The web portal in a WebView. PortalWebViewClient decides what its links do and calls back here:
 * issues open in the reader, portal pages open as a new screen on the back stack, the download,
 * bookmark and info links go to the hosting NativePortalActivity.
 */
class WebPortalFragment : BaseFragment<WebPortalFragmentBinding>(), IWebPortalContainer {

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> WebPortalFragmentBinding = WebPortalFragmentBinding::inflate

    private val portalActivity get() = activity as? NativePortalActivity

    @SuppressLint("SetJavaScriptEnabled")
    override fun setup() {
        val portalUrl = CCISettingsManager.getCCIEmbedKitSettings().portalUrl
        // evaluateJavascript in executeJS needs JavaScript enabled, and DOM storage lets the pages
        // use local storage.
        binding.portalWebView.settings.javaScriptEnabled = true
        binding.portalWebView.settings.domStorageEnabled = true
        binding.portalWebView.webViewClient =
            PortalWebViewClient(this, WeakReference(requireActivity()), UriUtils(requireContext(), Uri.parse(portalUrl)))
        binding.webPortalSwipeRefresh.setOnRefreshListener { reloadPortal() }
        // Falls back to the portal URL when no url argument was given.
        binding.portalWebView.loadUrl(requireArguments().getString(ARG_URL, portalUrl))
    }

    override fun onDestroyView() {
        // No more client callbacks once the view (and so the binding) is gone.
        binding.portalWebView.destroy()
        super.onDestroyView()
    }

    override fun handleInAppPurchaseAction(url: String) {
        Log.w(TAG, "The portal's in-app purchase is not part of this app: $url")
    }

    override fun allowPullRefresh(allow: Boolean) {
        binding.webPortalSwipeRefresh.setEnableRefresh(allow)
    }

    override fun administerMenuItemSelected() {
        portalActivity?.showDownloads()
    }

    override fun openBookmarkCollectionFromPortalSelected() {
        // A tab change clears the back stack and replaces the holder's fragment, so this fragment
        // goes too.
        portalActivity?.selectTab(R.id.portal_bookmarks)
    }

    override fun aboutMenuItemSelected() {
        portalActivity?.showAbout()
    }

    override fun reloadPortal() {
        binding.portalWebView.reload()
    }

    override fun issueOpeningRequest(url: String) {
        IssueViewManager.getInstance().startIssueDownloadAndShowIssueInReaderView(
            url, WeakReference(requireActivity()), NativePortalActivity.ACTION_VIEW
        )
    }

    override fun startActivityRequested(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // no installed app handles this scheme
        }
    }

    override fun navigatePortal(url: String) {
        parentFragmentManager.beginTransaction()
            .replace(R.id.fragment_holder, newInstance(url))
            .addToBackStack(null)
            .commit()
    }

    override fun showPortalErrorView(show: Boolean) {
        binding.webPortalOfflineView.root.isVisible = show
    }

    override fun executeJS(script: String) {
        // Empty scripts are skipped; the script's result is not read, because the callback is
        // null.
        if (script.isNotEmpty()) binding.portalWebView.evaluateJavascript(script, null)
    }

    override fun swipeRefreshDone(siteError: Boolean) {
        // The refresh ends as successful only without a site error, and the offline view follows
        // the same flag.
        binding.webPortalSwipeRefresh.finishRefresh(!siteError)
        showPortalErrorView(siteError)
    }

    companion object {
        private const val TAG = "WebPortalFragment"
        private const val ARG_URL = "url"

        fun newInstance(url: String) = WebPortalFragment().apply { arguments = bundleOf(ARG_URL to url) }
    }
}
