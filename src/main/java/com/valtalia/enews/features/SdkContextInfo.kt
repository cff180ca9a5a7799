/*
 * Holds optional issue, content and extra string data for a feature.
 */
package com.valtalia.enews.features

data class SdkContextInfo(
    val issueId: String?,
    val contentId: String?,
    val extraInfo: Map<String, String>?
)
