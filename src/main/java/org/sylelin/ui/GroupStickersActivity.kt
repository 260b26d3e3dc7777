/*
 * Builds a scrolling column with one row per installed image sticker set; the row whose set id
 * equals the group's current one is check-marked and coloured blue. A tap stores that set in the
 * held ChatFull, but only when the ChatFull belongs to chatId, and closes the screen either way.
 * setInfo has to come before the view is created, since the mark is decided once there.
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
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme

/**
 * Picks the sticker set of group [chatId] among the installed sets (the current one marked). TLRPC
 * holds no request to set a group's stickers, so the pick stays in the group's [info] on this device.
 */
class GroupStickersActivity(private val chatId: Long) : BaseFragment() {
    /**
     * Null until setInfo is called; while null, no row is marked and a tap only closes the screen.
     */
    private var info: TLRPC.ChatFull? = null

    fun setInfo(chatFull: TLRPC.ChatFull?) {
        info = chatFull
    }

    override fun createView(context: Context): View {
        actionBar?.setTitle(LocaleController.getString(R.string.Stickers))
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) { if (id == -1) finishFragment() }
        })
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        for (set in MediaDataController.getInstance(currentAccount).getStickerSets(MediaDataController.TYPE_IMAGE)) {
            val row = TextView(context)
            val current = info?.stickerset?.id == set.set?.id
            // A set without a title shows its short name.
            row.text = (if (current) "\u2713 " else "") + (set.set?.title ?: set.set?.short_name)
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            row.setTextColor(getThemedColor(if (current) Theme.key_windowBackgroundWhiteBlueText else Theme.key_windowBackgroundWhiteBlackText))
            row.setPadding(AndroidUtilities.dp(21f), AndroidUtilities.dp(14f), AndroidUtilities.dp(21f), AndroidUtilities.dp(14f))
            row.setOnClickListener {
                val chat = info
                // The id check keeps a pick from landing in the full info of another chat.
                if (chat != null && chat.id == chatId) chat.stickerset = set.set
                finishFragment()
            }
            column.addView(row)
        }
        val scroll = ScrollView(context)
        scroll.addView(column)
        fragmentView = scroll
        return scroll
    }
}
