package org.sylelin.ui.Components

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme

/**
 * The featured sticker sets, one row each: a tap on the name shows the set, the add button installs
 * it (both through the emoji panel's [delegate]). [showStickerSet] brings one set to the top, marked.
 */
class TrendingStickersLayout(
    context: Context,
    private val delegate: EmojiView.EmojiViewDelegate?,
    private val resourcesProvider: Theme.ResourcesProvider?,
) : ScrollView(context) {

    private val list = LinearLayout(context)
    /** The set shown on top, marked (0: none). */
    var shownSetId = 0L
        private set

    init {
        list.orientation = LinearLayout.VERTICAL
        addView(list)
        fill()
    }

    /** Brings [stickerSet] (or the set [inputStickerSet] names) to the top of the list, marked. */
    fun showStickerSet(stickerSet: TLRPC.StickerSet?, inputStickerSet: TLRPC.InputStickerSet?) {
        shownSetId = stickerSet?.id ?: inputStickerSet?.id ?: 0L
        fill()
        scrollTo(0, 0)
    }

    private fun fill() {
        list.removeAllViews()
        val sets = MediaDataController.getInstance(UserConfig.selectedAccount).getStickerSets(MediaDataController.TYPE_FEATURED)
            .sortedBy { if (it.set?.id == shownSetId) 0 else 1 }
        for (set in sets) {
            val row = LinearLayout(context)
            row.gravity = Gravity.CENTER_VERTICAL
            if (set.set?.id == shownSetId) row.setBackgroundColor(Theme.getColor(Theme.key_chat_emojiPanelStickerPackSelector, resourcesProvider))
            val title = TextView(context)
            title.text = set.set?.title ?: set.set?.short_name
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            title.setTextColor(Theme.getColor(Theme.key_dialogTextBlack, resourcesProvider))
            title.setOnClickListener { delegate?.onShowStickerSet(set.set, null, false) }
            row.addView(title, LinearLayout.LayoutParams(0, AndroidUtilities.dp(48f), 1f))
            val add = TextView(context)
            add.text = LocaleController.getString(R.string.Add)
            add.setTextColor(Theme.getColor(Theme.key_featuredStickers_addButton, resourcesProvider))
            add.setOnClickListener {
                val covered = TLRPC.TL_stickerSetFullCovered()
                covered.set = set.set
                covered.documents = set.documents
                delegate?.onStickerSetAdd(covered)
            }
            row.addView(add, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AndroidUtilities.dp(48f)))
            list.addView(row)
        }
        if (sets.isEmpty()) {
            val empty = TextView(context)
            empty.text = LocaleController.getString(R.string.NoStickers)
            list.addView(empty)
        }
    }
}
