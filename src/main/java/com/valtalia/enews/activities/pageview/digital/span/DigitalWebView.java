package com.valtalia.enews.activities.pageview.digital.span;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import androidx.annotation.Nullable;

/**
 * The web view of a digital page. It tells its Listener when the page scrolls and when newly
 * loaded content has been drawn.
 */
public class DigitalWebView extends WebView {

    public interface Listener {
        void pageScrolled(int newX, int newY, int oldX, int oldY);

        /**
         * The content of a load is on screen (the scroll position may have been reset).
         */
        void pageRefreshed();
    }

    private Listener listener;
    private long visualStateRequest = 0;

    public DigitalWebView(Context context) {
        super(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.pageScrolled(l, t, oldl, oldt);
        }
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        notifyWhenDrawn();
    }

    @Override
    public void loadDataWithBaseURL(@Nullable String baseUrl, String data, @Nullable String mimeType, @Nullable String encoding, @Nullable String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        notifyWhenDrawn();
    }

    @Override
    public void reload() {
        super.reload();
        notifyWhenDrawn();
    }

    /**
     * Only the latest load reports; before API 23 the report follows the load on the next frame.
     */
    private void notifyWhenDrawn() {
        final long request = ++visualStateRequest;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            postVisualStateCallback(request, new VisualStateCallback() {
                @Override
                public void onComplete(long requestId) {
                    firePageRefreshed(requestId);
                }
            });
        } else {
            postOnAnimation(() -> firePageRefreshed(request));
        }
    }

    private void firePageRefreshed(long requestId) {
        if (requestId == visualStateRequest && listener != null) {
            listener.pageRefreshed();
        }
    }
}
