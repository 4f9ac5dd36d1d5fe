/*
 * Gathers the dating screen's views into one object, so callers look each one up only once. bind()
 * takes the inflated root, finds every child by id, and passes them to the constructor in
 * declaration order.
 */
package app.ui

import android.view.View
import android.widget.ProgressBar
import com.dravatix.R
import com.yuyakaido.android.cardstackview.CardStackView

/** View binding of R.layout.fragment_dating (DatingFragment). */
class DatingBinding(
    @JvmField val root: View,
    @JvmField val cardStackView: CardStackView,
    @JvmField val progressBar: ProgressBar,
    @JvmField val button0: View,
    @JvmField val button1: View,
    @JvmField val button2: View,
    @JvmField val button3: View,
    @JvmField val button4: View,
    @JvmField val button5: View,
    @JvmField val button6: View,
    @JvmField val viewIndicator0: View,
    @JvmField val viewIndicator1: View,
    @JvmField val viewIndicator2: View,
    @JvmField val viewIndicator3: View
) {
    companion object {
        @JvmStatic
        fun bind(view: View) = DatingBinding(
            view, view.findViewById(R.id.cardStackView), view.findViewById(R.id.progressBar),
            view.findViewById(R.id.button0), view.findViewById(R.id.button1), view.findViewById(R.id.button2),
            view.findViewById(R.id.button3), view.findViewById(R.id.button4), view.findViewById(R.id.button5),
            view.findViewById(R.id.button6), view.findViewById(R.id.viewIndicator0),
            view.findViewById(R.id.viewIndicator1), view.findViewById(R.id.viewIndicator2),
            view.findViewById(R.id.viewIndicator3)
        )
    }
}
