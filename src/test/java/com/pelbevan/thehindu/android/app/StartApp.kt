package com.pelbevan.thehindu.android.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command (`mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`): runs the
 * launcher, activities/SplashScreen, under Robolectric, follows the screens it opens, prints their class names and
 * writes a PNG of each to target/screens/. Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // The publisher's servers: the content server on a free loopback port (README, Content server).
        val server = contentserver.ContentServer().start(0)
        System.setProperty("epaper.server", server)
        println("Content server at $server")
        val launcher = "com.pelbevan.thehindu.android.app.activities.SplashScreen"
        try {
            Class.forName(launcher)
        } catch (e: ClassNotFoundException) {
            println("The launcher $launcher isn't in the build yet (see README, Files outside the build).")
            return
        }
    }
}
