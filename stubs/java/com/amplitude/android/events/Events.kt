// Stand-ins for Amplitude's event models (com.amplitude:analytics-android): an event, and a set of user
// properties. See com.amplitude.android.Amplitude.
package com.amplitude.android.events

open class BaseEvent {
    var eventType: String = ""
    var eventProperties: MutableMap<String, Any?>? = null
}

class Identify {
    val properties = LinkedHashMap<String, Any?>()

    fun set(property: String, value: Any?): Identify {
        properties[property] = value
        return this
    }
}
