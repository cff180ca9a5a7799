package com.valtalia.enews.protocol

/**
 * Class holding the information about an error, e.g. a failed issue download
 */
class CCIeNewsErrorInformation(
    val errorDescription: String?,
    val errorReason: String?,
    val recoverySuggestion: String?,
    val errorCode: Int?,
    val exceptionMessage: String?
)
