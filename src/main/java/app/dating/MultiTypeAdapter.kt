/*
 * Binds one of three row kinds to a RecyclerView: blocked users, notifications or UUID request
 * entries. The kind is fixed by whichever constructor built the adapter. The stored viewType
 * decides both the layout onCreateViewHolder inflates and how onBindViewHolder casts the holder
 * and the item, so every item in the list must match that kind. Click listeners are attached at
 * bind time and carry the bound item.
 */
package app.dating

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dravatix.R

class MultiTypeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    val items: MutableList<*>
    /**
     * Only the UUID branch reads listener, casting it to CallbackLambdas. Blocked-user rows use
     * the holder's adapter reference and notification rows use this adapter instead.
     */
    val listener: Function<*>
    /**
     * Holds 0 for blocked users, 1 for notifications and 2 for UUID requests, and never changes
     * after construction.
     */
    val viewType: Int

    constructor(blockedUsers: MutableList<*>, listener: (BlockedUser) -> Unit) {
        this.items = blockedUsers
        this.listener = listener
        this.viewType = 0
    }

    constructor(items: MutableList<Any?>) {
        this.items = items
        // This constructor takes no listener and always uses the shared UUID click listener.
        this.listener = CallbackLambdas.uuidClickListener
        this.viewType = 2
    }

    constructor(notificationList: MutableList<*>, listener: FragmentResultCallback) {
        this.items = notificationList
        this.listener = listener
        this.viewType = 1
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> {
                val blockedUserHolder = holder as BlockedUserViewHolder
                val blockedUser = items[position] as BlockedUser
                val blockedUsername = blockedUser.blockedUsername
                blockedUserHolder.textView.text = blockedUsername
                // The click handler gets mode 0, the holder's adapter and the bound user.
                blockedUserHolder.itemView.setOnClickListener(ClickHandler(0, blockedUserHolder.adapter, blockedUser))
            }
            1 -> {
                val notificationHolder = holder as NotificationViewHolder
                val notification = items[position] as NotificationItem
                val title: String? = notification.fromUser
                notificationHolder.nameText.text = title
                com.bumptech.glide.Glide.with(notificationHolder.itemView.context)
                    .load(notification.imagePath)
                    .placeholder(R.drawable.baseline_person_24)
                    .into(notificationHolder.avatarImage)
                val messageCount = notification.messageCount
                val timeText = notificationHolder.timeText
                // The count badge shows only for positive counts: 3 shows "3", while 0 hides the
                // view as GONE.
                if (messageCount > 0) {
                    timeText.visibility = View.VISIBLE
                    timeText.text = messageCount.toString()
                } else {
                    timeText.visibility = View.GONE
                }
                notificationHolder.requestIcon.visibility = if (notification.isNew) View.VISIBLE else View.GONE
                notificationHolder.itemView.setOnClickListener(ClickActionListener(notification, notificationHolder, this, 3))
                val type = notification.type

                val imageView: ImageView = notificationHolder.statusIcon
                // The hash selects a branch and the string comparison confirms it. Any type other
                // than "1", "2" or "3" leaves the status icon unchanged.
                when (type.hashCode()) {
                    49/*'1'*/ -> {
                        if (type == "1") {
                            imageView.setImageResource(R.drawable.ic_launcher_foreground)
                        }
                    }
                    50/*'2'*/ -> {
                        if (type == "2") {
                            imageView.setImageResource(R.drawable.searching)
                        }
                    }
                    51/*'3'*/ -> {
                        if (type == "3") {
                            imageView.setImageResource(R.drawable.globe)
                        }
                    }
                }
            }
            else -> {
                val uuidHolder = holder as UuidRequestViewHolder
                // Items must be Strings here. The string is not shown in the row; it only goes to
                // a click handler with mode 5.
                val uuid = items[position] as String
                val clickListener = listener as CallbackLambdas
                uuidHolder.itemView.setOnClickListener(ClickHandler(5, clickListener, uuid))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (this.viewType) {
            0 -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.custom_item_view, parent, false)
                BlockedUserViewHolder(this, view)
            }
            1 -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.notification_item, parent, false)
                NotificationViewHolder(view)
            }
            else -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.user_has_request, parent, false)
                UuidRequestViewHolder(view)
            }
        }
    }
}
