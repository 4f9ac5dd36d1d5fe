/*
 * Handles the abuse-report screen's buttons with one listener, picking the action by actionType: 0
 * goes back, 1 opens an email draft to the activity's contact address, and any other value submits
 * the report. Submission reads both text fields from the activity and queues a PostRequest only
 * when neither is blank.
 */
package app.dating

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import app.callbacks.ResultDispatcher
import app.listeners.ConsumerAdapter
import text.StringUtils
import app.work2.ContextHelper
import com.dravatix.AbuseReportActivity

class AbuseReportClickListener(
    val activity: AbuseReportActivity,
    val actionType: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (actionType) {
            0 -> {
                activity.onBackPressed()
            }
            1 -> {
                val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                    // The mailto URI with ACTION_SENDTO limits the chooser to email apps.
                    data = Uri.parse("mailto:${activity.contactEmail}")
                }
                activity.startActivity(emailIntent)
            }
            else -> {
                val usernameInQuestion = StringUtils.trim(activity.usernameInput.text.toString()).toString()
                val explanation = StringUtils.trim(activity.descriptionInput.text.toString()).toString()

                // Trimming first means whitespace-only input counts as empty; a username of three
                // spaces becomes "", so the toast shows and nothing is sent.
                if (usernameInQuestion.isEmpty() || explanation.isEmpty()) {
                    Toast.makeText(activity, "Please fill in all fields", Toast.LENGTH_SHORT).show()
                } else {
                    val repository = ContextHelper.getRequestQueue(activity)
                    val successListener = ResultDispatcher(activity, 4)
                    val errorListener = ConsumerAdapter(2)

                    // This constructor sets PostRequest's kind to 0, so it sends the report
                    // fields.
                    val postReq = PostRequest(
                        activity,
                        usernameInQuestion,
                        explanation,
                        successListener,
                        errorListener
                    )
                    repository.add(postReq)
                }

            }
        }
    }

}
