package com.valtalia.enews.events

import com.valtalia.enews.reading_history.EnvironmentInformation

/**
 * Event for viewing one page, carrying issue and page information. Kotlin, so callers may name the
 * arguments; the label is the page number.
 */
class CCIPageEvent(
    contextEnum: CCIEventContextEnum,
    actionEnum: CCIEventActionEnum,
    page: String?,
    timeSpend: Float,
    sourceDataDict: Map<String, Any?>?,
    environmentInformation: EnvironmentInformation?,
    private val eventIssueInformation: EventIssueInformation,
    private val eventPageInformation: EventPageInformation
) : CCIEventModel(contextEnum, actionEnum, page, timeSpend, sourceDataDict, environmentInformation) {

    fun eventPublicationInformation(): EventIssueInformation = eventIssueInformation

    fun eventPageInformation(): EventPageInformation = eventPageInformation
}
