package com.valtalia.enews.activities.pageview.digital.span;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * A chrome client that plays a page's video full screen: the video view the page hands over is
 * put on top of the video root, the page's own layout is hidden meanwhile, and the
 * ToggledFullscreenCallback hears of both changes (so the screen can hide its bars and lock the
 * orientation).
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoRoot;
    private final View loadingView;
    private final DigitalWebView webView;

    private View videoView;
    private CustomViewCallback videoViewCallback;
    private int nonVideoLayoutVisibility;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    /**
     * @param nonVideoLayout the page's layout, hidden while the video is full screen
     * @param videoRoot      the view group the full-screen video is added to (on top)
     * @param loadingView    shown while a video loads; may be null
     * @param webView        the page's web view
     */
    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoRoot, View loadingView, DigitalWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoRoot = videoRoot;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (videoView != null || videoRoot == null) {
            // One video at a time; without a root there is nowhere to show it.
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoViewCallback = callback;
        videoRoot.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (nonVideoLayout != null) {
            nonVideoLayoutVisibility = nonVideoLayout.getVisibility();
            nonVideoLayout.setVisibility(View.INVISIBLE);
        }
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (videoView == null) {
            return;
        }
        videoRoot.removeView(videoView);
        videoView = null;
        if (nonVideoLayout != null) {
            nonVideoLayout.setVisibility(nonVideoLayoutVisibility);
        }
        if (videoViewCallback != null) {
            videoViewCallback.onCustomViewHidden();
            videoViewCallback = null;
        }
        if (webView != null) {
            webView.requestFocus();
        }
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    /**
     * The web view places this view itself, so the loading view is offered only while it has no
     * parent.
     */
    @Override
    public View getVideoLoadingProgressView() {
        if (loadingView != null && loadingView.getParent() == null) {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        return super.getVideoLoadingProgressView();
    }
}
