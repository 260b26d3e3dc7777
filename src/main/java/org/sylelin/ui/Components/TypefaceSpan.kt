package org.sylelin.ui.Components

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/** Sets a typeface on the text it covers (works on every API level, unlike the framework's Typeface form). */
class TypefaceSpan(private val typeface: Typeface?) : MetricAffectingSpan() {
    override fun updateMeasureState(textPaint: TextPaint) {
        if (typeface != null) textPaint.typeface = typeface
    }

    override fun updateDrawState(ds: TextPaint) {
        if (typeface != null) ds.typeface = typeface
    }
}
