/*
 * Holds a process-wide list of LibServiceHandler analytics services plus one separate
 * main-activity handler, lets callers look services up by type, and sets them all up in
 * initialize. Handlers should be added before initialize runs, because only the handlers present
 * at that moment get setupService and are passed to AnalyticsService.
 */
package com.valtalia.enews.external

import android.content.Context
import android.util.Log
import com.valtalia.enews.external.serviceapi.LibServiceHandler
import com.valtalia.enews.util.AnalyticsService

@SuppressWarnings("unused")
object ExternalLibServiceHandler {

    init {
        Log.d(ExternalLibServiceHandler::class.java.name, "ExternalLibServiceHandler instance created...");
    }

    /** External/Third parties services (analytics)  */
    private val mLibServiceHandlers: ArrayList<LibServiceHandler> = arrayListOf<LibServiceHandler>()
    /**
     * A single slot that each addServiceForMainActivity call replaces; passing null clears it, so
     * initialize then skips it.
     */
    private var mainActivityServiceHandler: LibServiceHandler? = null

    fun addService(pLibServiceHandler: LibServiceHandler) {
        mLibServiceHandlers.add(pLibServiceHandler)
    }

    fun addServiceForMainActivity(libServiceHandler: LibServiceHandler?) {
        mainActivityServiceHandler = libServiceHandler;
    }

    /**
     * Returns the first registered handler, in insertion order, whose class is the given type or a
     * subtype, or null if none matches.
     */
    fun <T> getLibServiceOfType(typeClass: Class<out T>): T? {
        mLibServiceHandlers.forEach { handler ->
            if(typeClass.isAssignableFrom(handler.javaClass)) {
                return typeClass.cast(handler)
            }
        }
        return null;
    }

    fun <T> getLibServiceListOfType(typeClass: Class<out T>): ArrayList<T> {
        val results = arrayListOf<T>();
        mLibServiceHandlers.forEach { handler ->
            if(typeClass.isAssignableFrom(handler.javaClass)) {
                results.add(typeClass.cast(handler))
            }
        }
        return results;
    }

    fun initialize(pContext: Context) {
        mainActivityServiceHandler?.apply {
            setupService(pContext.applicationContext)
            AnalyticsService.setMainActivityService(mainActivityServiceHandler)
        }



        // Each list handler gets the context as passed, unlike the main handler, which gets the
        // application context, and calling initialize twice sets every handler up again.
        mLibServiceHandlers.forEach { handler ->
            handler.setupService(pContext)
            AnalyticsService.setAnalytics(handler) }
    }


}
