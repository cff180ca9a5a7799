/*
 * Download event holding issue and page information alongside the base event fields.
 * DownloadHistoryConverter writes only the issue part: publication name, zone, edition, issue name
 * and date.
 */
package com.valtalia.enews.reading_history;

public class CCIDownloadEvent extends CCIEventModel {

	private EventIssueInformation eventIssueInformation;
	private EventPageInformation eventPageInformation;

	public CCIDownloadEvent(CCIEventContextEnum context,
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

	/**
	 * Exposes the issue information under the accessor name shared with CCIPageEvent and
	 * CCIArticleEvent.
	 */
	public EventIssueInformation eventPublicationInformation() {
		return this.eventIssueInformation;
	}

}
