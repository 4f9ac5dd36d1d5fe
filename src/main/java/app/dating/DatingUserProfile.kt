/*
 * Record of a profile's fields, Serializable for Java serialization; only the photos list can
 * change after construction.
 */
package app.dating

import java.io.Serializable

data class DatingUserProfile(
    val name:String,
    val age:Int,
    val height:String,
    val bio:String,
    val photos:MutableList<String>,
    val gender:String,
    val preference:String
):Serializable
