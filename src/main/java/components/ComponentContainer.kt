/*
 * A lookup by class; the result is untyped, so callers cast it.
 */
package components

/** The container components are made from (Firebase ComponentContainer): [get] gets the instance of a type. */
interface ComponentContainer {
    fun get(cls: Class<*>): Any?
}
