/*
 * An immutable download event that adds issue and page context to the fields CCIEventModel holds.
 * It stores both as given and returns them through accessors.
 */
package com.valtalia.enews.events;

import com.valtalia.enews.reading_history.EnvironmentInformation;

import java.util.Map;

/**
 * Event for an issue download, carrying issue and page information.
 */
public class CCIDownloadEvent extends CCIEventModel {

	private final EventIssueInformation eventIssueInformation;
	private final EventPageInformation eventPageInformation;

	public CCIDownloadEvent(CCIEventContextEnum context, CCIEventActionEnum action, String label, float value,
			Map<String, ?> sourceDataDict, EnvironmentInformation environmentInformation,
			EventIssueInformation eventIssueInformation, EventPageInformation eventPageInformation) {
		// The shared fields are stored by CCIEventModel, without validation.
		super(context, action, label, value, sourceDataDict, environmentInformation);
		this.eventIssueInformation = eventIssueInformation;
		this.eventPageInformation = eventPageInformation;
	}

	public EventPageInformation eventPageInformation() {
		return this.eventPageInformation;
	}

	/**
	 * Returns the issue information passed to the constructor.
	 */
	public EventIssueInformation eventPublicationInformation() {
		return this.eventIssueInformation;
	}
}
