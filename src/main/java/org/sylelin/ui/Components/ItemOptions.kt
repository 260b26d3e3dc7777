/*
 * Builds a popup menu step by step. makeOptions creates it for a fragment and a view whose context
 * it uses, the add methods append rows to one vertical layout, and show wraps that layout in a
 * scrolling dialog placed at the window's top end. Colours are read when a row is added, so
 * setColors only affects rows added after it. The fragment's dismiss callback clears the dialog
 * field, so dismiss and setTranslationY can tell whether a window is up.
 */
package org.sylelin.ui.Components

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import org.sylelin.lua.contrib.UiContributions
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.UserObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme

/**
 * A popup of option rows (icon and title, gaps between groups) shown for a view of a fragment, for
 * example the chat list's menu button. A tapped row closes the popup and runs its action.
 */
class ItemOptions private constructor(private val fragment: BaseFragment, private val scrimView: View) {

    private val context = scrimView.context
    private val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    /**
     * Theme defaults; setColors replaces them.
     */
    private var textColor = fragment.getThemedColor(Theme.key_actionBarDefaultSubmenuItem)
    private var iconColor = fragment.getThemedColor(Theme.key_actionBarDefaultSubmenuItemIcon)
    private var dimAlpha = 0
    /**
     * Kept so that a value set before show is applied once the window exists.
     */
    private var translationY = 0f
    private var dialog: Dialog? = null

    fun setColors(textColor: Int, iconColor: Int): ItemOptions {
        this.textColor = textColor
        this.iconColor = iconColor
        return this
    }

    /** How much the screen behind dims, 0..255. */
    fun setDimAlpha(alpha: Int): ItemOptions {
        dimAlpha = alpha
        return this
    }

    /** A row with an icon and a title. */
    fun add(iconResId: Int, text: CharSequence?, onClick: Runnable): ItemOptions {
        val row = TextView(context)
        row.text = text
        // The colour is captured now, so later setColors calls do not recolour this row.
        row.setTextColor(textColor)
        row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        row.gravity = Gravity.CENTER_VERTICAL
        row.minHeight = AndroidUtilities.dp(48)
        row.setPadding(AndroidUtilities.dp(18), 0, AndroidUtilities.dp(18), 0)
        if (iconResId != 0) {
            // mutate gives this row its own drawable state, so the tint does not reach other users
            // of the same resource.
            context.getDrawable(iconResId)?.mutate()?.let {
                it.setTint(iconColor)
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(it, null, null, null)
                row.compoundDrawablePadding = AndroidUtilities.dp(18)
            }
        }
        row.setOnClickListener {
            // The popup closes before the action runs, so the action sees no popup on screen.
            dismiss()
            onClick.run()
        }
        layout.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return this
    }

    /** A row a plugin contributed to the popup's slot. */
    fun add(item: UiContributions.Item, onClick: Runnable, text: CharSequence?): ItemOptions = add(0, text, onClick)

    /** A view the host built (for example the proxy row), a menu row in the popup's colours. */
    fun add(view: View): ItemOptions {
        (view.parent as? ViewGroup)?.removeView(view)
        (view as? org.sylelin.ui.ActionBar.ActionBarMenuSubItem)?.setColors(textColor, iconColor)
        // The view was first detached from any former parent, since a view can have only one
        // parent. An ActionBarMenuSubItem is also recoloured to the popup's textColor and
        // iconColor.
        layout.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return this
    }

    /** The row of an attach-menu bot: a tap opens it, a long press removes it. */
    fun addBot(bot: TLRPC.TL_attachMenuBot, onClick: Runnable, onLongClick: Runnable): ItemOptions {
        val user = MessagesController.getInstance(fragment.currentAccount).getUser(bot.bot_id)
        // Uses the bot's user name when getUser finds the user for this account, and the bot's
        // short name otherwise.
        add(0, user?.let { UserObject.getUserName(it) } ?: bot.short_name, onClick)
        // The row that add just appended is the last child, so the long press attaches to it.
        layout.getChildAt(layout.childCount - 1).setOnLongClickListener {
            dismiss()
            onLongClick.run()
            true
        }
        return this
    }

    /** The row of a signed-in account, marked when it is the one shown. */
    fun addAccount(account: Int, selected: Boolean, onClick: Runnable): ItemOptions {
        val user = UserConfig.getInstance(account).currentUser
        val name = UserObject.getUserName(user)
        // The selected account's name is prefixed with a check mark and a space.
        return add(0, if (selected) "\u2713 $name" else name, onClick)
    }

    /** A gap between groups of rows. */
    fun addGap(): ItemOptions {
        // A gap before any row is skipped; two calls in a row still add two gaps.
        if (layout.childCount == 0) return this
        val gap = View(context)
        gap.setBackgroundColor(fragment.getThemedColor(Theme.key_divider))
        layout.addView(gap, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(8)))
        return this
    }

    fun setTranslationY(translationY: Float): ItemOptions {
        this.translationY = translationY
        // After show, this moves the open window's y offset at once; before show, the value is
        // only stored.
        dialog?.window?.attributes?.let { it.y = translationY.toInt(); dialog?.window?.attributes = it }
        return this
    }

    /** Shows the rows next to the scrim view's top end corner. */
    fun show(): ItemOptions {
        // While a popup is open, a second show returns it unchanged.
        if (dialog != null) return this
        val d = Dialog(context)
        d.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        val scroll = ScrollView(context)
        scroll.setBackgroundColor(fragment.getThemedColor(Theme.key_actionBarDefault))
        scroll.addView(layout)
        d.setContentView(scroll)
        d.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setGravity(Gravity.TOP or Gravity.END)
            // dimAlpha 0..255 maps to the window's 0..1 dim amount; for example, 51 gives 0.2.
            window.setDimAmount(dimAlpha / 255f)
        }
        dialog = d
        // The field is cleared only if it still holds this dialog, so a late callback from an
        // older dialog cannot clear a newer one.
        fragment.showDialog(d) { if (dialog === d) dialog = null }
        // Applies any offset stored before show.
        setTranslationY(translationY)
        return this
    }

    fun dismiss() {
        // Any exception from dismissing the window is swallowed, and the field is cleared either
        // way.
        dialog?.let { runCatching { it.dismiss() } }
        dialog = null
    }

    companion object {
        @JvmStatic
        fun makeOptions(fragment: BaseFragment, scrimView: View): ItemOptions = ItemOptions(fragment, scrimView)
    }
}
