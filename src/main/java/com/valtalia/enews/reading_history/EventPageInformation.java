/*
 * Immutable page descriptor. PageViewReadingHistoryConverter writes its page id, page and section,
 * while layout desk and name are not written by any converter here.
 */
package com.valtalia.enews.reading_history;

public class EventPageInformation {
	public EventPageInformation(String mSection, String layoutDesk, String pageId, String page, String name) {
		this.mSection = mSection;
		this.mLayoutDesk = layoutDesk;
		this.mPageId = pageId;
		this.mPage = page;
		this.mName = name;
	}

	public final String mLayoutDesk;
    public final String mName;
    public final String mPage;
    public final String mPageId;
    public final String mSection;
}
