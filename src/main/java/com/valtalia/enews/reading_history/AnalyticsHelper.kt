/*
 * Builds reading-history event models and hands each one to Notifier.readingEventOccurred through
 * four static reportEvent overloads. They differ in how the event is filled in: from an Issue,
 * from a prepared EnvironmentInformation, from a Context that SystemInformationUtil turns into
 * one, or as a ready-made CCIEventModel.
 */
package com.valtalia.enews.reading_history

import android.content.Context
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.notification.Notifier
import com.valtalia.enews.util.SystemInformationUtil

class AnalyticsHelper  {

    companion object {
        fun reportEvent(
            issue: Issue, contextEnum: CCIEventContextEnum,
            actionEnum: CCIEventActionEnum, context: Context
        ) {

            // The issue name becomes the label and the value is fixed at -1.0f, while issue.id
            // fills both of the last two EventIssueInformation arguments and
            // dataState.cciObjectsJsonUrl is passed in between.
            val cciIssueEvent = CCIIssueEvent(
                contextEnum, actionEnum,
                issue.issueName, -1.0f, SystemInformationUtil.getEnvironmentInformation(context),
                EventIssueInformation(
                    issue.publicationName,
                    issue.issueName,
                    issue.zoneCont,
                    issue.editionCont,
                    issue.date,
                    issue.dataState.cciObjectsJsonUrl,
                    issue.id,
                    issue.id
                )
            )
            Notifier.readingEventOccurred(cciIssueEvent)
        }

        fun reportEvent(
            contextEnum: CCIEventContextEnum,
            eventActionEnum: CCIEventActionEnum,
            envIno: EnvironmentInformation, label: String,
            value: Float
        ) {
            // Takes the caller's EnvironmentInformation as given, so unlike the other builders it
            // needs no Context.
            val cciIssueEvent = CCIEventModel(
                contextEnum, eventActionEnum,
                label, value, envIno
            )
            Notifier.readingEventOccurred(cciIssueEvent)
        }

        fun reportEvent(
            contextEnum: CCIEventContextEnum,
            eventActionEnum: CCIEventActionEnum, label: String?,
            value: Float, context: Context
        ) {
            val cciIssueEvent = CCIEventModel(
                contextEnum, eventActionEnum,
                label, value,
                SystemInformationUtil.getEnvironmentInformation(context)
            )
            Notifier.readingEventOccurred(cciIssueEvent)
        }

        fun reportEvent(cciEventModel: CCIEventModel) {
            Notifier.readingEventOccurred(cciEventModel)
        }
    }

}
