package com.valtalia.enews.util

import android.app.Activity
import android.content.Context
import com.valtalia.enews.events.CCIArticleEvent
import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.events.CCIEventContextEnum
import com.valtalia.enews.events.CCIEventModel
import com.valtalia.enews.events.CCIIssueEvent
import com.valtalia.enews.events.CCIPageEvent
import com.valtalia.enews.events.EventIssueInformation
import com.valtalia.enews.events.EventPageInformation
import com.valtalia.enews.events.notification.Notifier
import com.valtalia.enews.model.Article
import com.valtalia.enews.model.Issue
import com.valtalia.enews.model.Page
import com.valtalia.enews.reading_history.EnvironmentInformation

/**
 * Builds reading events from the reader's objects and posts them on Notifier, which hands them to
 * the listeners registered on ReadingEventManager. Java calls it through AnalyticsHelper.Companion.
 */
class AnalyticsHelper {

    companion object {

        /**
         * An issue event, labelled with the issue name; it carries no measure, so its value is -1.
         */
        fun reportEvent(
            issue: Issue, contextEnum: CCIEventContextEnum,
            actionEnum: CCIEventActionEnum, context: Context
        ) {
            Notifier.readingEventOccurred(
                CCIIssueEvent(
                    contextEnum, actionEnum, issue.getIssueName(), -1.0f, emptyMap<String, String>(),
                    SystemInformationUtil.getEnvironmentInformation(context), eventIssueInformation(issue)
                )
            )
        }

        /**
         * A plain event with no issue; eventValue becomes the event's value, e.g. the id of the
         * menu item used.
         */
        fun reportEvent(
            contextEnum: CCIEventContextEnum, actionEnum: CCIEventActionEnum,
            environmentInformation: EnvironmentInformation, label: String?, eventValue: Int
        ) {
            Notifier.readingEventOccurred(
                CCIEventModel(
                    contextEnum, actionEnum, label, eventValue.toFloat(), emptyMap<String, String>(),
                    environmentInformation
                )
            )
        }

        /**
         * A page event about the page at pageNumberOfEvent in issue.getPages(), labelled
         * eventString, with value -1. A position outside the issue is reported with empty page
         * details.
         */
        fun reportEventWithPageInformation(
            issue: Issue, eventContext: CCIEventContextEnum, eventAction: CCIEventActionEnum,
            context: Context, eventString: String?, pageNumberOfEvent: Int
        ) {
            reportPageEvent(issue, issue.getPages().getOrNull(pageNumberOfEvent), eventContext, eventAction, context, eventString, -1.0f)
        }

        /**
         * A page event about the issue's current page, labelled transactionNumber, whose value is
         * pagePercentage.
         */
        fun reportEventWithPageInformation(
            issue: Issue, eventContext: CCIEventContextEnum, eventAction: CCIEventActionEnum,
            applicationContext: Context, transactionNumber: String?, pagePercentage: Float
        ) {
            reportPageEvent(issue, issue.getCurrentPage(), eventContext, eventAction, applicationContext, transactionNumber, pagePercentage)
        }

        /**
         * The same as the form above, under the argument names the page cropper uses.
         */
        fun reportEventWithPageInformation(
            issue: Issue, eventContext: CCIEventContextEnum, eventAction: CCIEventActionEnum,
            application: Activity, eventLabel: String?, articleScrollingPercentage: Float
        ) {
            reportPageEvent(issue, issue.getCurrentPage(), eventContext, eventAction, application, eventLabel, articleScrollingPercentage)
        }

        /**
         * An article event labelled with the article's headline. extraInfos travel as the event's
         * source data; timeSpent is the reading time as the caller formatted it.
         */
        fun reportArticleEvent(
            contextEnum: CCIEventContextEnum, actionEnum: CCIEventActionEnum,
            article: Article, issue: Issue, value: Float, extraInfos: Map<String, String?>,
            context: Context, timeSpent: String?
        ) {
            Notifier.readingEventOccurred(
                CCIArticleEvent(
                    contextEnum, actionEnum, article.header, value, extraInfos,
                    SystemInformationUtil.getEnvironmentInformation(context),
                    eventIssueInformation(issue), eventPageInformation(article.page),
                    article.header, article.id, article.onlineURL, article.name, article.byLine, timeSpent
                )
            )
        }

        private fun reportPageEvent(
            issue: Issue, page: Page?, eventContext: CCIEventContextEnum, eventAction: CCIEventActionEnum,
            context: Context, label: String?, value: Float
        ) {
            Notifier.pageViewed(
                CCIPageEvent(
                    eventContext, eventAction, label, value, emptyMap<String, String>(),
                    SystemInformationUtil.getEnvironmentInformation(context),
                    eventIssueInformation(issue), eventPageInformation(page)
                )
            )
        }

        private fun eventIssueInformation(issue: Issue) = EventIssueInformation(
            issue.getPublicationName(), issue.getIssueName(), issue.getZoneCont(), issue.getEditionCont(),
            issue.getDate(), issue.getDataState().getCCIObjectsJsonUrl(), issue.getId(), issue.getId(),
            issue.getIssueInternalId()
        )

        /**
         * A missing page is described with empty strings, as the reader's own page events do.
         */
        private fun eventPageInformation(page: Page?) = if (page != null) {
            EventPageInformation(page.getSectionName(), page.getLayoutDesk(), page.getId(), page.getPageNo(), page.getName())
        } else {
            EventPageInformation("", "", "", "", "")
        }
    }
}
