package y0

/** A running transition that [d] cancels (androidx Transition.cancel() is protected). */
interface q_2 {
    fun d()
}
