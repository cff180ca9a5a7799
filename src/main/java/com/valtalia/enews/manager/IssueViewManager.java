package com.valtalia.enews.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valtalia.enews.activities.narticleview.NewArticlePageActivity_;
import com.valtalia.enews.api.CCIIssueViewManager;
import com.valtalia.enews.authentication.CCIAccessProtocolManager;
import com.valtalia.enews.authentication.IHeaderProvider;
import com.valtalia.enews.events.CCIeNewsErrorInformation;
import com.valtalia.enews.exception.ContentNotFoundException;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.Page;
import com.valtalia.enews.protocol.internal.InternalURLHandler;
import com.valtalia.enews.protocol.internal.IssueDownloadCallback;
import com.valtalia.enews.protocol.internal.IssueManager;
import com.valtalia.enews.reader.ICloseableUI;
import com.valtalia.enews.reader.ReaderActivity;
import com.valtalia.lib.enews.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;

/**
 * Opens issues in the reader: the page view and article list of {@link ReaderActivity}, or one
 * article in the article page view. The download variants first download the issue through
 * IssueManager (or find it on the device) and open it as soon as its first page can be shown.
 * Opening an issue closes the reader screens that are open, so only one reader is on the stack.
 * <p>
 * Java, so that Kotlin callers can hand over nullable URLs (a bookmark's issue URL).
 */
public class IssueViewManager implements CCIIssueViewManager {
    private static final String TAG = "IssueViewManager";
    static final String VIEW_MODE_PAGE = "PAGE";
    static final String VIEW_MODE_ARTICLE = "ARTICLE";

    private static IssueViewManager instance;

    public static synchronized IssueViewManager getInstance() {
        if (instance == null) {
            instance = new IssueViewManager();
        }
        return instance;
    }

    private IssueViewManager() {
    }

    @Override
    public void closeReaderView(Context context) {
        // Synchronous, so the screens are finishing before a new reader is started.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(ICloseableUI.ACTION_FINISH));
    }

    /** @deprecated use {@link #startIssueDownloadAndShowIssueInReaderView(String, WeakReference, String)} */
    @Deprecated
    @Override
    public void startIssueDownloadAndOpenIssue(String pIssueUrl, WeakReference<Activity> pActivityWeakReference,
            String pActivityActionStringHomeButton) {
        startIssueDownloadAndShowIssueInReaderView(pIssueUrl, pActivityWeakReference, pActivityActionStringHomeButton);
    }

    @Override
    public void startIssueDownloadAndShowIssueInReaderView(String pIssueUrl, WeakReference<Activity> pActivityWeakReference,
            final String pActivityActionStringHomeButton) {
        downloadThenShow(pIssueUrl, pActivityWeakReference, new Shower() {
            @Override
            public void show(Issue issue, Activity activity) {
                showIssueInReaderView(issue, activity, pActivityActionStringHomeButton);
            }
        });
    }

    @Override
    public void startIssueDownloadAndShowPageInReaderView(String pIssueUrl, WeakReference<Activity> pActivityWeakReference,
            final String pActivityActionStringHomeButton, final String pPageId) {
        downloadThenShow(pIssueUrl, pActivityWeakReference, new Shower() {
            @Override
            public void show(Issue issue, Activity activity) {
                Page page = issue.getPageById(pPageId);
                if (page != null) {
                    issue.setCurrentPage(page);
                }
                showIssueInPageViewMode(issue, activity, pActivityActionStringHomeButton);
            }
        });
    }

    @Override
    public void startIssueDownloadAndShowArticleInReaderView(String pIssueUrl, WeakReference<Activity> pActivityWeakReference,
            final String pActivityActionStringHomeButton, final String pArticleId) {
        downloadThenShow(pIssueUrl, pActivityWeakReference, new Shower() {
            @Override
            public void show(Issue issue, Activity activity) {
                try {
                    showArticleInReader(pArticleId, issue, activity, pActivityActionStringHomeButton);
                } catch (ContentNotFoundException e) {
                    Log.e(TAG, "No article " + pArticleId + " in " + issue.getId(), e);
                    Toast.makeText(activity, R.string.article_not_found_in_issue, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void startIssueDownloadAndShowIssueInReaderView(String pIssueUrl, WeakReference<Activity> pActivityWeakReference,
            final String pActivityActionStringHomeButton, final ViewMode pViewMode) {
        downloadThenShow(pIssueUrl, pActivityWeakReference, new Shower() {
            @Override
            public void show(Issue issue, Activity activity) {
                if (pViewMode == ViewMode.ARTICLE) {
                    showIssueInArticleViewMode(issue, activity, pActivityActionStringHomeButton);
                } else {
                    showIssueInPageViewMode(issue, activity, pActivityActionStringHomeButton);
                }
            }
        });
    }

    private interface Shower {
        void show(Issue issue, Activity activity);
    }

    /**
     * Starts (or joins) the download of the issue at pIssueUrl (its base, ePub or manifest URL)
     * and shows it once it can be opened, on the UI thread of the activity, if that is still
     * there. A failed download is told with a toast.
     */
    private void downloadThenShow(String pIssueUrl, final WeakReference<? extends Activity> activityReference,
            final Shower shower) {
        if (pIssueUrl == null) {
            // Nothing to download from (e.g. a bookmark saved without its issue's URL).
            Activity activity = activityReference.get();
            if (activity != null) {
                Toast.makeText(activity, R.string.issue_download_failed, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        String manifestUrl = InternalURLHandler.cciObjectJsonUrlFromHttpUrl(InternalURLHandler.httpUrlfromEPub(pIssueUrl));
        IHeaderProvider headerProvider = CCIAccessProtocolManager.INSTANCE.getHeaderProvider();
        Map<String, String> headers = headerProvider != null ? headerProvider.refreshHeaders(manifestUrl)
                : Collections.<String, String>emptyMap();
        IssueManager.getInstance().startBackgroundDownload(manifestUrl, 0, headers, new IssueDownloadCallback() {
            private boolean shown;

            @Override
            public void downloadStarted(String issueId) {
            }

            @Override
            public void openIssue(final Issue issue) {
                onActivity(new Shower() {
                    @Override
                    public void show(Issue ignored, Activity activity) {
                        // IssueManager may report the issue openable again after a resume.
                        if (!shown) {
                            shown = true;
                            shower.show(issue, activity);
                        }
                    }
                });
            }

            @Override
            public void downloadCompleted(Issue issue) {
            }

            @Override
            public void issueDownloadProgress(String pIssueId, double pDownloadedPercent) {
            }

            @Override
            public void downloadFailed(String issueId, CCIeNewsErrorInformation errorInformation) {
                Log.w(TAG, "Download of " + issueId + " failed: " + errorInformation);
                onActivity(new Shower() {
                    @Override
                    public void show(Issue ignored, Activity activity) {
                        Toast.makeText(activity, R.string.issue_download_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            private void onActivity(final Shower action) {
                final Activity activity = activityReference.get();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            action.show(null, activity);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void showIssueInReaderView(Issue pIssue, Activity pActivity, String pActivityActionStringForHomeButton) {
        startReader(pIssue, pActivity, pActivityActionStringForHomeButton, VIEW_MODE_PAGE);
    }

    /** @deprecated use {@link #showIssueInReaderView(Issue, Activity, String)} */
    @Deprecated
    @Override
    public void openIssue(Issue pIssue, Activity pActivity, String pActivityActionStringForHomeButton, boolean pNew) {
        showIssueInReaderView(pIssue, pActivity, pActivityActionStringForHomeButton);
    }

    /** @deprecated use {@link #showIssueInPageViewMode(Issue, Activity, String)} */
    @Deprecated
    @Override
    public void openIssueInPageViewMode(Issue pIssue, Activity pActivity, String pActivityActionStringForHomeButton, boolean pNew) {
        showIssueInPageViewMode(pIssue, pActivity, pActivityActionStringForHomeButton);
    }

    @Override
    public void showIssueInPageViewMode(Issue pIssue, Activity pActivity, String pActivityActionStringForHomeButton) {
        startReader(pIssue, pActivity, pActivityActionStringForHomeButton, VIEW_MODE_PAGE);
    }

    /** @deprecated use {@link #showIssueInArticleViewMode(Issue, Activity, String)} */
    @Deprecated
    @Override
    public void openIssueInArticleViewMode(Issue pIssue, Activity pActivity, String pActivityActionStringForHomeButton, boolean pNew) {
        showIssueInArticleViewMode(pIssue, pActivity, pActivityActionStringForHomeButton);
    }

    @Override
    public void showIssueInArticleViewMode(Issue pIssue, Activity pActivity, String pActivityActionStringForHomeButton) {
        startReader(pIssue, pActivity, pActivityActionStringForHomeButton, VIEW_MODE_ARTICLE);
    }

    /** @deprecated use {@link #showArticleInReader(String, Issue, Activity, String)} */
    @Deprecated
    @Override
    public void showArticle(String pArticleId, Issue pIssue, Activity pActivity, String pActivityActionStringForHomeButton) {
        showArticleInReader(pArticleId, pIssue, pActivity, pActivityActionStringForHomeButton);
    }

    /**
     * Makes the article the issue's current one (ContentNotFoundException when the issue has no
     * such article), selects it for the article view and opens the article page view on it.
     */
    @Override
    public void showArticleInReader(String pArticleId, Issue pIssue, Activity pActivity, String pActivityActionStringForHomeButton) {
        pIssue.setCurrentArticle(pArticleId);
        CCIArticleManager.INSTANCE.initWithIssue(pIssue,
                pIssue.getCCIArticleJsonModel().getGroupPosByArticleId(pArticleId),
                pIssue.getCCIArticleJsonModel().getArticlePosInGroup(pArticleId));
        closeReaderView(pActivity);
        NewArticlePageActivity_.intent(pActivity)
                .issueId(pIssue.getId())
                .parentActivity(pActivityActionStringForHomeButton)
                .start();
    }

    private void startReader(Issue issue, Activity activity, String parentActivity, String readerViewMode) {
        // A tap on an article on a page selects it through the article manager, which needs the issue.
        CCIArticleManager.INSTANCE.initWithIssue(issue, CCIArticleManager.INSTANCE.getSelectedGroupPos(),
                CCIArticleManager.INSTANCE.getSelectedArticleIndex());
        closeReaderView(activity);
        Intent intent = new Intent(activity, ReaderActivity.class);
        intent.putExtra(ReaderActivity.ISSUE_ID_EXTRA, issue.getId());
        intent.putExtra(ReaderActivity.PARENT_ACTIVITY_EXTRA, parentActivity);
        intent.putExtra(ReaderActivity.READER_VIEW_MODE_EXTRA, readerViewMode);
        activity.startActivity(intent);
    }
}
