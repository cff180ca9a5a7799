package com.valtalia.enews.protocol.notification

import com.valtalia.enews.api.CCIIssueNotificationManager

/**
 * Holds no listener state of its own. Every method forwards its argument unchanged, including
 * null, to the matching Notifier add or remove call. The listener lists therefore live in
 * Notifier, and registering through this object or through Notifier directly reaches the same
 * place.
 */
enum class IssueNotificationManager : CCIIssueNotificationManager {
    /**
     * A single enum constant gives one JVM-wide instance per class loader, created when the class
     * initializes.
     */
    INSTANCE;


    /**
     * Method used to Register the listener that is responsible when an article of an issue has been downloaded.
     */
    override fun registerArticleDownloadListener(articleDownloadedListener: ArticleDownloadedListener?) {
        // Registration and removal are separate calls. A listener stays registered until the
        // matching unRegister method is called, as the un-register notes below warn.
        Notifier.addArticleDownloadedListener(articleDownloadedListener)
    }


    /**
     * Method used to register the listener thar is responsible when an issue has been downloaded.
     */
    override fun registerDownloadCompletedListener(downloadCompletedListener: DownloadCompletedListener?) {
        Notifier.addDownloadCompletedListener(downloadCompletedListener)
    }


    /**
     * Method used to register the listener that is responsible when an issue download has failed.
     */
    override fun registerDownloadFailedListener(downloadFailedListener: DownloadFailedListener?) {
        Notifier.addDownloadFailedListener(downloadFailedListener)
    }


    /**
     * Method used to Register the listener that is responsible when the download of an issue starts.
     */
    override fun registerDownloadStartedListener(downloadStartedListener: DownloadStartedListener?) {
        Notifier.addDownloadStartedListener(downloadStartedListener)
    }


    /**
     * Method used to register the listener that is informed when an download of an issue has been requested.
     */
    override fun registerIssueDownloadloadRequestedListener(downloadRequestedListener: DownloadRequestedListener?) {
        // The public request-listener name maps onto Notifier.addDownloadRequestedListener. These
        // listeners receive the requested object JSON URL rather than an Issue.
        Notifier.addDownloadRequestedListener(downloadRequestedListener)
    }


    /**
     * Method used to Register the listener that is responsible when an issue page has been downloaded.
     */
    override fun registerPageDownloadListener(pageDownloadedListener: PageDownloadedListener?) {
        Notifier.addPageDownloadedListener(pageDownloadedListener)
    }


    /**
     * Method used to Un-Register the listener that is responsible when an article of an issue has been downloaded.
     * The listener should be removed before setting it to null.
     * If remove the listener was not called before set it on a listener variable to null there could be memory leaks if the listener
     * was non static.
     */
    override fun unRegisterArticleDownloadListener(articleDownloadedListener: ArticleDownloadedListener?) {
        // Pass the same listener instance that was registered; only the removal call takes it out
        // of Notifier.
        Notifier.removeArticleDownloadedListener(articleDownloadedListener)
    }


    /**
     * Method used to un-register the listener that is responsible when an issue has been downloaded .
     * The listener should be removed before setting it to null.
     * If remove the listener was not called before set it on a listener variable to null there could be memory leaks if the listener
     * was non static.
     */
    override fun unRegisterDownloadCompletedListener(downloadCompletedListener: DownloadCompletedListener?) {
        Notifier.removeDownloadCompletedListener(downloadCompletedListener)
    }


    /**
     * Method used to un-register the listener that is responsible when an issue download has failed.
     * The listener should be removed before setting it to null.
     * If remove the listener was not called before set it on a listener variable to null there could be memory leaks if the listener
     * was non static.
     */
    override fun unRegisterDownloadFailedListener(downloadFailedListener: DownloadFailedListener?) {
        Notifier.removeDownloadFailedListener(downloadFailedListener)
    }


    /**
     * Method used to un-register the listener that is responsible when the download of an issue starts.
     * The listener should be removed before setting it to null.
     * If remove the listener was not called before set it on a listener variable to null there could be memory leaks if the listener
     * was non static.
     */
    override fun unRegisterDownloadStartedListener(downloadStartedListener: DownloadStartedListener?) {
        Notifier.removeDownloadStartedListener(downloadStartedListener)
    }


    /**
     * Method used to un-register the listener that is informed when an download of an issue has been requested.
     * The listener should be removed before setting it to null.
     * If remove the listener was not called before set it on a listener variable to null there could be memory leaks if the listener
     * was non static.
     */
    override fun unRegisterIssueDownloadloadRequestedListener(downloadRequestedListener: DownloadRequestedListener?) {
        Notifier.removeDownloadRequestedListener(downloadRequestedListener)
    }


    /**
     * Method used to un-register the listener that is responsible when an issue page has been downloaded.
     * The listener should be removed before setting it to null.
     * If remove the listener was not called before set it on a listener variable to null there could be memory leaks if the listener
     * was non static.
     */
    override fun unRegisterPageDownloadListener(pageDownloadedListener: PageDownloadedListener?) {
        Notifier.removePageDownloadedListener(pageDownloadedListener)
    }

}
