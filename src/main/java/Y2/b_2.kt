package Y2

/** A registered component; [f] makes its instance (Firebase Component). */
class b_2<T>(@JvmField val f: e_2<T>)
