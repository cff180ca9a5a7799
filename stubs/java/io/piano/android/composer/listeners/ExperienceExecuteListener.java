// Stand-in for Piano Composer's ExperienceExecuteListener (io.piano.android:composer): hears that an
// experience has run.
package io.piano.android.composer.listeners;

import io.piano.android.composer.model.ExperienceExecute;

public interface ExperienceExecuteListener extends EventTypeListener<ExperienceExecute> {
}
