/*
 * Writes to a view, so it must be invoked on the UI thread.
 */
package app.dating

// -----------------------------------------------------------------------
// RefreshButtonReset
// Re-enables the refresh button and restores its label.
// -----------------------------------------------------------------------
class RefreshButtonReset(
    val fragment: ProfileFragment,
    val action: Int
) : () -> Unit {
    override fun invoke() {
        // Both branches do the same work, so the result is identical for every action value.
        when (action) {
            0 -> {
                fragment.refreshButton.isEnabled = true
                fragment.refreshButton.text = "Refresh"
            }
            else -> {
                fragment.refreshButton.isEnabled = true
                fragment.refreshButton.text = "Refresh"
            }
        }
    }
}
