/*
 * Extends CCIEventModel by handing the six shared event values unchanged to its constructor and
 * keeping the issue details in a final field that eventIssueInformation() returns.
 */
package com.valtalia.enews.events;

import com.valtalia.enews.reading_history.EnvironmentInformation;

import java.util.Map;

/**
 * Event about a whole issue; it carries issue information but no page information.
 */
public class CCIIssueEvent extends CCIEventModel {

	private final EventIssueInformation eventIssueInformation;

	public CCIIssueEvent(CCIEventContextEnum context, CCIEventActionEnum action, String label, float value,
			Map<String, ?> sourceDataDict, EnvironmentInformation environmentInformation,
			EventIssueInformation eventIssueInformation) {
		super(context, action, label, value, sourceDataDict, environmentInformation);
		// Assigned only here, so the event keeps the same issue details for its whole life.
		this.eventIssueInformation = eventIssueInformation;
	}

	public EventIssueInformation eventIssueInformation() {
		return this.eventIssueInformation;
	}
}
