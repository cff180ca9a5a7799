// Stand-ins for Piano Composer's event models (io.piano.android:composer): what its listeners receive.
package io.piano.android.composer.model

/** Base of the event kinds an experience reports. */
abstract class EventType

/** One event of an experience run, carrying its data. */
class Event<T : EventType>(val eventData: T)

/** Response variables an experience set, by name. */
class SetResponseVariable(val responseVariables: Map<String, Any?>) : EventType()

/** The experience for [url] has run. */
class ExperienceExecute(val url: String?) : EventType()
