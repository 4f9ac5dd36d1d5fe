package components

/** A registered component; [factory] makes its instance (Firebase Component). */
class Component<T>(@JvmField val factory: ComponentFactory<T>)
