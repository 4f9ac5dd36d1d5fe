/*
 * Declares one untyped step; callers cast both the argument and the result themselves.
 */
package sqlite

/** A step run on the event store's database or on a cursor of it. */
interface DbFunction {
    fun apply(database: Any?): Any?
}
