/*
 * Decides, for each navigation in the portal WebView, whether the WebView loads the URL itself or
 * the app handles it. Callback URLs are sorted by host: the offline host serves issue and access
 * data to the page through CCI.setData and CCI.setAccessData, and the other hosts forward commands
 * to the IWebPortalContainer. When the device is offline, every other URL is swallowed, and a
 * downloaded issue is opened from local storage where possible. Online, URLs are split among issue
 * opening, os-http(s) links, portal navigation, the base portal URL and outside apps. The
 * siteError flag is reset in onPageStarted, can be set by onReceivedError during the load, and is
 * reported to the container from onPageFinished.
 */
package com.valtalia.enewsportal.view.portal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.valtalia.enews.activities.LastIssuePage;
import com.valtalia.enews.authentication.CCIAccessProtocolManager;
import com.valtalia.enews.authentication.CCIRequestCallback;
import com.valtalia.enews.authentication.IAccessDataProvider;
import com.valtalia.enews.cookiemanager.CookieManagerWebViewClient;
import com.valtalia.enews.manager.AnalyticsServiceManager;
import com.valtalia.enews.manager.IssueViewManager;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.IssueDownloadState;
import com.valtalia.enews.protocol.internal.InternalURLHandler;
import com.valtalia.enews.protocol.internal.IssueManager;
import com.valtalia.enews.settings.CCISettingsManager;
import com.valtalia.enews.util.ConnectionUtil;
import com.valtalia.enews.util.UriUtils;
import com.valtalia.enewsportal.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Client class for handling callbacks from the WebView.
 *
 */
public class PortalWebViewClient extends CookieManagerWebViewClient {

    private static final String TAG = "PortalWebViewClient";

    /**
     * Values of the action query parameter on an offline callback URL; CANCEL and DELETE below are
     * the two other accepted actions.
     */
    public static final String ACTION_GET_ACCESS_DATA = "getAccessData";
    public static final String ACTION_GET_DATA = "getData";

    /**
     * Host names of callback URLs, each matched case-insensitively in handleUrl.
     */
    public static final String OFFLINE = "offline";
    public static final String ACTION = "action";
    private static final String ID = "id";
    public static final String POSITION = "position";
    public static final String SHOW_OFFLINE = "show-offline";
    public static final String SHOW_BOOKMARKS = "show-bookmarks";
    public static final String SHOW_INFO = "show-info";
    public static final String CLEAR_HISTORY = "clear-history";
    public static final String GET_HISTORY = "get-history";
    public static final String FORCE_RELOAD = "force-reload";

    /**
     * Held weakly, so get() can return null once the activity is gone; each use calls get()
     * afresh.
     */
    private final WeakReference<Activity> activityWeakReference;
    private static final String CANCEL = "cancel";
    private static final String DELETE = "delete";
    /**
     * True when the current page load started while offline, or an error for the portal host
     * arrived while offline; read in onPageFinished.
     */
    private boolean siteError = false;
    private IWebPortalContainer iWebPortalContainer;
    private UriUtils uriUtils;

    public PortalWebViewClient(IWebPortalContainer iWebPortalContainer, WeakReference<Activity> activityWeakReference,
                               UriUtils uriUtils) {
        super();
        this.iWebPortalContainer = iWebPortalContainer;
        this.activityWeakReference = activityWeakReference;
        this.uriUtils = uriUtils;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Both overloads return the result of handleUrl, where true stops the WebView from loading
        // the URL and false lets it load.
        return handleUrl(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        return handleUrl(view, url);
    }

    /**
     * Shared url handling for both shouldOverrideUrlLoading variants.
     */
    private boolean handleUrl(WebView view, final String url) {

        Log.d(TAG, "event url: " + url);

        // Matched by substring before any other handling, so purchase URLs are never tracked and
        // are always swallowed, even when in-app purchase is disabled.
        if (url.contains("cci-callback://purchase")) {
            if (CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isEnableInAppPurchase()) {
                iWebPortalContainer.handleInAppPurchaseAction(url);
            }
            return true;
        }


        AnalyticsServiceManager.INSTANCE.trackPortalView(url);

        final Uri uri = android.net.Uri.parse(url);

        // Callback hosts are tested before the offline check further down, so every callback still
        // works without a connection.
        if (InternalURLHandler.isCciCallbackUrl(url) && uri.getHost().equalsIgnoreCase(OFFLINE)) {

            final UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
            // Parameters are not registered with the sanitizer, so unregistered ones must be
            // accepted or getValue could not read action and id.
            sanitizer.setAllowUnregisteredParamaters(true);
            sanitizer.parseUrl(url);


            //get portal action
            String portalAction = sanitizer.getValue(ACTION);
            Log.d(TAG, "portal action: " + portalAction);


            if (portalAction != null && portalAction.equals(ACTION_GET_DATA)) {

                //get issues json
                String jsString = IssueManager.getInstance().createIssuesJson();
                Log.i(TAG, "issue json:" + jsString);

                // The setting picks one of two delivery modes: evaluateJavascript with a callback
                // that only logs the result, or a javascript: URL given to loadUrl.
                if (CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().ismCallingJavascriptWithEvalute()) {
                    //call directly javascript function
                    final String javascript = "javascript:CCI.setData(" + jsStringLiteral(jsString) + ")";

                    view.evaluateJavascript(javascript, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (value != null) {
                                Log.d(TAG, "Got response for setData from portal " + value);
                            } else {
                                Log.d(TAG, "Got null response from portal for setData");
                            }
                        }
                    });
                } else {
                    //pass the string to the web portal
                    view.loadUrl("javascript:CCI.setData(" + jsUrlStringLiteral(jsString) + ")");
                }

            } else if (portalAction != null && portalAction.equals(ACTION_GET_ACCESS_DATA)) {
                // With no provider registered, nothing is sent and the page gets no answer.
                IAccessDataProvider accessDataProvider = CCIAccessProtocolManager.INSTANCE.getAccessDataProvider();

                //get access feed
                if (accessDataProvider != null) {
                    accessDataProvider.getAccessDataFeed(new CCIRequestCallback() {

                        @Override
                        public void onResult(boolean result, String text) {
                            JSONObject data = null;
                            // Text that is not valid JSON only logs a warning; data stays null and
                            // nothing is sent to the page.
                            try { data = new JSONObject(text); } catch (Exception e) { Log.w(TAG, "access data is no JSON: " + text); }

                            if (result && data != null) {

                                String jsString = data.toString();
                                //remove masks from string if exists
                                jsString = jsString.replace("\\", "");
                                Log.i(TAG, "access data json:" + jsString);

                                if (CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().ismCallingJavascriptWithEvalute()) {
                                    //call directly javascript function
                                    final String javascript = "javascript:CCI.setAccessData(" + jsStringLiteral(jsString) + ")";
                                    view.evaluateJavascript(javascript, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            if (value != null) {
                                                Log.d(TAG, "Got response for setAccessData from portal " + value);
                                            } else {
                                                Log.d(TAG, "Got null response from portal for setAccessData");
                                            }
                                        }
                                    });
                                } else {
                                    //pass the string to the web portal
                                    view.loadUrl("javascript:CCI.setAccessData(" + jsUrlStringLiteral(jsString) + ")");
                                }
                            }
                        }
                    });
                }
            } else if (portalAction != null && portalAction.equals(DELETE)) {
                // A missing id skips the delete and sends nothing; an empty id returns at once. In
                // both cases the URL is swallowed.
                String id = sanitizer.getValue(ID);
                if (id != null) {
                    if (TextUtils.isEmpty(id))
                        return true;
                    IssueManager.getInstance().delete(id);
                    // The issue list is rebuilt after the delete, so the page gets the list
                    // without the removed issue.
                    String jsString = IssueManager.getInstance().createIssuesJson();
                    Log.i(TAG, "issue json:" + jsString);
                    if (CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().ismCallingJavascriptWithEvalute()) {
                        //call directly javascript function
                        final String javascript = "javascript:CCI.setData(" + jsStringLiteral(jsString) + ")";

                        if (view != null) {
                            view.evaluateJavascript(javascript, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    if (value != null) {
                                        Log.d(TAG, "Got response for setData from portal " + value);
                                    } else {
                                        Log.d(TAG, "Got null response from portal for setData");
                                    }
                                }
                            });
                        }
                    } else {
                        //pass the string to the web portal
                        if (view != null) {
                            view.loadUrl("javascript:CCI.setData(" + jsUrlStringLiteral(jsString) + ")");
                        }
                    }
                }
            } else if (portalAction != null && portalAction.equals(CANCEL)) {
                String id = sanitizer.getValue(ID);
                if (id != null) {
                    if (TextUtils.isEmpty(id))
                        return true;
                    // The download is suspended first, so the JSON sent next carries the issue's
                    // changed download state.
                    IssueManager.getInstance().suspendDownloading(id);
                    String jsString = IssueManager.getInstance().createIssuesJson();
                    Log.i(TAG, "issue json:" + jsString);
                    if (CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().ismCallingJavascriptWithEvalute()) {
                        //call directly javascript function
                        final String javascript = "javascript:CCI.setData(" + jsStringLiteral(jsString) + ")";

                        if (view != null) {
                            view.evaluateJavascript(javascript, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    if (value != null) {
                                        Log.d(TAG, "Got response for setData from portal " + value);
                                    } else {
                                        Log.d(TAG, "Got null response from portal for setData");
                                    }
                                }
                            });
                        }
                    } else {
                        //pass the string to the web portal
                        if (view != null) {
                            view.loadUrl("javascript:CCI.setData(" + jsUrlStringLiteral(jsString) + ")");
                        }
                    }
                }
            }

            //in all cases we do not need more processing internally on that url
            return true;
        } else if (InternalURLHandler.isCciCallbackUrl(url) && uri.getHost().equalsIgnoreCase(POSITION) && CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isPortalPositionEventEnabled()) {

            final UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
            sanitizer.setAllowUnregisteredParamaters(true);
            sanitizer.parseUrl(url);

            // get top value
            String top = sanitizer.getValue("top");
            // enable/disable swipe to refresh
            iWebPortalContainer.allowPullRefresh("true".equalsIgnoreCase(top));
            return true;
        } else if (InternalURLHandler.isCciCallbackUrl(url) && uri.getHost().equalsIgnoreCase(CLEAR_HISTORY)) {
            return true;
        } else if (InternalURLHandler.isCciCallbackUrl(url) && uri.getHost().equalsIgnoreCase(GET_HISTORY)) {
            return true;
        } else if (InternalURLHandler.isCciCallbackUrl(url) && uri.getHost().equalsIgnoreCase(SHOW_OFFLINE)) {

            Log.d(TAG, "show download issue page");
            iWebPortalContainer.administerMenuItemSelected();
            return true;
        } else if (InternalURLHandler.isCciCallbackUrl(url) && uri.getHost().equalsIgnoreCase(SHOW_BOOKMARKS)) {

            Log.d(TAG, "show bookmark archive page");
            iWebPortalContainer.openBookmarkCollectionFromPortalSelected();
            return true;
        } else if (InternalURLHandler.isCciCallbackUrl(url) && uri.getHost().equalsIgnoreCase(SHOW_INFO)) {

            Log.d(TAG, "show info");
            iWebPortalContainer.aboutMenuItemSelected();
            return true;
        } else if (InternalURLHandler.isCciCallbackUrl(url) && uri.getHost().equalsIgnoreCase(FORCE_RELOAD)) {
            Log.d(TAG, "force reload");
            iWebPortalContainer.reloadPortal();
            return true;
        }

        // Every non-callback URL is swallowed while offline: it either opens a downloaded issue or
        // shows the no-internet dialog.
        if (ConnectionUtil.isDeviceOffline(activityWeakReference.get())) {
            if (CCIAccessProtocolManager.INSTANCE.getAccessProtocol() != null) {

                // url without query and fragment
                Uri issueUri = Uri.parse(url);
                String strippedUrl = issueUri.getScheme() + "://" + issueUri.getAuthority() + issueUri.getPath();
                String publicationUrl = InternalURLHandler.cciObjectJsonUrlFromHttpUrl(InternalURLHandler.httpUrlfromEPub(strippedUrl));
                String issueId = InternalURLHandler.issueIdFromIssueUrl(publicationUrl);
                Issue selectedIssue = IssueManager.getInstance().get(issueId);

                // The issue opens only if it is known, fully downloaded and openable; any one
                // failed test shows the dialog instead.
                if (selectedIssue == null || selectedIssue.getDataState().getDownloadState() != IssueDownloadState.DOWNLOADED
                        || !IssueManager.getInstance().isIssueOpenAble(issueId)) {
                    showNoInternetDialog();
                } else {
                    // The reader resumes at the remembered page only when this issue was the last
                    // one opened, else at page 0, and then the issue is remembered as last opened.
                    selectedIssue.setCurrentPage(LastIssuePage.isLastOpenedIssue(issueId)
                            ? LastIssuePage.lastOpenPage() : 0);
                    LastIssuePage.rememberIssue(issueId);
                    IssueViewManager.getInstance().showIssueInReaderView(selectedIssue, activityWeakReference.get(), "com.valtalia.enews.activities.portalview.action.VIEW");
                }

            } else {
                showNoInternetDialog();
            }
            // return true to handle offline issues
            return true;
        } else if (InternalURLHandler.isCciIssueUrl(url)) {
            // return true and send the issue request to listener implementation
            if (iWebPortalContainer != null) {
                // An epub query parameter replaces the issue URL; for epub=e/i the request becomes
                // e/i/content.epub. An empty or missing parameter sends the original URL.
                String epubUrl = uri.getQueryParameter("epub");
                if (TextUtils.isEmpty(epubUrl)) {
                    iWebPortalContainer.issueOpeningRequest(url);
                } else {
                    epubUrl = epubUrl + "/content.epub";
                    iWebPortalContainer.issueOpeningRequest(epubUrl);
                }
            }

            return true;
        } else if (uri.getScheme() != null && uri.getScheme().matches("(?i)^os-https?")) {
            iWebPortalContainer.startActivityRequested(new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceFirst("(?i)^os-http", "http"))));

            return true;
        } else if (uriUtils.isPortalNavigation(uri)) {
            final String lastPathSegment = uri.getLastPathSegment();
            // Login and oauth2callback pages, and a search launched from a search page, load in
            // the WebView. Any other portal URL is swallowed, and is passed to navigatePortal only
            // when the navigator setting is on.
            if (Arrays.asList("oauth2callback", "login").contains(lastPathSegment)) {
                // let oauth callback and login pages load in the WebView
                return false;
            } else if (isNewSearchUrl(url, view.getUrl())) {
                // let a new search load in the WebView
                return false;
            } else {
                if (CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isIsPortalNavigatorEnabled()) {
                    iWebPortalContainer.navigatePortal(url);
                }
                return true;
            }
        } else if (isBaseUrl(url)) {
            return false;
        }
        // All URLs that are not internal can be sent to outside apps
        else if (InternalURLHandler.isExternalUrl(uri)) {
            iWebPortalContainer.startActivityRequested(new Intent(Intent.ACTION_VIEW, uri));

            return true;
        }

        // Reached only after the isExternalUrl test above came out false; the same test is negated
        // here.
        return !InternalURLHandler.isExternalUrl(uri);
    }

    /**
     * Quotes a value as a JavaScript string literal.
     */
    private static String jsStringLiteral(final String value) {
        // JSONObject.quote wraps the value in double quotes and escapes quotes, backslashes and
        // control characters, so {"a":1} becomes "{\"a\":1}".
        return JSONObject.quote(value);
    }

    /**
     * Quotes a value as a JavaScript string literal for use in a javascript: URL,
     * which is percent-decoded before it is run.
     */
    private static String jsUrlStringLiteral(final String value) {
        // Only % is escaped, as %25, so the URL decoding restores it; a value holding 50% reaches
        // the script as 50% and not as a broken escape.
        return jsStringLiteral(value).replace("%", "%25");
    }

    private boolean isBaseUrl(final String url) {
        // One trailing slash is dropped from each side before an exact comparison, so a/ and a
        // count as equal, while a// keeps one slash and differs from a.
        String portalUrl = CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().getPortalUrl();
        portalUrl = portalUrl.endsWith("/") ? portalUrl.substring(0, portalUrl.lastIndexOf("/")) : portalUrl;
        final String correctUrl = url.endsWith("/") ? url.substring(0, url.lastIndexOf("/")) : url;
        return portalUrl.equals(correctUrl);
    }

    private boolean isNewSearchUrl(final String url, final String oldUrl) {
        // True only when both the page now shown and the new URL contain search?searchstring; a
        // null current URL gives false.
        return oldUrl != null && oldUrl.contains("search?searchstring") && url.contains("search?searchstring");
    }

    private void showNoInternetDialog() {
        // The OK listener is empty; pressing the button only dismisses the dialog.
        final AlertDialog alertDialog = new AlertDialog.Builder(activityWeakReference.get())
                .setTitle(R.string.no_internet_title)
                .setPositiveButton(R.string.no_internet_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                    }
                }).create();
        alertDialog.show();
    }

    @Override
    public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
        super.onReceivedError(view, request, error);

        Log.e(TAG, String.format("onReceivedError %d %s %s", error.getErrorCode(), error.getDescription(), request.getUrl()));

        // Only failures while offline whose host is the portal host mark the site as failed and
        // show the error view; other resource errors are just logged.
        if (ConnectionUtil.isDeviceOffline(activityWeakReference.get()) && hasPortalUrlAsHost(request.getUrl())) {
            siteError = true;
            iWebPortalContainer.showPortalErrorView(true);
        }
    }

    /**
     * Check if host of url equals the host set in server config
     *
     * @param url Url to be checked
     * @return True, if host looks the same
     */
    private boolean hasPortalUrlAsHost(final Uri url) {
        final Uri portalUri = Uri.parse(CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().getPortalUrl());
        // Hosts are compared exactly, with case-sensitive equals, not by subdomain.
        return portalUri.getHost().equals(url.getHost());
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        // The SSL decision is left to the superclass; this override only adds a log line.
        super.onReceivedSslError(view, handler, error);

        Log.e(TAG, String.format("onReceivedSslError %s %s", handler.toString(), error.toString()));

    }

    /**
     * Does not call super, so this older error callback is not passed on to the superclass.
     */
    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        // nothing to do
        return;
    }

    @Override
    public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse response) {
        // HTTP status errors are only logged and leave siteError unchanged.
        super.onReceivedHttpError(view, request, response);

        Log.e(TAG, String.format("onReceivedError %d %s %s", response.getStatusCode(), request.getUrl(), response.getReasonPhrase()));
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        Log.d(TAG, "onPageStarted" + url);
        // The flag is reset at the start of each load and set at once if the device is offline,
        // before any error callback of this load can arrive.
        siteError = false;
        if (ConnectionUtil.isDeviceOffline(activityWeakReference.get())) {
            siteError = true;
        }

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        // Purchase callback URLs are left out of tracking, as in handleUrl.
        if (!url.contains("cci-callback://purchase")) {
            AnalyticsServiceManager.INSTANCE.trackPortalView(url);
        }
        super.onPageFinished(view, url);

        // Refresh completion is reported only when the container is a WebPortalFragment still
        // added to its screen.
        if (iWebPortalContainer instanceof WebPortalFragment && ((WebPortalFragment) iWebPortalContainer).isAdded()) {
            iWebPortalContainer.executeJS("");
            // Reports whether this load failed, using siteError as left by onPageStarted and
            // onReceivedError during the load.
            iWebPortalContainer.swipeRefreshDone(siteError);
        }
    }

}
