/*
 * Sorts notifications newest first for every kind, since the when has only an else branch: a time
 * of 9 comes before 5.
 */
package sorting

import app.dating.NotificationItem

/** Orders notifications; kind 3: most recent activity first. */
class SortComparator(val kind: Int) : Comparator<NotificationItem> {
    override fun compare(a: NotificationItem, b: NotificationItem): Int = when (kind) {
        else -> b.lastActivityTime.compareTo(a.lastActivityTime)
    }
}
