/*
 * Removes the row at the saved position from the explore list and animates its removal.
 */
package app.dating

class ProfileRemoveAction(val fragment: ExploreFragment, val position: Int) : Function0<Unit> {
    override fun invoke() {
        val items = this.fragment.userProfileAdapter.items
        items.removeAt(position)
        this.fragment.userProfileAdapter.notifyItemRemoved(this.position)
    }
}
