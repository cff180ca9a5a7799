package com.valtalia.enews.billing

/** The state a [Resource] is in. */
enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
