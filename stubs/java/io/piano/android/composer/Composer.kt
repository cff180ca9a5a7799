// Stand-in for Piano Composer (io.piano.android:composer), the paywall service that tells the app, through
// response variables, what the reader may open. No service is reachable here: every experience answers
// Access = EXPIREDUSER, so access checks stay closed; only a test's own call (the *ForTest methods) changes that.
package io.piano.android.composer

import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import io.piano.android.composer.listeners.EventTypeListener
import io.piano.android.composer.listeners.ExperienceExecuteListener
import io.piano.android.composer.listeners.SetResponseVariableListener
import io.piano.android.composer.model.Event
import io.piano.android.composer.model.EventType
import io.piano.android.composer.model.ExperienceExecute
import io.piano.android.composer.model.ExperienceRequest
import io.piano.android.composer.model.SetResponseVariable

class Composer private constructor() {

    private var userToken: String? = null

    /** The reader's Piano ID token; experiences run for this user. */
    fun userToken(token: String?): Composer {
        userToken = token
        return this
    }

    /**
     * Runs the experience for [request]: on the main thread, each set of response variables goes to every
     * [SetResponseVariableListener] (Access first), then every [ExperienceExecuteListener] hears that the
     * experience ran. [errorCallback] is for a failed run; the stand-in's runs don't fail.
     */
    fun getExperience(
        request: ExperienceRequest,
        eventTypeListeners: List<EventTypeListener<out EventType>>,
        errorCallback: (ComposerException) -> Unit
    ) {
        val responses = ArrayList<Map<String, Any?>>()
        responses.add(mapOf("Access" to access))
        synchronized(extraResponses) { responses.addAll(extraResponses) }
        main.post {
            for (variables in responses) {
                val event = Event(SetResponseVariable(variables))
                eventTypeListeners.filterIsInstance<SetResponseVariableListener>().forEach { it.onExecuted(event) }
            }
            val executed = Event(ExperienceExecute(request.url))
            eventTypeListeners.filterIsInstance<ExperienceExecuteListener>().forEach { it.onExecuted(executed) }
        }
    }

    companion object {
        private const val NO_ACCESS = "EXPIREDUSER"
        private val main = Handler(Looper.getMainLooper())
        private val instance = Composer()

        @Volatile
        private var access: String = NO_ACCESS
        private val extraResponses = ArrayList<Map<String, Any?>>()

        @JvmStatic
        fun getInstance(): Composer = instance

        /** Test only: the Access variable later experiences answer (e.g. "PAIDUSER"); null restores EXPIREDUSER. */
        @VisibleForTesting
        @JvmStatic
        fun setAccessForTest(value: String?) {
            access = value ?: NO_ACCESS
        }

        /** Test only: one more set of response variables (e.g. LTS, product_id_1a…) sent after Access. */
        @VisibleForTesting
        @JvmStatic
        fun addResponseVariablesForTest(variables: Map<String, Any?>) {
            synchronized(extraResponses) { extraResponses.add(variables) }
        }

        /** Test only: back to the default answer (Access = EXPIREDUSER, nothing else). */
        @VisibleForTesting
        @JvmStatic
        fun resetForTest() {
            access = NO_ACCESS
            synchronized(extraResponses) { extraResponses.clear() }
        }
    }
}

/** Why an experience could not run. */
class ComposerException(message: String) : Exception(message)
