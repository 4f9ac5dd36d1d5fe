package com.dravatix

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import backendstub.BackendStub
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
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

    /** Answers the picker [activity] started last with a PNG at content://photos.test/[name]; returns the picker's intent. */
    fun pickPhoto(activity: Activity, name: String, width: Int = 20, height: Int = 10): Intent {
        val picker = shadowOf(activity).nextStartedActivityForResult
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val photo = Uri.parse("content://photos.test/$name")
        shadowOf(activity.contentResolver).registerInputStreamSupplier(photo) { ByteArrayInputStream(png) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo))
        return picker.intent
    }
}
