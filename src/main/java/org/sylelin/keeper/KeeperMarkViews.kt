/*
 * Builds the settings views for the deleted-message mark: a preview of an incoming message bubble
 * and a row of color swatches. Both read KeeperConfig once while being built, so a changed setting
 * shows only in a newly built view. markDrawable maps the mark type to an icon resource and is
 * exposed to Java callers through @JvmStatic.
 */
package org.sylelin.keeper

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.AndroidUtilities.dp
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.UserObject
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.AvatarDrawable
import org.sylelin.ui.Components.BackupImageView
import org.sylelin.ui.Components.ChatWallpaperFrame
import org.sylelin.ui.Components.ColoredImageSpan
import org.sylelin.ui.Components.LayoutHelper

object KeeperMarkViews {

    /**
     * Accessibility names kept in step with KeeperConfig.MARK_COLORS. swatchRow reads one name per
     * color, so MARK_COLORS must have no more than these eight entries.
     */
    private val SWATCH_NAMES = intArrayOf(
        R.string.MarkColorGray,
        R.string.MarkColorRed,
        R.string.MarkColorDarkRed,
        R.string.MarkColorPink,
        R.string.MarkColorPurple,
        R.string.MarkColorDeepPurple,
        R.string.MarkColorIndigo,
        R.string.MarkColorBlue
    )

    /**
     * Fakes an incoming message from the current user. A 36dp avatar sits bottom-aligned beside a
     * rounded bubble holding the sender name, placeholder text and a time line with the mark. The
     * bubble is dimmed to 55% opacity when translucent deleted messages are on.
     */
    fun markPreview(context: Context, account: Int): View {
        val preview = ChatWallpaperFrame(context)
        preview.setPadding(dp(10f), dp(10f), dp(40f), dp(10f))

        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.BOTTOM
        }

        val user = UserConfig.getInstance(account).currentUser
        val avatar = BackupImageView(context).apply {
            setRoundRadius(dp(18f))
            setForUserOrChat(user, AvatarDrawable(user))
        }
        row.addView(avatar, LayoutHelper.createLinear(36, 36, (0).toFloat(), (0).toFloat(), 6f, (0).toFloat()))

        val bubble = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                cornerRadius = dp(14f).toFloat()
                setColor(Theme.getColor(Theme.key_chat_inBubble))
            }
            setPadding(dp(10f), dp(6f), dp(10f), dp(6f))
            if (KeeperConfig.translucentDeleted(account)) alpha = 0.55f
        }

        val name = TextView(context).apply {
            textSize = 14f
            typeface = AndroidUtilities.bold()
            isSingleLine = true
            ellipsize = TextUtils.TruncateAt.END
            // The name color comes from the avatar color index of the user id, using 0 when there
            // is no current user.
            setTextColor(Theme.getColor(Theme.keys_avatar_nameInMessage[AvatarDrawable.getColorIndex(user?.id ?: 0L)]))
            text = UserObject.getUserName(user)
        }
        bubble.addView(name, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT))

        val body = TextView(context).apply {
            textSize = 15f
            setTextColor(Theme.getColor(Theme.key_chat_messageTextIn))
            text = LocaleController.getString(R.string.MessageText)
        }
        bubble.addView(body, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT))

        val time = TextView(context).apply {
            textSize = 12f
            setTextColor(Theme.getColor(Theme.key_chat_inTimeText))
            val stamp = LocaleController.getInstance().getFormatterDay().format(System.currentTimeMillis())
            text = previewLine(account, stamp)
            // Screen readers get the plain time instead of the icon's placeholder letter.
            contentDescription = stamp
        }
        bubble.addView(time, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.END))

        row.addView(bubble, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT))
        preview.addView(row, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT.toFloat()))
        return preview
    }

    /**
     * Type 0 maps to no drawable, so the time is returned unmarked. Otherwise a 12dp icon replaces
     * the first char of "d ", which leaves a space before the time. A mark color of 0 keeps the
     * icon's own color.
     */
    private fun previewLine(account: Int, stamp: String): CharSequence {
        val color = KeeperConfig.deletedMarkColor(account)
        val drawable = markDrawable(KeeperConfig.deletedMarkType(account))
        if (drawable == 0) return stamp

        val span = SpannableStringBuilder("d ").apply {
            setSpan(ColoredImageSpan(drawable).apply {
                setSize(dp(12))
                setTopOffset(1)
                if (color != 0) setOverrideColor(color)
            }, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return TextUtils.concat(span, stamp)
    }

    /**
     * One equal-weight cell per color spreads the swatches across the row, and the current index
     * gets a white ring. Tapping stores the index and calls onSelected, but the rings here never
     * change, so the ring moves only when the row is built again.
     */
    fun swatchRow(context: Context, account: Int, onSelected: () -> Unit): View {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            val pad = dp(9f)
            setPadding(pad, dp(11f), pad, dp(11f))
        }

        val selected = KeeperConfig.markColorIndex(account)
        for (i in KeeperConfig.MARK_COLORS.indices) {
            val cell = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
            }
            val swatch = ImageView(context).apply {
                setImageDrawable(swatchDrawable(KeeperConfig.MARK_COLORS[i], i == selected))
                contentDescription = LocaleController.getString(SWATCH_NAMES[i])
                setOnClickListener {
                    KeeperConfig.setMarkColorIndex(account, i)
                    onSelected()
                }
            }
            cell.addView(swatch, LayoutHelper.createLinear(36, 36))
            row.addView(cell, LinearLayout.LayoutParams(0, LayoutHelper.WRAP_CONTENT, 1f))
        }
        return row
    }

    private fun swatchDrawable(color: Int, selected: Boolean) = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(color)
        if (selected) setStroke(dp(2.5f), Color.WHITE)
    }

    @JvmStatic
    fun markDrawable(type: Int): Int = when (type) {
        0 -> 0
        2 -> R.drawable.mini_bookmark
        3 -> R.drawable.msg_flag_filled
        else -> R.drawable.msg_delete_filled
    }
}
