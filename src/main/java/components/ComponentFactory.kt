/*
 * Receives the container so creation can fetch its dependencies by class.
 */
package components

/** Makes a component's instance from the container (Firebase ComponentFactory). */
interface ComponentFactory<T> {
    fun create(container: ComponentContainer): Any?
}
