package com.valtalia.enewsportal.utils

/**
 * Used as wrapper for data that is exposed via a LiveData that represents an event.
 */
class Event<out T>(private val content: T) {

    private var hasBeenHandled: Boolean = false
    var contextListWhereEventAlreadyHandled = mutableListOf<String>()

    // Returns the content once per context, null if that context already handled it
    fun getContentIfNotHandled(contextStr: String): T? {
        // Returns null only when this exact context string has read the content before; any other
        // context still gets the content once.
        return if (hasBeenHandled && contextListWhereEventAlreadyHandled.isNotEmpty() && contextListWhereEventAlreadyHandled.contains(contextStr)) null
        else {
            hasBeenHandled = true
            contextListWhereEventAlreadyHandled.add(contextStr)
            content
        }
    }

    // Allows repeated reads of contents
    // of a viewEvent regardless of its handled status
    fun peekContent(): T = content

    /**
     * Per-context check that looks only at the context list, not at the shared hasBeenHandled
     * flag.
     */
    fun hasBeenHandled(contextTag: String): Boolean {
        return contextListWhereEventAlreadyHandled.isNotEmpty() && contextListWhereEventAlreadyHandled.contains(
            contextTag
        )
    }
}
