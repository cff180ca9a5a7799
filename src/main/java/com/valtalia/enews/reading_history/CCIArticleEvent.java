/*
 * Article-view event carrying issue and page information plus the article's title, id, online URL,
 * name, byline and time spent, on top of the base event fields. ArticleViewReadingHistoryConverter
 * reads the issue information, title, byline, id and time spent. The page information, online URL
 * and name are held but not written by that converter.
 */
package com.valtalia.enews.reading_history;

public class CCIArticleEvent extends CCIEventModel {
	private EventIssueInformation eventIssueInformation;
	private EventPageInformation eventPageInformation;
	private String mArticleTitle;
	private String mArticleId;
	private String mOnlineUrl;
	private String mName;
	private String mArticleByLine;
	/**
	 * Time spent is held as a string, so the converter writes it to JSON as text rather than as a
	 * number.
	 */
	private String mTimeSpent;

	public CCIArticleEvent(CCIEventContextEnum context,
			CCIEventActionEnum action, String label, float value,
			EnvironmentInformation environmentInformation,
			EventIssueInformation eventIssueInformation,
			EventPageInformation eventPageInformation, String articleTitle,
			String articleId, String onlineUrl, String name,
			String articleByLine, String timeSpent) {
		super(context, action, label, value, environmentInformation);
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
	 * Returns the issue information under the accessor name the converters use for publication
	 * fields.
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
