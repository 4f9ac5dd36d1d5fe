/*
 * Declares an accessibility command interface for views and two holder classes that each keep one
 * NodeProvider, one for API 26 and later, one for earlier levels.
 */
package accessibility

import android.view.View

/** Accessibility commands of a view (ViewPager2's page-forward command). */
interface NodeProvider {
    fun advanceViewPager(view: View): Boolean
}

/** The platform node provider (API 26+) that serves [provider]. */
class NodeProviderApi26(val provider: NodeProvider)

/** The platform node provider (before API 26) that serves [provider]. */
class NodeProviderLegacy(val provider: NodeProvider)
