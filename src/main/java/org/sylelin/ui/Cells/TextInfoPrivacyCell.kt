/*
 * Shows either a block of small grey text with tappable links on the grey background, or, after
 * setFixedSize, an empty spacer of a set height. The text sits inside margins of 21dp at the
 * sides, 10dp above and 17dp below; the second constructor replaces only the bottom margin.
 * onMeasure picks between the two forms: a non-zero fixedSize fixes the height and skips measuring
 * the text altogether.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/** An explanation under a group of rows, in small grey text on the grey background. */
open class TextInfoPrivacyCell @JvmOverloads constructor(
    context: Context,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : FrameLayout(context) {

    @JvmField val textView: TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText4, resourcesProvider))
        setLinkTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteLinkText, resourcesProvider))
        // LinkMovementMethod makes link spans in the text respond to taps.
        movementMethod = LinkMovementMethod.getInstance()
    }

    init {
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray, resourcesProvider))
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            setMargins(AndroidUtilities.dp(21f), AndroidUtilities.dp(10f), AndroidUtilities.dp(21f), AndroidUtilities.dp(17f))
        })
    }

    /** [padding] is the bottom padding in dp (a spacer cell passes its own). */
    constructor(context: Context, padding: Int, resourcesProvider: Theme.ResourcesProvider?) : this(context, resourcesProvider) {
        (textView.layoutParams as LayoutParams).bottomMargin = AndroidUtilities.dp(padding.toFloat())
    }

    /**
     * 0 means no fixed size, so the text's own height is used.
     */
    private var fixedSize = 0

    /** A fixed height in dp, with no text: a spacer. */
    fun setFixedSize(sizeDp: Int) {
        fixedSize = sizeDp
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // setFixedSize(12) at 2x density gives a 24px-tall row at the parent's full width.
        // setFixedSize(0) goes back to measuring the text.
        if (fixedSize != 0) setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(fixedSize.toFloat()))
        else super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setText(text: CharSequence?) { textView.text = text }

    fun getTextView(): TextView = textView
}
