/*
 * Launches MainActivity under Robolectric and prints the backend's base URL, the screen class and
 * an indented tree of the visible views; it asserts nothing.
 */
package com.dravatix

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start command's host (README): starts the stand-in backend, launches the launcher activity
 * under Robolectric and prints what the screen shows. Run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : BackendTest() {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("Backend stand-in at " + backend.baseUrl())
        println("Screen: " + activity.javaClass.simpleName)
        show(activity.window.decorView, "")
    }

    private fun show(view: View, indent: String) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else ""
        // A text view shows its text, or its hint when the text is empty.
        val text = (view as? TextView)?.let { " \"" + (it.text.ifEmpty { it.hint ?: "" }) + "\"" } ?: ""
        // A view with neither id nor text is not printed, but its children still are, one level
        // deeper.
        if (id.isNotEmpty() || text.isNotEmpty()) println(indent + view.javaClass.simpleName + " " + id + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }
}
