/*
 * Holds chat screen state as LiveData fields and starts the request that asks the server for a
 * chat room with another user.
 */
package app.dating

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.storage.EventStoreTask
import app.work2.ContextHelper

class ChatViewModel(application: Application) : AndroidViewModel(application) {
    val messagesLiveData = MutableLiveData<Any>()
    val isLoading = MutableLiveData(false)
    val statusText = MutableLiveData("")
    val hasNewMessages = MutableLiveData(false)
    var lastCount = 0

    var pendingRequests = 0

    /**
     * onRoomReady is handed both to EventStoreTask, which also gets this view model, and to
     * ResponseCallback. The queue comes from the Application context, not an activity.
     */
    fun requestChatRoom(receiverUsername: String, onRoomReady: () -> Unit) {
        val queue = ContextHelper.getRequestQueue(getApplication<Application>())
        val req = ServerRequest(
            receiverUsername,
            EventStoreTask(receiverUsername, this, onRoomReady),
            ResponseCallback(onRoomReady, 0)
        )
        queue.add(req)
    }
}
