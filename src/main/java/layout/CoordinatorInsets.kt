/*
 * Exposes two private CoordinatorLayout fields as read-write extension properties through
 * reflection, so callers can read or replace the last applied insets and switch status-bar
 * background painting.
 */
package layout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.WindowInsetsCompat

/**
 * These lookups run once, when this file's top-level properties initialize, and every get and set
 * reuses the same Field objects.
 */
private val lastInsetsField = CoordinatorLayout::class.java.getDeclaredField("mLastInsets").apply { isAccessible = true }
private val drawStatusBarField = CoordinatorLayout::class.java.getDeclaredField("mDrawStatusBarBackground").apply { isAccessible = true }

/** The window insets CoordinatorLayout last applied (its private mLastInsets). */
var CoordinatorLayout.lastInsets: WindowInsetsCompat?
    get() = lastInsetsField.get(this) as WindowInsetsCompat?
    set(value) = lastInsetsField.set(this, value)

/** Whether CoordinatorLayout paints the status-bar background (its private mDrawStatusBarBackground). */
var CoordinatorLayout.drawStatusBarBackground: Boolean
    get() = drawStatusBarField.getBoolean(this)
    set(value) = drawStatusBarField.setBoolean(this, value)
