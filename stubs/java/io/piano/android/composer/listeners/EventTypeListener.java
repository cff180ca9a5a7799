// Stand-in for Piano Composer's listener base type (io.piano.android:composer): one callback per event kind.
package io.piano.android.composer.listeners;

import io.piano.android.composer.model.Event;
import io.piano.android.composer.model.EventType;

public interface EventTypeListener<T extends EventType> {
    void onExecuted(Event<T> event);
}
