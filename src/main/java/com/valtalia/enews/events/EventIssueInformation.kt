package com.valtalia.enews.events

/**
 * Issue details of an event. It extends the older reading_history holder, whose public m* fields
 * listeners read (mPublicationName, mIssueName, mZoneCont, mEditionCont, mPublicationDate,
 * mUrl = objectUrl, mPublicationId = issueId, mPublicationDirectory = numericalIssueId), and adds
 * the issue's unique identifier. Kotlin, so callers may name the arguments.
 */
class EventIssueInformation(
    publicationName: String?,
    issueName: String?,
    zoneCont: String?,
    editionCont: String?,
    date: String?,
    objectUrl: String?,
    issueId: String?,
    numericalIssueId: String?,
    uniqueIdentifier: String?
) : com.valtalia.enews.reading_history.EventIssueInformation(
    publicationName, issueName, zoneCont, editionCont, date, objectUrl, issueId, numericalIssueId
) {
    @JvmField
    val mUniqueIdentifier: String? = uniqueIdentifier
}
