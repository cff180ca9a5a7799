/*
 * Shows one web page in a WebView: newInstance stores the URL in the fragment's arguments,
 * onCreate reads it back, and onViewCreated sets up the view and loads the page. The WebView
 * reference is kept only from onViewCreated until onDestroyView, which destroys it.
 */
package com.pelbevan.thehindu.android.app.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.pelbevan.thehindu.android.R

/**
 * Argument key under which newInstance stores the URL and onCreate reads it back.
 */
private const val ARG_URL = "url"
private const val ARG_PARAM2 = "param2"

/**
 * A web page as a tab of the home page (the quiz): loads the url it was made with; links stay
 * inside the tab.
 */
class WebViewFragment : Fragment() {

    private var url: String? = null
    private var param2: String? = null
    /**
     * Held so that onDestroyView can destroy the view; it is null outside the view's lifetime.
     */
    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            url = it.getString(ARG_URL)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val progressBar: ProgressBar = view.findViewById(R.id.progress_bar)
        val page: WebView = view.findViewById(R.id.webView)
        webView = page
        page.settings.javaScriptEnabled = true
        page.settings.domStorageEnabled = true
        // Together with the next line, this lays the page out at the width its own viewport asks
        // for, then zooms out to fit the screen.
        page.settings.loadWithOverviewMode = true
        page.settings.useWideViewPort = true
        page.webViewClient = object : WebViewClient() {
            // Loading each followed link into this same WebView and returning true keeps
            // navigation inside the tab instead of handing the URL to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                progressBar.visibility = View.GONE
            }
        }
        // Only a non-empty URL is loaded; a null or empty URL leaves the page blank.
        url?.takeIf { it.isNotEmpty() }?.let { page.loadUrl(it) }
    }

    override fun onDestroyView() {
        // destroy() frees the WebView's resources, and clearing the field afterwards stops later
        // code from reaching a destroyed view.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(url: String, param2: String) =
            WebViewFragment().apply {
                // Arguments survive re-creation of the fragment, so onCreate can read the URL from
                // them again.
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
