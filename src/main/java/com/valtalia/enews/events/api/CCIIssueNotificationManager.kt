package com.valtalia.enews.events.api

import com.valtalia.enews.events.notification.ArticleDownloadedListener
import com.valtalia.enews.events.notification.DownloadCompletedListener
import com.valtalia.enews.events.notification.DownloadFailedListener
import com.valtalia.enews.events.notification.DownloadRequestedListener
import com.valtalia.enews.events.notification.DownloadStartedListener
import com.valtalia.enews.events.notification.PageDownloadedListener

/**
 * Contract for subscribing to issue download notifications: one register and un-register pair per
 * listener type. Un-register with the same instance that was registered. The request pair keeps
 * the names registerIssueDownloadloadRequestedListener and
 * unRegisterIssueDownloadloadRequestedListener that the implementation overrides.
 */
interface CCIIssueNotificationManager {

    fun registerDownloadStartedListener(downloadStartedListener: DownloadStartedListener)

    fun unRegisterDownloadStartedListener(downloadStartedListener: DownloadStartedListener)

    fun registerIssueDownloadloadRequestedListener(downloadRequestedListener: DownloadRequestedListener)

    fun unRegisterIssueDownloadloadRequestedListener(downloadRequestedListener: DownloadRequestedListener)

    fun registerDownloadCompletedListener(downloadCompletedListener: DownloadCompletedListener)

    fun unRegisterDownloadCompletedListener(downloadCompletedListener: DownloadCompletedListener)

    fun registerDownloadFailedListener(downloadFailedListener: DownloadFailedListener)

    fun unRegisterDownloadFailedListener(downloadFailedListener: DownloadFailedListener)

    fun registerPageDownloadListener(pageDownloadedListener: PageDownloadedListener)

    fun unRegisterPageDownloadListener(pageDownloadedListener: PageDownloadedListener)

    fun registerArticleDownloadListener(articleDownloadedListener: ArticleDownloadedListener)

    fun unRegisterArticleDownloadListener(articleDownloadedListener: ArticleDownloadedListener)
}
