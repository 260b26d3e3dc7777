/*
 * Builds a TypefaceSpan from a Typeface through a Java-callable static method; that constructor
 * requires API 28.
 */
package org.sylelin.ui.chat

import android.graphics.Typeface
import android.text.style.TypefaceSpan

object TypefaceSpanFactory {
    @JvmStatic
    fun createTypefaceSpan(typeface: Typeface): TypefaceSpan {
        return TypefaceSpan(typeface)
    }
}
