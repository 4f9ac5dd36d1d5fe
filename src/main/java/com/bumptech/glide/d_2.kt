package com.bumptech.glide

/** The sign-up in progress: e-mail, username, password, image file name and OTP code. */
object d_2 {
    @JvmField var a: String = ""
    @JvmField var b: String = ""
    @JvmField var c: String = ""
    @JvmField var d: String = ""
    @JvmField var e: String = ""
}
