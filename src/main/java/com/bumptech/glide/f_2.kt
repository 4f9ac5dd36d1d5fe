package com.bumptech.glide

/** Holds a reference to an open database (androidx.sqlite's DBRefHolder); empty until one is opened. */
class f_2(@JvmField val kind: Int) {
    @JvmField
    var db: Any? = null
}
