/*
 * Builds one clickable row view for a shadow-banned user id: a colored circle with an initial,
 * then a name line and a secondary line. The user is looked up on the account's
 * MessagesController. When that lookup fails or gives null, the name, the initial and the second
 * line fall back to the "#id" form, so a row can be drawn for any id. The circle color depends
 * only on the id, so the same user keeps one color across rebuilds.
 */
package org.sylelin.filters

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserObject
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper

/**
 * Строка-плитка пользователя из теневого бана: кружок с первой буквой имени на цвете
 * из палитры + имя + @username (или #id).
 */
object ShadowBanViews {

    /**
     * Six ARGB colors for the avatar circle, picked by the user id modulo the array size.
     */
    private val PALETTE = intArrayOf(
        0xFFF08752.toInt(),
        0xFFF0698A.toInt(),
        0xFF8E7BFF.toInt(),
        0xFF4FA3FF.toInt(),
        0xFF3FC98E.toInt(),
        0xFFFFC44D.toInt()
    )

    fun row(context: Context, currentAccount: Int, uid: Long, onClick: () -> Unit): View {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            val padH = AndroidUtilities.dp(13f)
            // The same horizontal padding on both sides and 8 dp at the top and bottom.
            setPadding(padH, AndroidUtilities.dp(8f), padH, AndroidUtilities.dp(8f))
        }

        val user = runCatching { MessagesController.getInstance(currentAccount).getUser(uid) }.getOrNull()
        val name = user?.let { UserObject.getUserName(it) } ?: "#$uid"
        // Takes the uppercased first character of the name. A fallback name like "#42" gives "#",
        // and an empty name gives "…".
        val letter = name.firstOrNull()?.uppercaseChar()?.toString() ?: "…"

        val avatar = FrameLayout(context).apply {
            val dot = ImageView(context).apply {
                setImageDrawable(GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    // Kotlin % keeps the sign of a negative id, so the size is added back before a
                    // second rem. For uid -7 this gives -1, then 5, then 5; for uid 14 it gives 2,
                    // then 8, then 2. The index always stays in 0..5.
                    val idx = ((uid % PALETTE.size).toInt() + PALETTE.size).rem(PALETTE.size)
                    setColor(PALETTE[idx])
                })
            }
            addView(dot, LayoutHelper.createFrame(40, 40))
            val letterView = TextView(context).apply {
                textSize = 16f
                setTextColor(0xFFFFFFFF.toInt())
                gravity = Gravity.CENTER
                text = letter
            }
            // The letter view is added after the circle at the same 40x40 size, so it draws on top
            // of it, centered.
            addView(letterView, LayoutHelper.createFrame(40, 40))
        }
        row.addView(avatar, LayoutHelper.createLinear(40, 40, 0f, 0f, 12f, 0f))

        val texts = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        texts.addView(TextView(context).apply {
            textSize = 16f
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            // Long names are cut to one line ending in an ellipsis.
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            text = name
        }, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT))
        texts.addView(TextView(context).apply {
            textSize = 13f
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText))
            maxLines = 1
            // Shows "@username" when the user has a non-empty username; otherwise, including when
            // the user is null, it shows "#uid".
            text = runCatching { user?.username }.getOrNull()?.takeIf { it.isNotEmpty() }?.let { "@$it" } ?: "#$uid"
        }, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT))
        // Zero width with weight 1 lets the text column take the space left after the avatar.
        row.addView(texts, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f))

        row.setOnClickListener { onClick() }
        // A long press runs the same action as a tap and returns true, so the press is consumed.
        row.setOnLongClickListener {
            onClick()
            true
        }
        return row
    }
}
