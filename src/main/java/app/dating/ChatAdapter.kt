/*
 * Drives one RecyclerView list in one of two modes, fixed by the constructor chosen: a deck of
 * DatingUserProfile cards or a chat of ChatMessage rows. The shared extra field changes meaning
 * with the mode. In dating mode it holds per-card photo indices, and in conversation mode it holds
 * the current username. getItemViewType splits chat rows into own and other messages,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Dating cards
 * hand photo choice to ProfileViewHolder, which reads the index list that syncCounts keeps
 * aligned.
 */
package app.dating

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dravatix.ChatMessage
import com.dravatix.R
import databinding.ProfileBinding
import java.io.Serializable

class ChatAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    enum class Mode {
        DATING,
        CONVERSATION
    }

    private val mode: Mode
    val profiles: ArrayList<Any>
    var imagePath: Any? = null


    // Shared state that depends on the mode
    // For Mode.DATING: stores Integers (currentImageIndex)
    // For Mode.CONVERSATION: holds the current username
    val extra: Serializable

    /**
     * Pads or trims the index list to the profile count and keeps earlier entries at their
     * positions. Three profiles with [2] give [2, 0, 0], and one profile with [2, 0, 0] gives [2].
     * Only valid in dating mode, where extra is the list.
     */
    fun syncCounts() {
        val list = extra as ArrayList<Int>
        // Ensure list size matches profile size, preserving existing values for position
        // If profiles.size > list.size, add default (0) for new items
        while (list.size < profiles.size) {
            list.add(0)
        }
        // If profiles.size < list.size, remove excess
        while (list.size > profiles.size) {
            list.removeAt(list.lastIndex)
        }
    }

    constructor(profiles: MutableList<out Any>) {

        mode = Mode.DATING
        // The caller's list must be an ArrayList, or the cast throws. The cast keeps the same
        // object, so later edits by the caller show up here.
        this.profiles = profiles as ArrayList<Any>

        this.extra = ArrayList<Int>()

        syncCounts()
    }

    constructor(messages: MutableList<out Any>, currentUsername: String, imagePath: String) {
        mode = Mode.CONVERSATION

        this.profiles = messages as ArrayList<Any>
        this.extra = currentUsername

        // imagePath stays null in dating mode. Here it is the one avatar source used for every
        // received message.
        this.imagePath = imagePath
    }

    override fun getItemCount(): Int {
        return when (mode) {
            Mode.DATING -> profiles.size
            Mode.CONVERSATION -> profiles.size
        }
    }

    /**
     * Own messages, whose sender equals the stored username, return 1, and all others return 2.
     * Dating mode falls back to the adapter default.
     */
    override fun getItemViewType(position: Int): Int {
        if (mode == Mode.CONVERSATION) {
            val username = profiles[position] as ChatMessage

            if (username.senderUsername == extra as String) {
                return VIEW_TYPE_OWN_MESSAGE
            } else return VIEW_TYPE_OTHER_MESSAGE
        } else return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val items = profiles

        when (mode) {
            Mode.DATING -> {
                val viewHolder = holder as ProfileViewHolder
                // Resyncing before each bind keeps the index list as long as the profile list,
                // even if profiles changed after construction.
                syncCounts()

                // 1. Get the specific profile for this card
                val profile = items[position] as DatingUserProfile
                val binding = viewHolder.binding

                // 2. Bind static text
                (binding.name as TextView).text = "${profile.name}, ${profile.age}"
                (binding.bio as TextView).text = profile.bio



                // 3. Bind the correct image based on its OWN index
                viewHolder.bindProfile(profile, position)

                (binding.avatar as ImageView).setOnClickListener(
                    ProfileClickListener(profile, viewHolder.adapter, position, viewHolder)
                )
            }

            Mode.CONVERSATION -> {
                val entry = items[position] as ChatMessage
                if(holder is SentMessageViewHolder){
                    holder.messageView.setText(entry.message)
                }else if (holder is UserItemViewHolder) {
                    holder.secondaryText.setText(entry.message)

                    //Bind the Primary Text (Name)
                    holder.primaryText.setText(entry.senderUsername)


                    // The avatar and the sender name are both hidden after being set, so only the
                    // message text shows, though the avatar image is still requested below.
                    holder.avatarImage.setVisibility(View.GONE)
                    holder.primaryText.setVisibility(View.GONE)



                        // Glide loads the adapter-wide imagePath, not a per-sender image, and
                        // shows the placeholder until it arrives.
                        Glide.with(holder.itemView)
                            .load(imagePath as String?)
                            .placeholder(R.drawable.avatar_placeholder)
                            .into(holder.avatarImage)






                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (mode) {
            Mode.DATING -> {
                // Dating mode ignores viewType and always inflates the card layout, then looks up
                // the bio, image and name views.
                val rootView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_dating_card,
                    parent,
                    false
                )
                val bioId = R.id.bio
                val bioView = rootView.findViewById<View>(bioId) as TextView?
                if (bioView != null) {
                    val avatarId = R.id.image
                    val avatarView = rootView.findViewById<View>(
                        avatarId
                    ) as ImageView?
                    if (avatarView != null) {
                        val nameId = R.id.name
                        val nameView = rootView.findViewById<View>(
                            nameId
                        ) as TextView?
                        if (nameView != null) {
                            // The card root must be a FrameLayout, or this cast throws.
                            val cardRoot = rootView as FrameLayout
                            val binding = ProfileBinding(cardRoot, bioView, avatarView, nameView)
                            ProfileViewHolder(this, binding)
                        } else {
                            throw NullPointerException("Missing required view with ID: ".plus(
                                    rootView.getResources().getResourceName(nameId)))
                        }
                    } else {
                        throw NullPointerException("Missing required view with ID: ".plus(
                                rootView.getResources().getResourceName(avatarId)))
                    }
                } else {
                    throw NullPointerException("Missing required view with ID: ".plus(
                            rootView.getResources().getResourceName(bioId)))
                }
            }

            Mode.CONVERSATION -> {
                val inflater = LayoutInflater.from(parent.getContext())
                // VIEW_TYPE_HEADER shares the value 1 with VIEW_TYPE_OWN_MESSAGE, so own messages
                // get the sent layout and type 2 gets the received one.
                if (viewType == VIEW_TYPE_HEADER) {
                    val view = inflater.inflate(R.layout.item_message_sent, parent, false)
                    SentMessageViewHolder(view)
                } else {
                    val view = inflater.inflate(R.layout.item_message_received, parent, false)
                    UserItemViewHolder(view)
                }
            }
        }
    }

    companion object {
        private const val VIEW_TYPE_HEADER = 1

        private const val VIEW_TYPE_OWN_MESSAGE = 1
        private const val VIEW_TYPE_OTHER_MESSAGE = 2
    }
}
