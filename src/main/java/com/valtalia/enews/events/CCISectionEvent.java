/*
 * Extends CCIEventModel: the constructor passes the six shared event values to the superclass
 * first, as Java requires, then stores the issue and section-page holders that the two accessors
 * return unchanged.
 */
package com.valtalia.enews.events;

import com.valtalia.enews.reading_history.EnvironmentInformation;

import java.util.Map;

/**
 * Event for moving to a section of an issue; the page information describes the section's first
 * page.
 */
public class CCISectionEvent extends CCIEventModel {

	private final EventIssueInformation eventIssueInformation;
	private final EventPageInformation eventPageInformation;

	public CCISectionEvent(CCIEventContextEnum context, CCIEventActionEnum action, String label, float value,
			Map<String, ?> sourceDataDict, EnvironmentInformation environmentInformation,
			EventIssueInformation eventIssueInformation, EventPageInformation eventPageInformation) {
		super(context, action, label, value, sourceDataDict, environmentInformation);
		// Both fields are final and set only here, so an event's issue and page details stay fixed
		// after construction.
		this.eventIssueInformation = eventIssueInformation;
		this.eventPageInformation = eventPageInformation;
	}

	public EventIssueInformation eventIssueInformation() {
		return this.eventIssueInformation;
	}

	public EventPageInformation eventPageInformation() {
		return this.eventPageInformation;
	}
}
