package com.dravatix

import android.os.Looper
import backendstub.BackendStub
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Starts the stand-in backend for a test class and points the app's serverLink() at it. */
abstract class BackendTest {
    companion object {
        lateinit var backend: BackendStub

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            backend = BackendStub.start()
            System.setProperty("dravatix.server", backend.baseUrl())
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() {
            backend.stop()
            System.clearProperty("dravatix.server")
        }
    }

    /** Runs the main looper until [done] holds: Volley and Glide replies arrive on it. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Posts a form to the stand-in as another user's app would, and returns the reply. */
    fun post(path: String, vararg params: Pair<String, String>): String {
        val connection = URL(backend.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        val body = params.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.bufferedReader().use { it.readText() }
    }

    /** Registers a user on the stand-in. */
    fun register(email: String, username: String, password: String) {
        post("/icebreaker/ios/insert_new_user.php", "email" to email, "username" to username,
            "password" to password, "image_path" to "$username.jpg")
    }

    fun json(text: String) = JSONObject(text)
}
