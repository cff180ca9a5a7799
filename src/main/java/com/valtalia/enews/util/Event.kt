package com.valtalia.enews.util

/**
 * Wraps content that represents an event, tracking the contexts in which it was handled.
 */
open class Event<out T>(private val content: T) {

    private var hasBeenHandled = false

    var contextListWhereEventAlreadyHandled : MutableList<String> = ArrayList()

    /**
     * Returns the content unless it was already handled for the given context.
     */
    fun getContentIfNotHandled(contextStr:String): T? {
        // hasBeenHandled alone never withholds content. Only a context already in the list gets
        // null; any new context receives the content and is recorded.
        return if (hasBeenHandled && contextListWhereEventAlreadyHandled.isNotEmpty() && contextListWhereEventAlreadyHandled.contains(contextStr)) {
            null
        } else {
            hasBeenHandled = true
            contextListWhereEventAlreadyHandled.add(contextStr)
            content
        }
    }

    /**
     * Returns the content, even if it's already been handled.
     */
    fun peekContent(): T = content

    /**
     * Read-only check that does not mark the event as handled for this context.
     */
    fun hasBeenHandled(contextTag: String): Boolean {
        return (contextListWhereEventAlreadyHandled.isNotEmpty() && contextListWhereEventAlreadyHandled.contains(contextTag))
    }
}
