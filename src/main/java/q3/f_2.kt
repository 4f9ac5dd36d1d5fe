package q3

import android.content.Intent

/** Firebase messaging's intent service side: [a] finishes the work for one intent. */
interface f_2 {
    fun a(intent: Intent)
}
