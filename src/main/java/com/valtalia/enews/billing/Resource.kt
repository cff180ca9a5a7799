/*
 * Holds an optional payload with a Status and an optional message; the companion factories set the
 * status, and only error() sets a message.
 */
package com.valtalia.enews.billing

import com.valtalia.enewsportal.utils.Status

/**
 * A generic class that can provide a resource with its status.
 */
@Deprecated("Entire module is deprecated. Will get removed in later releases.")
data class Resource<T>(
    val status: Status,
    val data: T?,
    val message: String?,
) {
    companion object {
        fun <T> success(data: T?): Resource<T> {
            return Resource(Status.SUCCESS, data, null)
        }

        fun <T> error(msg: String, data: T?): Resource<T> {
            return Resource(Status.ERROR, data, msg)
        }

        fun <T> loading(data: T?): Resource<T> {
            return Resource(Status.LOADING, data, null)
        }
    }
}
