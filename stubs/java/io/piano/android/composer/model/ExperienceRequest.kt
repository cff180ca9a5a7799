// Stand-in for Piano Composer's ExperienceRequest (io.piano.android:composer): the page an experience runs for.
package io.piano.android.composer.model

class ExperienceRequest private constructor(val debug: Boolean, val url: String?) {

    class Builder(private val debug: Boolean) {
        private var url: String? = null

        fun url(url: String): Builder {
            this.url = url
            return this
        }

        fun build(): ExperienceRequest = ExperienceRequest(debug, url)
    }
}
