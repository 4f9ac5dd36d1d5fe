/*
 * One user's contact, status and link fields, Serializable for Java object serialization.
 */
package app.dating

import java.io.Serializable

data class UserProfile(
    val email:String?,
    val username: String?,
    val status: String?,
    val instagramLink: String?,
    val linkedinLink: String?,
    val profileImagePath: String
) : Serializable
