/*
 * Keeps only the ASCII digits 0 to 9, in order, so "+1 (555)" gives "1555"; a null input gives an
 * empty string.
 */
package org.sylelin.PhoneFormat

/** Phone number text helpers. */
object PhoneFormat {
    /** [str] with every character but the digits removed. */
    @JvmStatic
    fun stripExceptNumbers(str: String?): String {
        str ?: return ""
        val sb = StringBuilder(str.length)
        for (c in str) if (c in '0'..'9') sb.append(c)
        return sb.toString()
    }
}
