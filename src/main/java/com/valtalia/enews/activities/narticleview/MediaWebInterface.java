package com.valtalia.enews.activities.narticleview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.valtalia.enews.activities.narticleview.mediafullscreen.ArticleViewComponentContainer;

/**
 * The JavaScript object "app" of an article's widget web view. The widget's page tells the app
 * when the reader starts and stops working with it (so the article's scroll view leaves those
 * gestures to the widget) and may ask for its article's media to go full screen or back.
 * JavaScript calls arrive on a background thread; the container is told on the main thread.
 */
public class MediaWebInterface {

    private final ArticleViewComponentContainer container;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MediaWebInterface(ArticleViewComponentContainer container) {
        this.container = container;
    }

    /** The widget is in use (true) or no longer in use (false). */
    @JavascriptInterface
    public void setMediaInOperation(final boolean inOperation) {
        mainHandler.post(() -> container.setMediaInOperation(inOperation));
    }

    /** Shows the media of the article at that index full screen. */
    @JavascriptInterface
    public void requestFullScreen(final int articleIndex) {
        mainHandler.post(() -> container.requestStartingFullScreen(articleIndex));
    }

    /** Takes the media of the article at that index back to its place in the article. */
    @JavascriptInterface
    public void exitFullScreen(final int articleIndex) {
        mainHandler.post(() -> container.requestStoppingFullScreen(articleIndex));
    }
}
