// Stand-in for Piano ID's client (io.piano.android:id): holds what a sign-in is launched with.
package io.piano.android.id

class PianoIdClient private constructor() {

    /** One sign-in request: which screen ("login" or "register") to open. */
    class SignInContext internal constructor() {
        var widgetName: String = "login"
            private set

        fun widget(name: String): SignInContext {
            widgetName = name
            return this
        }
    }
}
