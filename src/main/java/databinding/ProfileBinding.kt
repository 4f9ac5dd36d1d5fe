package databinding

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/** View binding of the dating card layout (R.layout.item_dating_card), built by ChatAdapter's DATING mode. */
class ProfileBinding(
    @JvmField val root: FrameLayout,
    @JvmField val bio: TextView,
    @JvmField val avatar: ImageView,
    @JvmField val name: TextView
)
