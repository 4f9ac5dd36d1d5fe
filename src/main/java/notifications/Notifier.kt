/*
 * Posts a single auto-cancelling notification on the "messages" channel, first creating the
 * channel where the platform requires one.
 */
package notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

/** Posts the app's "new messages" notification. */
object Notifier {
    private const val CHANNEL_ID = "messages"

    @JvmStatic
    fun show(context: Context, text: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist from API 26 on; creating one again with the same id on each call leaves
        // the existing channel in place.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_email)
            .setContentTitle("New messages")
            .setContentText(text)
            .setAutoCancel(true)
            .build()
        // The fixed id 1 makes each new post replace the previous notification instead of
        // stacking.
        manager.notify(1, notification)
    }
}
