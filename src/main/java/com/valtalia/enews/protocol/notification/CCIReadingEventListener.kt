/*
 * Callback interface whose trackEvent method receives a nullable CCIEventModel; CCIEventManager
 * registers and unregisters it.
 */
package com.valtalia.enews.protocol.notification

import com.valtalia.enews.reading_history.CCIEventModel

interface CCIReadingEventListener {
    fun trackEvent(eventModel: CCIEventModel?)
}
