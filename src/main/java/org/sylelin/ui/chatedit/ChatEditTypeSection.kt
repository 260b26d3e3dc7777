/*
 * Builds and updates the chat type, history visibility and auto-translation rows of the chat edit
 * screen inside the host's container. [build] adds the rows, wires their clicks and requests the
 * boosts status. [updateFields] rewrites the row texts and shows or hides the history row.
 * [checkBoosts] gates a change behind a progress dialog and the boosts status; its callbacks cache
 * the status in [boostsStatus], then either let the change continue or open the boosts sheet. A
 * cancel flag shared between the dialog and the callback stops a late answer from acting.
 */
package org.sylelin.ui.chatedit

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.modules.boosts.Boosts
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_stories
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.Cells.TextCell
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.Premium.LimitReachedBottomSheet

/**
 * The chat edit screen's type rows in [ChatEditHost.typeEditContainer]: the chat's type (public with a
 * username or private), the history visibility for new members (groups only, animated in and out), and
 * the rows that a boost level unlocks ([bindLockedCell] marks them, [checkBoosts] asks the boosts
 * status before the change goes through).
 */
class ChatEditTypeSection(@JvmField val host: ChatEditHost) {
    /**
     * Cached boosts status; once it is set, [checkBoosts] answers immediately instead of sending a
     * request.
     */
    @JvmField var boostsStatus: TL_stories.TL_premium_boostsStatus? = null
    /**
     * Kept so that a new show or hide cancels the one still running.
     */
    private var historyAnimation: AnimatorSet? = null

    /**
     * Without a current chat, no rows are added.
     */
    fun build(context: Context) {
        val chat = host.currentChat ?: return
        host.typeEditContainer.addView(host.typeCell, LayoutHelper.createLinear(-1, -2))
        host.typeEditContainer.addView(host.historyCell, LayoutHelper.createLinear(-1, -2))
        host.typeEditContainer.addView(host.autoTranslationCell, LayoutHelper.createLinear(-1, -2))
        // The initial history state comes from the chat's full info.
        host.historyHidden = host.info.hidden_prehistory
        host.autoTranslationCell.setText(LocaleController.getString(R.string.ChatAutoTranslation), false)
        // Runs before the click listeners are set, so the rows show values from the start.
        updateFields(chat)
        // A click only flips the host's flag and rewrites the rows.
        host.historyCell.setOnClickListener {
            host.historyHidden = !host.historyHidden
            updateFields(chat)
        }
        host.autoTranslationCell.setOnClickListener {
            // The auto-translation row is gated at boost level 3.
            checkBoosts(host.autoTranslationCell, chat, WHAT_AUTO_TRANSLATION, true, AUTO_TRANSLATION_LEVEL.toLong(), null)
        }
        // Inserted at index 2 of the screen's layout, after its rows were filled in.
        host.linearLayout.addView(host.typeEditContainer, 2, LayoutHelper.createLinear(-1, -2))
        Boosts.getBoostsStats(host.currentAccount, -chat.id, ChatEditTypeSectionClosure10(this))
        val lockMark = ChatEditTypeSectionClosure7(host.autoTranslationCell, AUTO_TRANSLATION_LEVEL)
        // Without the boosts module, the lock mark gets no status at once instead of waiting for a
        // request.
        if (Boosts.isInstalled()) Boosts.getBoostsStats(host.currentAccount, -chat.id, lockMark) else lockMark.accept(null)
    }

    /** Writes the rows' values from [chat] and the host's state. */
    fun updateFields(chat: TLRPC.Chat) {
        // A chat counts as public exactly when it has a public username.
        val isPublic = ChatObject.getPublicUsername(chat) != null
        host.typeCell.setTextAndValue(
            LocaleController.getString(if (host.isChannel()) R.string.ChannelTypeTitle else R.string.GroupTypeTitle),
            LocaleController.getString(if (isPublic) R.string.ChatTypePublic else R.string.ChatTypePrivate), true)
        host.historyCell.setTextAndValue(LocaleController.getString(R.string.ChatHistoryTitle),
            LocaleController.getString(if (host.historyHidden) R.string.ChatHistoryHidden else R.string.ChatHistoryVisible), true)
        // The history row shows only for a group that is not public; a channel, or a public group,
        // hides it without animation.
        updateHistoryShow(!host.isChannel() && !isPublic, false)
    }

    /** Shows or hides the history row; animated, the rows below slide while it fades. */
    fun updateHistoryShow(show: Boolean, animated: Boolean) {
        val historyCell = host.historyCell
        historyAnimation?.cancel()
        // Without animation, or while the row is not attached, the change happens at once and any
        // fade is reset to full opacity.
        if (!animated || historyCell.parent == null) {
            historyCell.visibility = if (show) View.VISIBLE else View.GONE
            historyCell.alpha = 1f
            return
        }
        val index = host.typeEditContainer.indexOfChild(historyCell)
        val nextViews = ArrayList<View>()
        // Only rows after the history row slide; rows before it stay in place.
        for (i in index + 1 until host.typeEditContainer.childCount) nextViews.add(host.typeEditContainer.getChildAt(i))
        // The row is made visible in both directions so that the fade is drawn.
        historyCell.visibility = View.VISIBLE
        // For a 48-pixel row, showing moves the later rows from 48 to 0, and hiding moves them
        // from 0 to 48.
        val shift = (if (show) -1 else 1) * historyCell.height.toFloat()
        historyAnimation = AnimatorSet().apply {
            playTogether(listOf(ObjectAnimator.ofFloat(historyCell, View.ALPHA, if (show) 1f else 0f)) +
                nextViews.map { ObjectAnimator.ofFloat(it, View.TRANSLATION_Y, if (show) -shift else 0f, if (show) 0f else shift) })
            addListener(ChatEditTypeSectionUpdateHistoryShowClosure2(historyCell, show, nextViews))
            // The fade and slide last 180 ms.
            duration = 180
            start()
        }
    }

    /**
     * Asks the chat's boosts status before the change [what] on [cell]; a progress dialog shows
     * meanwhile and cancelling it sets `flags[0]`, so a late answer does nothing.
     */
    fun checkBoosts(cell: TextCell, chat: TLRPC.Chat, what: Int, changeSymbol: Boolean, lockedByBoosts: Long, afterChecked: Runnable?) {
        // A one-element array lets the cancel listener and the later callback share the same flag.
        val flags = BooleanArray(1)
        val dialog = AlertDialog(cell.context, 3).apply { setOnCancelListener { flags[0] = true } }
        host.showDialog(dialog)
        val known = boostsStatus
        val callback = ChatEditTypeSectionClosure15(cell, chat, flags, dialog, this, what, changeSymbol, lockedByBoosts, afterChecked)
        // The callback runs at once with the cached status, which is null if none was fetched and
        // the module is missing; only otherwise is a request sent.
        if (known != null || !Boosts.isInstalled()) callback.accept(known)
        else Boosts.getBoostsStats(host.currentAccount, -chat.id, callback)
    }

    companion object {
        const val WHAT_AUTO_TRANSLATION = 1
        const val AUTO_TRANSLATION_LEVEL = 3

        /** Marks [cell] with the level it needs while the chat's boost level is below it. */
        @JvmStatic
        fun onBoostStatusCell(cell: TextCell, lockedByBoosts: Int, status: TL_stories.TL_premium_boostsStatus?) {
            // A null status counts as locked. For example, level 2 against a requirement of 3
            // shows the required-level text, while level 3 clears the value.
            val locked = status == null || status.level < lockedByBoosts
            cell.setValue(if (locked) LocaleController.formatString(R.string.BoostLevelRequired, lockedByBoosts) else null, false)
        }

        @JvmStatic
        fun onBoostStatusUpdated(section: ChatEditTypeSection, status: TL_stories.TL_premium_boostsStatus?) {
            section.boostsStatus = status
        }

        /**
         * The boosts answer for [checkBoosts]: with the level reached the change goes through
         * ([changeSymbol] drops the cell's lock mark), else the boost sheet opens for the chat.
         */
        @JvmStatic
        fun onBoostStatusChecked(
            cell: TextCell, chat: TLRPC.Chat, flags: BooleanArray, dialog: AlertDialog, section: ChatEditTypeSection,
            what: Int, changeSymbol: Boolean, lockedByBoosts: Long, afterChecked: Runnable?,
            status: TL_stories.TL_premium_boostsStatus?,
        ) {
            // After the dialog was cancelled, the answer is ignored.
            if (flags[0]) return
            dialog.dismiss()
            // A null answer does not clear a status cached earlier.
            if (status != null) section.boostsStatus = status
            // For example, level 2 against 3 opens the boosts sheet for the chat instead of
            // applying the change.
            if (status == null || status.level < lockedByBoosts) {
                LimitReachedBottomSheet.openBoostsForRemoveRestrictions(section.host.fragment, status, null, -chat.id, false)
                return
            }
            // The level is reached: the lock mark goes and the change [what] goes on.
            if (changeSymbol) cell.setValue(null, true)
            // The caller's next step runs only after the level check has passed.
            afterChecked?.run()
        }
    }
}
