/*
 * An immutable reading event that adds the issue and page context plus the article's title, id,
 * online URL, name, byline and time spent to the fields CCIEventModel holds. All values come in
 * through the constructor and are returned as given by the accessors.
 */
package com.valtalia.enews.events;

import com.valtalia.enews.reading_history.EnvironmentInformation;

import java.util.Map;

/**
 * Event for reading one article, holding issue and page context plus the article's own details.
 */
public class CCIArticleEvent extends CCIEventModel {
	private final EventIssueInformation eventIssueInformation;
	private final EventPageInformation eventPageInformation;
	private final String mArticleTitle;
	private final String mArticleId;
	private final String mOnlineUrl;
	private final String mName;
	private final String mArticleByLine;
	/**
	 * Time spent is held as the string the caller formatted, e.g. "00:01:05".
	 */
	private final String mTimeSpent;

	public CCIArticleEvent(CCIEventContextEnum context, CCIEventActionEnum action, String label, float value,
			Map<String, ?> sourceDataDict, EnvironmentInformation environmentInformation,
			EventIssueInformation eventIssueInformation, EventPageInformation eventPageInformation,
			String articleTitle, String articleId, String onlineUrl, String name, String articleByLine,
			String timeSpent) {
		// The shared fields go to CCIEventModel, which stores them without validation; the fields
		// of this class are stored the same way.
		super(context, action, label, value, sourceDataDict, environmentInformation);
		this.eventIssueInformation = eventIssueInformation;
		this.eventPageInformation = eventPageInformation;
		this.mArticleTitle = articleTitle;
		this.mArticleId = articleId;
		this.mOnlineUrl = onlineUrl;
		this.mName = name;
		this.mArticleByLine = articleByLine;
		this.mTimeSpent = timeSpent;
	}

	public String articleByLine() {
		return this.mArticleByLine;
	}

	public String articleId() {
		return this.mArticleId;
	}

	public String articleTitle() {
		return this.mArticleTitle;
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

	public String name() {
		return this.mName;
	}

	public String onlineURL() {
		return this.mOnlineUrl;
	}

	public String timeSpent() {
		return this.mTimeSpent;
	}
}
