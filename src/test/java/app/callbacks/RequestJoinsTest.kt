/*
 * Checks that a UserQueryRequest on the ContextHelper queue reaches BackendTest's backend, which
 * records one otp entry, and that the reply text comes back to the test.
 */
package app.callbacks

import app.dating.ResponseCallback
import app.dating.UserQueryRequest
import app.work2.ContextHelper
import com.dravatix.BackendTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The OTP request, which no screen sends now (SignUpActivity's resend, ClickActionListener kind 6,
 * is never built): UserQueryRequest reaches otp_verify.php and ResponseCallback kind 4 hands on the reply.
 */
@RunWith(RobolectricTestRunner::class)
class RequestJoinsTest : BackendTest() {
    @Test
    fun otpGoesThroughResponseCallback() {
        var got: Any? = null
        val onOk: (String) -> Unit = { got = it }
        // Both callbacks share one lambda, so either path sets got, and the text assertion tells
        // success from failure.
        ContextHelper.getRequestQueue(context).add(UserQueryRequest("ed@example.com", "123456", ResponseCallback(onOk, 4), ResponseCallback(onOk, 5)))
        waitFor { got != null }
        assertEquals("OTP sent successfully", got)
        // single also fails if more than one otp entry was recorded.
        assertEquals("123456", backend.outbox().single { it["kind"] == "otp" }["code"])
    }
}
