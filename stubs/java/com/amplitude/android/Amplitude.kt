// Stand-in for Amplitude (com.amplitude:analytics-android), a product-analytics service: the served SDK
// sends its events to Amplitude's servers on every flush and needs dependency fixes. Calls are only
// written to the log; nothing is kept or sent.
package com.amplitude.android

import android.content.Context
import android.util.Log
import com.amplitude.android.events.BaseEvent
import com.amplitude.android.events.Identify

class Amplitude(val configuration: Configuration) {

    fun track(event: BaseEvent) {
        Log.d(TAG, "track ${event.eventType} ${event.eventProperties}")
    }

    fun identify(identify: Identify) {
        Log.d(TAG, "identify ${identify.properties}")
    }

    fun setUserId(userId: String?) {
        Log.d(TAG, "user id $userId")
    }

    fun reset() {
        Log.d(TAG, "reset")
    }

    fun flush() {
    }

    private companion object {
        const val TAG = "Amplitude"
    }
}

/** The client's settings as the app gives them. */
class Configuration(
    val apiKey: String,
    val context: Context,
    val flushIntervalMillis: Int = 30000,
    val autocapture: Set<AutocaptureOption> = emptySet()
)

/** What the SDK would record by itself. */
enum class AutocaptureOption { SESSIONS, APP_LIFECYCLES, DEEP_LINKS }

/** Receiver of [autocaptureOptions]: `+sessions` adds an option. */
class AutocaptureOptionsBuilder {
    private val options = LinkedHashSet<AutocaptureOption>()
    val sessions = AutocaptureOption.SESSIONS
    val appLifecycles = AutocaptureOption.APP_LIFECYCLES
    val deepLinks = AutocaptureOption.DEEP_LINKS

    operator fun AutocaptureOption.unaryPlus() {
        options.add(this)
    }

    fun build(): Set<AutocaptureOption> = options
}

fun autocaptureOptions(init: AutocaptureOptionsBuilder.() -> Unit): Set<AutocaptureOption> =
    AutocaptureOptionsBuilder().apply(init).build()
