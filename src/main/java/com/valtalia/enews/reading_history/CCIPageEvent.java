/*
 * Page-view event holding issue and page information beside the base event fields.
 * PageViewReadingHistoryConverter reads both parts: publication, zone, edition, issue and URL data
 * from the issue part, and page id, page and section from the page part.
 */
package com.valtalia.enews.reading_history;

public class CCIPageEvent extends CCIEventModel {

	private EventIssueInformation eventIssueInformation;
	private EventPageInformation eventPageInformation;

	public CCIPageEvent(CCIEventContextEnum context,
			CCIEventActionEnum action, String label, float value,
			EnvironmentInformation environmentInformation,
			EventIssueInformation eventIssueInformation,
			EventPageInformation eventPageInformation) {
		super(context, action, label, value, environmentInformation);
		this.eventIssueInformation = eventIssueInformation;
		this.eventPageInformation = eventPageInformation;
	}

	public EventPageInformation eventPageInformation() {
		return this.eventPageInformation;
	}

	public EventIssueInformation eventPublicationInformation() {
		return this.eventIssueInformation;
	}

}
