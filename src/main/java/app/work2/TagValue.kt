/*
 * Holds a tag string paired with an optional value; neither can be reassigned.
 */
package app.work2

class TagValue(@JvmField val tag: String, @JvmField val value: String?)
