package org.sylelin.ui.ActionBar

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import org.sylelin.messenger.AndroidUtilities

/** A dialog that sits at the bottom of the screen and holds one custom view. */
open class BottomSheet @JvmOverloads constructor(
    context: Context,
    needFocus: Boolean,
    @JvmField protected var resourcesProvider: Theme.ResourcesProvider? = null,
) : Dialog(context) {

    constructor(context: Context, needFocus: Boolean, fullWidth: Boolean, resourcesProvider: Theme.ResourcesProvider?) :
        this(context, needFocus, resourcesProvider)

    /** The sheet's frame; the custom view goes inside it. */
    @JvmField val containerView: FrameLayout = FrameLayout(context)
    /** The sheet's whole window around [containerView]; a tap on it outside the frame closes the sheet. */
    @JvmField val container = ContainerView(context)
    private var customView: View? = null
    private var customViewGravity = Gravity.TOP or Gravity.START
    private var applyTopPadding = true
    private var applyBottomPadding = true
    private var dismissed = false

    protected fun getThemedColor(key: Int): Int = Theme.getColor(key, resourcesProvider)

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        containerView.setBackgroundColor(getThemedColor(Theme.key_dialogBackground))
        containerView.setPadding(0, if (applyTopPadding) AndroidUtilities.dp(8f) else 0, 0, if (applyBottomPadding) AndroidUtilities.dp(8f) else 0)
        customView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            containerView.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, customViewGravity))
        }
        val root = container
        (containerView.parent as? ViewGroup)?.removeView(containerView)
        root.addView(containerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        containerView.isClickable = true
        root.setOnClickListener { if (isCancelableOutside()) dismiss() }
        setContentView(root)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    protected open fun isCancelableOutside(): Boolean = true

    fun setCustomView(view: View?) { customView = view }

    fun setCustomView(view: View?, gravity: Int) {
        customView = view
        customViewGravity = gravity
    }

    fun setApplyTopPadding(value: Boolean) { applyTopPadding = value }
    fun setApplyBottomPadding(value: Boolean) { applyBottomPadding = value }

    fun fixNavigationBar() = fixNavigationBar(getThemedColor(Theme.key_dialogBackground))

    fun fixNavigationBar(color: Int) {
        window?.navigationBarColor = color
    }

    override fun dismiss() {
        if (dismissed) return
        dismissed = true
        dismissInternal()
    }

    /** Takes the sheet off screen; subclasses add their own clean-up. */
    open fun dismissInternal() {
        super.dismiss()
    }

    /** The window-filling view that holds the sheet's frame. */
    open class ContainerView(context: Context) : FrameLayout(context)

    /** Builds a [BottomSheet] holding one custom view. */
    class Builder @JvmOverloads constructor(context: Context, needFocus: Boolean = false, resourcesProvider: Theme.ResourcesProvider? = null) {
        private val sheet = BottomSheet(context, needFocus, resourcesProvider)

        fun setCustomView(view: View?): Builder = apply { sheet.setCustomView(view) }
        fun setCustomView(view: View?, gravity: Int): Builder = apply { sheet.setCustomView(view, gravity) }
        fun setApplyTopPadding(value: Boolean): Builder = apply { sheet.setApplyTopPadding(value) }
        fun setApplyBottomPadding(value: Boolean): Builder = apply { sheet.setApplyBottomPadding(value) }
        fun create(): BottomSheet = sheet
        fun show(): BottomSheet = sheet.also { it.show() }
    }
}
