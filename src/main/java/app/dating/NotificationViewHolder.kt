/*
 * Caches the views of one notification row, looked up by id once when the holder is built, so
 * binding a recycled row needs no further findViewById calls.
 */
package app.dating

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravatix.R

class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nameText: TextView = view.findViewById(R.id.notificationName)
    val avatarImage: ImageView = view.findViewById(R.id.notificationAvatar)
    val timeText: TextView = view.findViewById(R.id.notificationTime)
    val requestIcon: ImageView = view.findViewById(R.id.requestIcon)
    val statusIcon: ImageView = view.findViewById(R.id.statusIcon)
}
