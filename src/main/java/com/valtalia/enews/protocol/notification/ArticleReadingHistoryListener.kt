/*
 * Callback interface whose articleViewed method receives a nullable CCIArticleEvent.
 */
package com.valtalia.enews.protocol.notification

import com.valtalia.enews.reading_history.CCIArticleEvent

interface ArticleReadingHistoryListener {
    fun articleViewed(articleReadingHistoryModel: CCIArticleEvent?)
}
