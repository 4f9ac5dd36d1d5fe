/*
 * Defines a deferred lifecycle step: its target level plus the action to perform.
 */
package lifecycle

/** A lifecycle step queued until the map delegate exists; [getState] is the lifecycle level it brings the delegate to. */
interface Request {
    fun getState(): Int
    fun run()
}
