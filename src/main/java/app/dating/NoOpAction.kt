package app.dating

// Function that does nothing.
class NoOpAction : () -> Unit {
    override fun invoke() = Unit
    /**
     * Holds no state, so a single shared instance can serve every caller.
     */
    companion object { val NO_OP = NoOpAction() }
}
