package com.valtalia.enewsportal.utils

/** The state a [Resource] is in. */
enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
