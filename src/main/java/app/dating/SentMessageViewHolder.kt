/*
 * Looks up its one TextView at construction, so binding code reads messageView without another
 * findViewById.
 */
package app.dating

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravatix.R

/**
 * The layout must contain headerTitle, or the non-null property fails at construction.
 */
class SentMessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val messageView: TextView = view.findViewById(R.id.headerTitle)
}
