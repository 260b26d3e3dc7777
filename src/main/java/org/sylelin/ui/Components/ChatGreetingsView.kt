package org.sylelin.ui.Components

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ImageLocation
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.chat.ThemeDelegate

/**
 * The greeting an empty private chat shows: its sticker above "No messages here yet" and a line under it;
 * [sticker] is the greeting sticker to send with one tap (the admin's, or null before one is loaded).
 */
open class ChatGreetingsView(
    context: Context,
    val user: TLRPC.User?,
    val type: Int,
    sticker: TLRPC.Document?,
    private val themeDelegate: ThemeDelegate?,
) : LinearLayout(context) {
    val titleView = TextView(context)
    val descriptionView = TextView(context)
    val stickerView = BackupImageView(context)
    /** The greeting sticker, drawn by [stickerView] (hidden while there is none). */
    var sticker: TLRPC.Document? = null
        set(value) {
            field = value
            value?.let { stickerView.imageReceiver.setImage(ImageLocation.getForDocument(it), null, null, null, null, it.size, "webp", null, 1) }
            stickerView.visibility = if (value == null) GONE else VISIBLE
        }
    /** Called with the sticker when the user taps the greeting. */
    var listener: ((TLRPC.Document?) -> Unit)? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12))
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        titleView.gravity = Gravity.CENTER
        titleView.text = LocaleController.getString(R.string.NoMessages)
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        descriptionView.gravity = Gravity.CENTER
        val color = themeDelegate?.getColor(Theme.key_chat_serviceText) ?: Theme.getColor(Theme.key_chat_serviceText)
        titleView.setTextColor(color)
        descriptionView.setTextColor(color)
        // On the service background, as the chat's service rows stand.
        background = Theme.createRoundRectDrawable(AndroidUtilities.dp(15), Theme.multAlpha(themeDelegate?.getColor(Theme.key_chat_serviceBackground) ?: Theme.getColor(Theme.key_chat_serviceBackground), 0.6f))
        this.sticker = sticker
        addView(stickerView, LayoutHelper.createLinear(112, 112, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 8))
        addView(titleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
        addView(descriptionView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 4, 0, 0))
        setOnClickListener { listener?.invoke(this.sticker) }
    }

    /** Where the view sits on screen, for the service-background blur (the closures pass it on layout). */
    open fun setVisiblePart(visibleTop: Float, parentHeight: Int) {}

    fun setText(title: CharSequence?, description: CharSequence?) {
        titleView.text = title
        descriptionView.text = description
    }
}
