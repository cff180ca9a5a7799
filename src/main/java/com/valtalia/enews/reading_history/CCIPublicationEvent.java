/*
 * Publication-level event that adds an EventPublicationInformation record to the base event
 * fields. Unlike the other events, its eventPublicationInformation() returns that type rather than
 * EventIssueInformation.
 */
package com.valtalia.enews.reading_history;

public class CCIPublicationEvent extends CCIEventModel {

	private EventPublicationInformation eventPublicationInformation;

	public CCIPublicationEvent(CCIEventContextEnum context,
			CCIEventActionEnum action, String label, float value,
			EnvironmentInformation environmentInformation,
			EventPublicationInformation eventPublicationInformation) {
		super(context, action, label, value, environmentInformation);
		this.eventPublicationInformation = eventPublicationInformation;
	}

	public EventPublicationInformation eventPublicationInformation() {
		return this.eventPublicationInformation;
	}
}
