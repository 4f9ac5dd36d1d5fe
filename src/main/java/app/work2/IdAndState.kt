package app.work2

import workstate.WorkStateHashes
import workstate.WorkStateNames

class IdAndState {
    @JvmField
    var id: String? = null
    @JvmField
    var state: Int = 0


    /**
     * Two instances are equal only when both id and state match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IdAndState) return false

        if (id != other.id) return false
        if (state != other.state) return false

        return true
    }

    override fun hashCode(): Int {
        // A null id hashes as 0. Equal objects share id and state, so their hashes agree.
        var result = id?.hashCode() ?: 0
        result = 31 * result +  WorkStateHashes.hash(state)
        return result
    }

    override fun toString(): String {
        return "IdAndState(id=$id, state=${WorkStateNames.stateName(state)})"
    }
}
