/*
 * Models work states by level; cancelled and failed use level 0, and initial is one shared
 * instance.
 */
package workstate

/** A tracked work state; [level] orders blocked states. */
open class WorkState(val level: Int)

class BlockedState(level: Int) : WorkState(level)

class CancelledState : WorkState(0)

class FailedState : WorkState(0)

object StateConstants {
    @JvmField
    val initial = WorkState(0)
}
