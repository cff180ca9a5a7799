package com.valtalia.enews.api

import com.valtalia.enews.protocol.notification.CCIReadingEventListener

/**
 * Entry point for adding and removing the listener that receives reading history events.
 */
interface CCIEventManager {

    /**
     * Method used to register the reading history events listener
     */
    fun registerReadingEventListener(cciReadingEventListener: CCIReadingEventListener?)


    /**
     * Method used to un-register the reading history events listener
     */
    fun unRegisterReadingEventListener(cciReadingEventListener: CCIReadingEventListener?)

}
