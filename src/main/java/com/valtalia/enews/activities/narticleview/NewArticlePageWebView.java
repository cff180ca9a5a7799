package com.valtalia.enews.activities.narticleview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of an article page (its body, or an image caption). It keeps the client it was
 * given, so the pager can tell the article's client when its article becomes the one shown.
 */
public class NewArticlePageWebView extends WebView {

    private WebViewClient client;

    public NewArticlePageWebView(Context context) {
        super(context);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        this.client = client;
    }

    /**
     * Reports the article view to the analytics service once the page has loaded; a web view
     * without an article client reports nothing.
     */
    public void notifyAnalyticsServiceForSelectedArticleView() {
        if (client instanceof NewArticlePageWebClient) {
            ((NewArticlePageWebClient) client).notifyAnalyticsServiceForSelectedArticleView();
        }
    }
}
