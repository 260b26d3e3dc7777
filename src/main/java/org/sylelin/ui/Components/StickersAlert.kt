/*
 * A bottom sheet with a centred title and a full-width Close button that dismisses it. The title
 * is filled in onStart, so values of stickerSet and probablyEmojis set before the sheet is shown
 * are reflected in it. The edit, inset and input-field flags are stored by their setters for the
 * sheet's users, and the delegate is kept for the opener's sticker handling.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.BottomSheet
import org.sylelin.ui.ActionBar.Theme

/**
 * The sheet of one sticker (or emoji) set, opened from a set link, a sticker in the input bar or a
 * poll's media: the set's name ([inputStickerSet] or the loaded [stickerSet]) and a close button.
 */
open class StickersAlert(
    context: Context,
    @JvmField val parentFragment: BaseFragment?,
    @JvmField val inputStickerSet: TLRPC.InputStickerSet?,
    @JvmField val stickerSet: TLRPC.StickerSet?,
    @JvmField val delegate: StickersAlertDelegate?,
    resourcesProvider: Theme.ResourcesProvider?,
    @JvmField val onlySetInfo: Boolean,
) : BottomSheet(context, false, resourcesProvider) {

    /** What the opener does with a sticker picked in the sheet. */
    interface StickersAlertDelegate {
        /**
         * The default body does nothing, so implementers override it only when they need it.
         */
        fun onStickerSelected(sticker: TLRPC.Document?, query: String?, parent: Any?, notify: Boolean, scheduleDate: Int) {}
    }

    /** The link named an emoji set (`addemoji`): the sheet calls it an emoji set. */
    @JvmField var probablyEmojis = false
    @JvmField var editMode = false
    @JvmField var calcMandatoryInsets = false
    @JvmField var clearsInputField = false
    @JvmField val titleView: TextView

    init {
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // The same 20dp is used for the title's padding on all sides and for the button's side
        // margins.
        val pad = AndroidUtilities.dp(20)
        titleView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            setTextColor(getThemedColor(Theme.key_dialogTextBlack))
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
        }
        layout.addView(titleView)
        layout.addView(TextView(context).apply {
            text = LocaleController.getString(R.string.StickersAlertClose)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            setTextColor(getThemedColor(Theme.key_featuredStickers_buttonText))
            setBackgroundColor(getThemedColor(Theme.key_featuredStickers_addButton))
            gravity = Gravity.CENTER
            setOnClickListener { dismiss() }
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48)).apply {
            leftMargin = pad; rightMargin = pad
        })
        setCustomView(layout)
    }

    override fun onStart() {
        super.onStart()
        // Name preference: the loaded set's title, then its short name, then the short name from
        // the input reference. A loaded set with a null title and short_name "cats" shows "cats".
        val name = stickerSet?.title ?: stickerSet?.short_name ?: inputStickerSet?.short_name
        // With no name at all, the label is the emoji-set string when the link hinted emoji or the
        // loaded set is flagged as emojis, and the sticker-set string otherwise. The == true check
        // treats a missing set as not emoji.
        titleView.text = name ?: LocaleController.getString(if (probablyEmojis || stickerSet?.emojis == true) R.string.EmojiSet else R.string.StickerSet)
    }

    /** Opens the set for editing (the user's own emoji set). */
    fun enableEditMode() {
        editMode = true
    }

    fun setCalcMandatoryInsets(value: Boolean) {
        calcMandatoryInsets = value
    }

    fun setClearsInputField(value: Boolean) {
        clearsInputField = value
    }
}
