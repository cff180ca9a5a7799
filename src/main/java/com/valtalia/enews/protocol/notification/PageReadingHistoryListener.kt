/*
 * Callback interface whose pageViewed method receives a nullable CCIPageEvent.
 */
package com.valtalia.enews.protocol.notification

import com.valtalia.enews.reading_history.CCIPageEvent

interface PageReadingHistoryListener {
    fun pageViewed(pageReadingHistoryModel: CCIPageEvent?)
}
