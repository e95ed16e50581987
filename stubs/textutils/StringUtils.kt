// Stand-in for the SDK's string helpers.
package textutils

object StringUtils {

    /** The part of [text] after the last [delimiter], or [missing] when there is none. */
    @JvmStatic
    fun substringAfterLast(delimiter: Char, text: String, missing: String) =
        text.substringAfterLast(delimiter, missing)
}
