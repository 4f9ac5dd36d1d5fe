/*
 * Theme colour lookup. An attribute that references a resource is loaded with getColor; otherwise
 * its inline data is returned, and an unresolved attribute gives 0.
 */
package com.dravatix

import android.content.Context
import android.util.TypedValue

/** App helpers called statically from the activities. */
object CoreUtils {
    @JvmStatic
    fun resolveColorAttr(context: Context, attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }
}
