/*
 * Keeps sign-up input in process-wide mutable fields, all empty strings until assigned.
 */
package session

/** The sign-up in progress: e-mail, username, password, image file name and OTP code. */
object SignUpForm {
    @JvmField var email: String = ""
    @JvmField var username: String = ""
    @JvmField var password: String = ""
    @JvmField var imageFileName: String = ""
    @JvmField var otpCode: String = ""
}
