/*
 * Callers set extras, link URI and flags through this interface, then call buildContentInfo for
 * the result.
 */
package compat

import android.net.Uri
import android.os.Bundle
import androidx.core.view.ContentInfoCompat

/** Builds a ContentInfoCompat (androidx's ContentInfoCompat builder). */
interface ItemCallback {
    fun setExtras(extras: Bundle)
    fun setLinkUri(linkUri: Uri?)
    fun setFlags(flags: Int)
    fun buildContentInfo(): ContentInfoCompat
}
