package com.valtalia.enews.util.logger

import timber.log.Timber

/**
 * Helpers for SDK log lines sent through Timber.
 */
object TimberUtils {

    /**
     * Returns the message prefixed with the class, method and line that called this helper, e.g.
     * "FileManager.initialize:40 - appDir is null", so SDK lines can be traced in a merged log.
     * Nothing is logged here.
     */
    @JvmStatic
    fun processTimberLogMessage(message: String?): String {
        val caller = Throwable().stackTrace.firstOrNull { it.className != TimberUtils::class.java.name }
            ?: return message.toString()
        return "${caller.className.substringAfterLast('.')}.${caller.methodName}:${caller.lineNumber} - $message"
    }

    /**
     * Logs the exception at error level with the processed message.
     */
    @JvmStatic
    fun logExceptionWithMessage(throwable: Throwable, message: String?) {
        Timber.e(throwable, processTimberLogMessage(message))
    }
}
