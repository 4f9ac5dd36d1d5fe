package V2

/** The e-mail of the logged-in user. */
object b_2 {
    @JvmField var a: String = ""
}
