// Stand-in for Piano Composer's SetResponseVariableListener (io.piano.android:composer): hears the response
// variables an experience sets.
package io.piano.android.composer.listeners;

import io.piano.android.composer.model.SetResponseVariable;

public interface SetResponseVariableListener extends EventTypeListener<SetResponseVariable> {
}
