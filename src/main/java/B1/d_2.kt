package B1

/** The container components are made from (Firebase ComponentContainer): [a] gets the instance of a type. */
interface d_2 {
    fun a(cls: Class<*>): Any?
}
