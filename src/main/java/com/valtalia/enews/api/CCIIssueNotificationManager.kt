package com.valtalia.enews.api

import com.valtalia.enews.protocol.notification.ArticleDownloadedListener
import com.valtalia.enews.protocol.notification.DownloadCompletedListener
import com.valtalia.enews.protocol.notification.DownloadFailedListener
import com.valtalia.enews.protocol.notification.DownloadRequestedListener
import com.valtalia.enews.protocol.notification.DownloadStartedListener
import com.valtalia.enews.protocol.notification.PageDownloadedListener

/**
 * Contract for subscribing to issue download notifications. Each listener type has a matching
 * register and un-register pair, and callers should un-register with the same instance they
 * registered. All parameters are nullable, so the interface itself does not rule out a null
 * listener. The request pair keeps the exact names registerIssueDownloadloadRequestedListener and
 * unRegisterIssueDownloadloadRequestedListener. Every implementation must override those names, so
 * renaming them changes the contract for all implementers and callers.
 */
interface CCIIssueNotificationManager {

    /**
     * Method used to Register the listener that is informed when the download of an issue starts
     */
    fun registerDownloadStartedListener(downloadStartedListener: DownloadStartedListener?)


    /**
     * Method used to un-register the listener that is informed when the download of an issue starts
     */
    fun unRegisterDownloadStartedListener(downloadStartedListener: DownloadStartedListener?)


    /**
     * Method used to register the listener that is informed when an download of an issue has been requested
     */
    fun registerIssueDownloadloadRequestedListener(downloadRequestedListener: DownloadRequestedListener?)

    /**
     * Method used to un-register the listener that is informed when an download of an issue has been requested
     */
    fun unRegisterIssueDownloadloadRequestedListener(downloadRequestedListener: DownloadRequestedListener?)


    /**
     * Method used to register the listener thar is responsible when an issue has been downloaded
     */
    fun registerDownloadCompletedListener(downloadCompletedListener: DownloadCompletedListener?)

    /**
     * Method used to un-register the listener that is responsible when an issue has been downloaded
     */
    fun unRegisterDownloadCompletedListener(downloadCompletedListener: DownloadCompletedListener?)


    /**
     *  Method used to register the listener that is responsible when an issue download has failed
     */
    fun registerDownloadFailedListener(downloadFailedListener: DownloadFailedListener?)


    /**
     *  Method used to un-register the listener that is responsible when an issue download has failed
     */
    fun unRegisterDownloadFailedListener(downloadFailedListener: DownloadFailedListener?)


    /**
     * Method used to Register the listener that is responsible when an issue page has been downloaded
     */
    fun registerPageDownloadListener(pageDownloadedListener: PageDownloadedListener?)

    /**
     * Method used to un-register the listener that is responsible when an issue page has been downloaded
     */
    fun unRegisterPageDownloadListener(pageDownloadedListener: PageDownloadedListener?)


    /**
     * Method used to Register the listener that is responsible when an article page has been downloaded
     */
    fun registerArticleDownloadListener(articleDownloadedListener: ArticleDownloadedListener?)


    /**
     * Method used to Un-Register the listener that is responsible when an article page has been downloaded
     */
    fun unRegisterArticleDownloadListener(articleDownloadedListener: ArticleDownloadedListener?)

}
