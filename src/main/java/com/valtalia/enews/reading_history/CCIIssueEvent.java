/*
 * Issue-level event that adds issue information to the base event fields. Its accessor is named
 * eventIssueInformation, not eventPublicationInformation as on the page and download events.
 */
package com.valtalia.enews.reading_history;

public class CCIIssueEvent extends CCIEventModel {

	private EventIssueInformation eventIssueInformation;
	private EventPageInformation eventPageInformation;

	public CCIIssueEvent(CCIEventContextEnum context,
			CCIEventActionEnum action, String label, float value,
			EnvironmentInformation environmentInformation,
			EventIssueInformation eventIssueInformation) {
		super(context, action, label, value, environmentInformation);
		this.eventIssueInformation = eventIssueInformation;
	}

	public EventIssueInformation eventIssueInformation() {
		return this.eventIssueInformation;
	}
}
