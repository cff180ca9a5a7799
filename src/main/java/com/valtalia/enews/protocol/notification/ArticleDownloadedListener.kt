package com.valtalia.enews.protocol.notification

/**
 * Interface used to define the listener that is responsible when an article download is completed
 */
interface ArticleDownloadedListener {
    /**
     * Method called when an article of an issue has been downloaded
     * @param issueId - The issue id
     * @param articleIndex - The index of the article downloaded
     */
    fun articleDownloaded(issueId: String?, articleIndex: Int)
}
