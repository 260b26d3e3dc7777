/*
 * Shows a read-only list of the account's installed sets of the given type inside a scroll view,
 * one plain text row per set with no tap action. The list is read once when the view is made, so
 * sets installed later appear only after the screen is opened again. The title switches between
 * emoji and stickers by type, and an empty list shows a single gray notice row instead.
 */
package org.sylelin.ui

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme

/**
 * The installed sticker (or emoji, [MediaDataController.TYPE_EMOJIPACKS]) sets of [type], one row each,
 * opened from the emoji panel's settings buttons; [emojiPacks] names the emoji packs the panel showed.
 */
class StickersActivity(private val type: Int, private val emojiPacks: ArrayList<*>?) : BaseFragment() {

    override fun createView(context: Context): View {
        actionBar?.setTitle(LocaleController.getString(if (type == MediaDataController.TYPE_EMOJIPACKS) R.string.Emoji else R.string.Stickers))
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) { if (id == -1) finishFragment() }
        })
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        val sets = MediaDataController.getInstance(currentAccount).getStickerSets(type)
        for (set in sets) {
            val row = TextView(context)
            // Falls back to the short name when the title is null; a row whose set object is null
            // gets no text.
            row.text = set.set?.title ?: set.set?.short_name
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            row.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText))
            // 21 dp at the sides and 14 dp above and below, the same padding as the empty notice,
            // so both line up.
            row.setPadding(AndroidUtilities.dp(21f), AndroidUtilities.dp(14f), AndroidUtilities.dp(21f), AndroidUtilities.dp(14f))
            column.addView(row)
        }
        if (sets.isEmpty()) {
            val empty = TextView(context)
            empty.text = LocaleController.getString(R.string.NoStickers)
            empty.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteGrayText))
            empty.setPadding(AndroidUtilities.dp(21f), AndroidUtilities.dp(14f), AndroidUtilities.dp(21f), AndroidUtilities.dp(14f))
            column.addView(empty)
        }
        // The column goes inside a ScrollView, whose single child it is, so a long list scrolls.
        val scroll = ScrollView(context)
        scroll.addView(column)
        fragmentView = scroll
        return scroll
    }
}
