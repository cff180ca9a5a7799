/*
 * Lazily created singleton that lets callers register and unregister reading-event listeners by
 * passing them straight to Notifier's static listener methods. It holds no listener state itself.
 */
package com.valtalia.enews.reading_history;

import com.valtalia.enews.api.CCIEventManager;
import com.valtalia.enews.protocol.notification.CCIReadingEventListener;
import com.valtalia.enews.protocol.notification.Notifier;

public class ReadingEventManager implements CCIEventManager {
	private static ReadingEventManager readingEventManager;

	private ReadingEventManager() {
	}

	/**
	 * The class lock ensures the instance is created once even when several threads call this at
	 * the same time.
	 */
	public static CCIEventManager getInstance() {
		synchronized (ReadingEventManager.class) {
			if (readingEventManager == null) {
				readingEventManager = new ReadingEventManager();
			}
			return readingEventManager;
		}
	}

	@Override
	public void registerReadingEventListener(CCIReadingEventListener listener) {
		Notifier.addReadingHistoryListener(listener);
	}

	@Override
	public void unRegisterReadingEventListener(CCIReadingEventListener listener) {
		Notifier.removeReadingHistoryListener(listener);
	}

}
