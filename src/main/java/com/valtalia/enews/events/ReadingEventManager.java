/*
 * Registration goes straight to Notifier's static reading-event list, so a listener added here
 * receives each event passed to readingEventOccurred, pageViewed or sectionNavigated; duplicates
 * are allowed and un-registering removes one occurrence.
 */
package com.valtalia.enews.events;

import com.valtalia.enews.events.api.CCIReadingEventListener;
import com.valtalia.enews.events.notification.Notifier;

/**
 * Singleton entry point that forwards reading-event listener registration to Notifier and keeps no
 * listener state itself.
 */
public class ReadingEventManager {
	private static ReadingEventManager readingEventManager;

	private ReadingEventManager() {
	}

	public static ReadingEventManager getInstance() {
		// The class lock makes concurrent first calls create and return one shared instance.
		synchronized (ReadingEventManager.class) {
			if (readingEventManager == null) {
				readingEventManager = new ReadingEventManager();
			}
			return readingEventManager;
		}
	}

	public void registerReadingEventListener(CCIReadingEventListener listener) {
		Notifier.addReadingHistoryListener(listener);
	}

	public void unRegisterReadingEventListener(CCIReadingEventListener listener) {
		Notifier.removeReadingHistoryListener(listener);
	}
}
