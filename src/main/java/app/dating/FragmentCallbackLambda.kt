/*
 * Chains the Explore screen's lookups as callbacks chosen by type. Type 1 takes a list of emails
 * and queues one ProfileRequest per email, each handing a type-0 instance of this class and an
 * ErrorLogLambda to its handlers. Type 0 takes a UserProfile and queues a UserQueryRequest tied to
 * the fragment's username and profile adapter. Any other type takes a UUID string and runs a
 * RunnableAdapter for it on the UI thread.
 */
package app.dating

import app.callbacks.DispatchCallback
import app.callbacks.RunnableAdapter
import app.listeners.ConsumerAdapter
import app.storage.EventStoreTask
import app.work2.ContextHelper

class FragmentCallbackLambda(
    val fragment: ExploreFragment,
    val type: Int
) : Function1<Any?, Any?> {
    override fun invoke(param: Any?): Any? {
        when (type) {
            0 -> {
                val userProfile = param as UserProfile
                val context = fragment.requireContext()
                val userId = fragment.username
                val successHandler = fragment.userProfileAdapter
                // The profile itself is passed in DispatchCallback's third argument under this
                // name.
                val errorHandler = userProfile
                val repository = ContextHelper.getRequestQueue(context)
                val request = UserQueryRequest(
                    userId,
                    userProfile,
                    DispatchCallback(8, successHandler, errorHandler),
                    ConsumerAdapter(7)
                )
                repository.add(request)
            }
            1 -> {
                // A null list is skipped and an empty one queues nothing.
                @Suppress("UNCHECKED_CAST")
                val emails = param as List<String>?
                emails?.forEach { email ->
                    val context = fragment.requireContext()
                    val userId = email
                    val successHandler = FragmentCallbackLambda(fragment, 0) // profile fetch success
                    val errorHandler = ErrorLogLambda(userId, 0) // profile fetch error

                    val repository = ContextHelper.getRequestQueue(context)

                    val requestParams = mapOf("email" to email)

                    val request = ProfileRequest(
                        requestParams,
                        EventStoreTask(userId, successHandler, errorHandler, 4),
                        DispatchCallback(6, errorHandler, userId),
                        0
                    )

                    repository.add(request)
                }

            }
            else -> {
                val uuid = param as String
                // requireActivity throws IllegalStateException if the fragment is no longer
                // attached when this runs.
                fragment.requireActivity().runOnUiThread(
                    RunnableAdapter(6, fragment, uuid)
                )
            }
        }
        return Unit
    }
}
