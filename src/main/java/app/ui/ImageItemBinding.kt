/*
 * Wraps one pager page whose layout is a single ImageView, so image and preview are the same
 * object as root.
 */
package app.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.dravatix.R

/** View binding of R.layout.item_image, one page of the preview photo pager (root ImageView). */
class ImageItemBinding(@JvmField val root: ImageView) {
    @JvmField val image: ImageView = root
    @JvmField val preview: ImageView = root

    companion object {
        /**
         * A null parent means nothing is attached, even when attachToParent is true.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ImageItemBinding(inflater.inflate(R.layout.item_image, parent, false) as ImageView)
                .also { if (attachToParent) parent?.addView(it.root) }
    }
}
