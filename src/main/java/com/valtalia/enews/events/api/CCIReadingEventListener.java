package com.valtalia.enews.events.api;

import com.valtalia.enews.events.CCIEventModel;

/**
 * Receives every reading event (page, section, article, issue and plain events) once registered on
 * ReadingEventManager.
 */
public interface CCIReadingEventListener {
	void trackEvent(CCIEventModel eventModel);
}
