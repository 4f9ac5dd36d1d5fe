/*
 * Row view holder that looks up its single TextView once and keeps a reference to the
 * MultiTypeAdapter that created it.
 */
package app.dating

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravatix.R

public class BlockedUserViewHolder(
    public val adapter: MultiTypeAdapter,
    view: View,
) : RecyclerView.ViewHolder(view) {
    /**
     * findViewById runs once, at construction; a layout without nullLabel makes this non-null
     * property fail right there.
     */
    public val textView: TextView = view.findViewById(R.id.nullLabel)
}
