package app.callbacks

import org.robolectric.RuntimeEnvironment
import android.content.Context
import app.FetchUserRequest
import app.SignupRequest
import app.dating.FunctionAdapter2
import app.dating.ServerRequest
import app.dating.UserQueryRequest
import app.work2.ContextHelper
import com.android.volley.Response
import com.dravatix.BackendTest
import com.dravatix.ChatPollingTask
import com.dravatix.serverLink
import network.TeeRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** G2's requests and callbacks against the stand-in backend: each reaches its endpoint and its branch. */
@RunWith(RobolectricTestRunner::class)
class RequestJoinsTest : BackendTest() {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun oneQueuePerApp() {
        assertSame(ContextHelper.getRequestQueue(context), ContextHelper.repositoryFor(context))
    }

    @Test
    fun blockedUsersReachDispatchCallbackKind4() {
        register("cy@example.com", "cy", "Secret#1")
        register("di@example.com", "di", "Secret#1")
        post("/icebreaker/ios/insert_blocked_user.php", "username" to "cy", "blocked_username" to "di")
        var got: List<String>? = null
        val onOk: (List<String>) -> Unit = { got = it }
        val onErr: (String) -> Unit = { got = listOf("error: $it") }
        ContextHelper.getRequestQueue(context).add(ServerRequest("cy", DispatchCallback(4, onOk, onErr), ResultDispatcher(onErr, 8)))
        waitFor { got != null }
        assertEquals(listOf("di"), got)
    }

    @Test
    fun otpGoesThroughFunctionAdapter2() {
        var got: Any? = null
        val onOk: (String) -> Unit = { got = it }
        ContextHelper.getRequestQueue(context).add(UserQueryRequest("ed@example.com", "123456", FunctionAdapter2(onOk, 4), FunctionAdapter2(onOk, 5)))
        waitFor { got != null }
        assertEquals("OTP sent successfully", got)
    }

    @Test
    fun teeSignupThenFetchUser() {
        var signedUp: Map<String, Any?>? = null
        TeeRepository.getInstance(context).request(SignupRequest(mapOf("email" to "fi@example.com", "username" to "fi", "password" to "Secret#1")) { signedUp = it })
        waitFor { signedUp != null }
        assertEquals(true, signedUp!!["success"])
        var user: Map<String, Any?>? = null
        TeeRepository.getInstance(context).request(FetchUserRequest("fi", { user = it }, { }))
        waitFor { user != null }
        assertEquals("fi", user!!["username"])
    }

    @Test
    fun chatMessageIsSent() {
        register("gu@example.com", "gu", "Secret#1")
        register("ha@example.com", "ha", "Secret#1")
        var success: Boolean? = null
        ContextHelper.getRequestQueue(context).add(ChatPollingTask(serverLink(), "/sendMessage",
            Response.Listener { success = it.getBoolean("success") }, Response.ErrorListener { success = false }, "ha", "gu", "hello"))
        waitFor { success != null }
        assertEquals(true, success)
    }
}
