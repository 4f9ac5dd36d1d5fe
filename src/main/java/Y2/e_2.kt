package Y2

/** Makes a component's instance from the container (Firebase ComponentFactory). */
interface e_2<T> {
    fun c(container: B1.d_2): Any?
}
