package com.androidnetworking

import android.os.Looper
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** The network replacement against a loopback server that stands where epaper.server points. */
@RunWith(RobolectricTestRunner::class)
class AndroidNetworkingTest {
    private lateinit var server: HttpServer
    private val seenQueries = ArrayList<String?>()

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/ccidist-ws/th/") { exchange ->
            seenQueries.add(exchange.requestURI.rawQuery)
            val body = """{"publications":[{"id":"th_international","title":"International"}]}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.createContext("/broken") { exchange ->
            val body = "no such issue".toByteArray()
            exchange.sendResponseHeaders(503, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty("epaper.server", "http://127.0.0.1:${server.address.port}")
    }

    @After
    fun stopServer() {
        System.clearProperty("epaper.server")
        server.stop(0)
    }

    /** Runs the main looper until the request's callback has come, as the app's screens wait for it. */
    private fun get(url: String): Pair<JSONObject?, ANError?> {
        var response: JSONObject? = null
        var error: ANError? = null
        var done = false
        AndroidNetworking.get(url)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(r: JSONObject?) { response = r; done = true }
                override fun onError(e: ANError?) { error = e; done = true }
            })
        val deadline = System.currentTimeMillis() + 10_000
        while (!done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("no callback", done)
        return response to error
    }

    @Test
    fun jsonFromTheContentServerReachesTheListenerAndAServerErrorReachesOnError() {
        val (editions, noError) = get("https://epaper.example/ccidist-ws/th/?json=true&skipSections=true&os=Android&excludePublications=*-*")
        assertEquals(null, noError)
        assertEquals("th_international", editions!!.getJSONArray("publications").getJSONObject(0).getString("id"))
        assertEquals("json=true&skipSections=true&os=Android&excludePublications=*-*", seenQueries.single())

        val (nothing, error) = get("https://epaper.example/broken")
        assertEquals(null, nothing)
        assertEquals(503, error!!.errorCode)
        assertEquals("no such issue", error.errorBody)
    }
}
