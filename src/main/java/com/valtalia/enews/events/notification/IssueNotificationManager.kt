/*
 * Exposes the CCIIssueNotificationManager interface as a singleton object that forwards each
 * register and unRegister call, with its listener unchanged, to the matching add or remove method
 * on Notifier. Six listener kinds are covered: download requested, download started, page
 * downloaded, article downloaded, download failed and download completed, each with one register
 * and one unRegister method. The object keeps no state of its own, so whatever holds the listeners
 * and decides when they are called lives in Notifier.
 */
package com.valtalia.enews.events.notification

import com.valtalia.enews.events.api.CCIIssueNotificationManager

@SuppressWarnings("unused")
object IssueNotificationManager : CCIIssueNotificationManager {

    override fun registerIssueDownloadloadRequestedListener(downloadRequestedListener: DownloadRequestedListener) {
        Notifier.addDownloadRequestedListener(downloadRequestedListener);
    }

    /**
     * Removal hands the given object as is to Notifier, so callers should keep the reference they
     * registered.
     */
    override fun unRegisterIssueDownloadloadRequestedListener(downloadRequestedListener: DownloadRequestedListener) {
        Notifier.removeDownloadRequestedListener(downloadRequestedListener);
    }

    override fun registerDownloadStartedListener(downloadStartedListener: DownloadStartedListener) {
        Notifier.addDownloadStartedListener(downloadStartedListener);
    }

    override fun unRegisterDownloadStartedListener(downloadStartedListener: DownloadStartedListener) {
        Notifier.removeDownloadStartedListener(downloadStartedListener);
    }

    /**
     * These method names are fixed by the interface being overridden, so renaming one means
     * changing the interface as well.
     */
    override fun registerPageDownloadListener(pageDownloadedListener: PageDownloadedListener) {
        Notifier.addPageDownloadedListener(pageDownloadedListener);
    }

    override fun unRegisterPageDownloadListener(pageDownloadedListener: PageDownloadedListener) {
        Notifier.removePageDownloadedListener(pageDownloadedListener);
    }

    override fun registerArticleDownloadListener(articleDownloadedListener: ArticleDownloadedListener) {
        Notifier.addArticleDownloadedListener(articleDownloadedListener);
    }

    override fun unRegisterArticleDownloadListener(articleDownloadedListener: ArticleDownloadedListener) {
        Notifier.removeArticleDownloadedListener(articleDownloadedListener);
    }

    override fun registerDownloadFailedListener(downloadFailedListener: DownloadFailedListener) {
        Notifier.addDownloadFailedListener(downloadFailedListener);
    }

    override fun unRegisterDownloadFailedListener(downloadFailedListener: DownloadFailedListener) {
        Notifier.removeDownloadFailedListener(downloadFailedListener);
    }

    override fun registerDownloadCompletedListener(downloadCompletedListener: DownloadCompletedListener) {
        Notifier.addDownloadCompletedListener(downloadCompletedListener);
    }

    override fun unRegisterDownloadCompletedListener(downloadCompletedListener: DownloadCompletedListener) {
        Notifier.removeDownloadCompletedListener(downloadCompletedListener);
    }
}
