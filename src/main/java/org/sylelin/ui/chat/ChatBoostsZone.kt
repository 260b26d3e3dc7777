/*
 * Manages the channel-boost and gifting actions of a chat screen and keeps a cached boosts status
 * and CanApplyBoostState for the chat that is open. The cache starts empty and is filled when
 * chatInfoDidLoad arrives for the current chat, which starts a two-step controller query. It is
 * also overwritten when chatWasBoostedByUser arrives for this dialog. The menu action, the
 * restricted-input overlay and the restriction check pass whatever the cache holds at that moment
 * to the boosts screens. The gift and giveaway actions share the activity's progressDialogCurrent,
 * and each new action cancels the one already running.
 */
package org.sylelin.ui.chat

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import java.util.function.Consumer
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.R
import org.sylelin.messenger.browser.Browser
import org.sylelin.modules.boosts.Boosts
import org.sylelin.modules.boosts.BoostsControllerPort
import org.sylelin.modules.boosts.CanApplyBoostState
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_stories
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.BulletinFactory
import org.sylelin.ui.Components.CombinedDrawable
import org.sylelin.ui.Components.Premium.LimitReachedBottomSheet
import org.sylelin.ui.Components.TypefaceSpan
import org.sylelin.ui.ProfileActivity

/**
 * Owns the chat screen's channel-boost and gifting surface: the boosts status and the CanApplyBoostState,
 * the boost menu item, the restricted-input "boost to send messages" overlay, the gift and giveaway actions,
 * and the bridge to the [Boosts] module.
 */
class ChatBoostsZone(private val chatActivity: ChatActivity) {
    /**
     * Null until a load or a boost notification fills it, and it is passed on as null in that
     * case, so the boosts screens must handle a missing status.
     */
    private var boostsStatus: TL_stories.TL_premium_boostsStatus? = null
    /**
     * Filled only from the second step of loadBoostsStatus or from chatWasBoostedByUser, so it can
     * stay null even after boostsStatus is set.
     */
    private var canApplyBoosts: CanApplyBoostState? = null

    /**
     * The module counts as present whenever the facade exists; the boost menu, overlay,
     * restriction check and gift entry points return early without it.
     */
    private fun isModuleAvailable(): Boolean = Boosts.facade() != null

    /**
     * Returns false while no chat is loaded. Otherwise the item needs the module and boost
     * support, plus at least one of: a premium user, an already boosted chat, or admin rights.
     */
    fun isBoostMenuItemVisible(): Boolean {
        val chat = chatActivity.currentChat ?: return false
        return isModuleAvailable() && ChatObject.isBoostSupported(chat) && (chatActivity.userConfig.isPremium || ChatObject.isBoosted(chatActivity.chatInfo) || ChatObject.hasAdminRights(chat))
    }

    fun boostMenuItemText(): String =
        if (ChatObject.isChannelAndNotMegaGroup(chatActivity.currentChat)) {
            LocaleController.getString(R.string.BoostingBoostChannelMenu)
        } else {
            LocaleController.getString(R.string.BoostingBoostGroupMenu)
        }

    /**
     * Admins open the boosts screen seeded with the cached status, and nothing happens if the
     * module's factory returns null. Everyone else goes through the users' boost dialog.
     */
    fun onBoostMenuItemClick() {
        if (ChatObject.hasAdminRights(chatActivity.currentChat)) {
            val boostsActivity = Boosts.createBoostsActivity(chatActivity.dialog_id, boostsStatus) ?: return
            chatActivity.presentFragment(boostsActivity)
        } else {
            openBoostForUsers(null)
        }
    }

    /**
     * Only posts a notification; the cell is added as a third argument when there is one, so
     * listeners must accept both argument counts.
     */
    fun openBoostForUsers(cell: ChatMessageCell?) {
        if (!isModuleAvailable()) {
            return
        }
        if (cell == null) {
            chatActivity.notificationCenter.postNotificationName(NotificationCenter.openBoostForUsersDialog, chatActivity.dialog_id)
        } else {
            chatActivity.notificationCenter.postNotificationName(NotificationCenter.openBoostForUsersDialog, chatActivity.dialog_id, cell)
        }
    }

    /**
     * Returning true means the sheet was already opened here, so callers should treat the action
     * as handled.
     */
    fun checkCanRemoveRestrictionsByBoosts(): Boolean {
        val value = isModuleAvailable() && ChatObject.isPossibleRemoveChatRestrictionsByBoosts(chatActivity.chatInfo)
        if (value) {
            val parentActivity = chatActivity.parentActivity
            // The keyboard is hidden before the sheet opens; with no parent activity, null is
            // passed as the focused view.
            AndroidUtilities.hideKeyboard(if (parentActivity == null) null else parentActivity.getCurrentFocus())
            LimitReachedBottomSheet.openBoostsForRemoveRestrictions(chatActivity, boostsStatus, canApplyBoosts, chatActivity.dialog_id, false)
        }
        return value
    }

    /**
     * Returns false and leaves the view untouched when boosts cannot lift the restriction or the
     * badge drawable cannot be loaded, so the caller keeps its own overlay text in that case.
     */
    fun setupRestrictedBottomOverlay(view: TextView, chat: TLRPC.Chat): Boolean {
        if (!isModuleAvailable() || !ChatObject.isPossibleRemoveChatRestrictionsByBoosts(chat)) {
            return false
        }

        var boostLimitBadgeDrawable: Drawable? = ContextCompat.getDrawable(view.getContext(), R.drawable.filled_limit_boost)
        if (boostLimitBadgeDrawable == null) {
            return false
        }
        // Mutating gives this badge its own state, so the tint below does not recolour other users
        // of the same drawable resource.
        boostLimitBadgeDrawable = boostLimitBadgeDrawable.mutate()
        if (boostLimitBadgeDrawable == null) {
            return false
        }

        DrawableCompat.setTint(boostLimitBadgeDrawable, chatActivity.getThemedColor(Theme.key_featuredStickers_addButton))
        boostLimitBadgeDrawable.setBounds(0, 0, AndroidUtilities.dp(14), AndroidUtilities.dp(14))
        // The badge is 14dp and shifted by -6dp on both axes so it sits level with the baseline of
        // the bold text.
        val combinedBoostLimitBadgeDrawable: CombinedDrawable = CombinedDrawable(null, boostLimitBadgeDrawable, AndroidUtilities.dp(-6), AndroidUtilities.dp(-6))
        combinedBoostLimitBadgeDrawable.setIconSize(AndroidUtilities.dp(14), AndroidUtilities.dp(14))
        combinedBoostLimitBadgeDrawable.setCustomSize(AndroidUtilities.dp(14), AndroidUtilities.dp(14))

        // the leading "d" is a placeholder character replaced by the badge image span
        val builder: SpannableStringBuilder = SpannableStringBuilder("d " + LocaleController.getString(R.string.BoostingBoostToSendMessages))
        // Colour and bold cover the whole string, including the placeholder, while the image span
        // replaces only index 0 to 1.
        builder.setSpan(ForegroundColorSpan(chatActivity.getThemedColor(Theme.key_featuredStickers_addButton)), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(TypefaceSpan(AndroidUtilities.bold()), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ImageSpan(combinedBoostLimitBadgeDrawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        view.setBackground(Theme.createSelectorWithBackgroundDrawable(0, Theme.getColor(Theme.key_listSelector)))
        view.setText(builder)
        // The listener reads boostsStatus and canApplyBoosts when tapped, not at setup, so a load
        // that finishes later is still used.
        view.setOnClickListener { view1: View? ->
            LimitReachedBottomSheet.openBoostsForRemoveRestrictions(
                chatActivity,
                boostsStatus,
                canApplyBoosts,
                chatActivity.dialog_id,
                false
            )
        }
        return true
    }

    /**
     * Cancels any running progress first. With no message on the cell, progressDialogCurrent
     * becomes null and the gift info opens without a loading state.
     */
    fun openPremiumGiftChannel(cell: ChatActionCell, link: String) {
        if (!isModuleAvailable()) {
            return
        }
        val progressDialogCurrent = chatActivity.progressDialogCurrent
        if (progressDialogCurrent != null) {
            progressDialogCurrent.cancel(true)
        }
        val messageObject: MessageObject? = cell.getMessageObject()
        chatActivity.progressDialogCurrent = ((if (messageObject == null) null else object : Browser.Progress() {
            override fun init() {
                // Type 4 with the message id lets the activity mark which message is loading;
                // flickerLoading draws the shimmer on this cell.
                chatActivity.progressDialogAtMessageId = messageObject.id
                chatActivity.progressDialogAtMessageType = 4
                chatActivity.progressDialogLinkSpan = null
                messageObject.flickerLoading = true
                cell.invalidate()
            }
            // On error this callback does no reset; on success the loading marks are cleared 250
            // ms later, which keeps the shimmer from blinking off instantly.
            override fun end(error: Boolean) {
                if (!error) {
                    AndroidUtilities.runOnUIThread(Runnable {
                        chatActivity.resetProgressDialogLoading()
                        messageObject.flickerLoading = false
                        cell.invalidate()
                    }, 250L)
                }
            }
        }))

        Boosts.showGiftInfo(chatActivity, link, chatActivity.progressDialogCurrent)
    }

    /**
     * Unlike the gift action, this one skips the module check and exits only when there is no
     * context.
     */
    fun openGiveawayStatus(cell: ChatMessageCell) {
        val context = chatActivity.context ?: return
        val progressDialogCurrent = chatActivity.progressDialogCurrent
        if (progressDialogCurrent != null) {
            progressDialogCurrent.cancel(true)
        }
        // Progress type 2 marks the message but never sets flickerLoading, so end only resets the
        // activity's loading state.
        chatActivity.progressDialogCurrent = ((if (cell.getMessageObject() == null) null else object : Browser.Progress() {
            override fun init() {
                val messageObject: MessageObject? = cell.getMessageObject()
                chatActivity.progressDialogAtMessageId = if (messageObject == null) 0 else messageObject.id
                chatActivity.progressDialogAtMessageType = 2
                chatActivity.progressDialogLinkSpan = null
                cell.invalidate()
            }

            override fun end(error: Boolean) {
                if (!error) {
                    AndroidUtilities.runOnUIThread(Runnable { chatActivity.resetProgressDialogLoading() }, 250L)
                }
            }
        }))

        // The message is read again here; if it has gone, the method returns after the old
        // progress was cancelled and before any dialog opens.
        Boosts.openGiveAwayStatusDialog(cell.getMessageObject() ?: return, chatActivity.progressDialogCurrent, context, chatActivity.getResourceProvider())
    }

    /**
     * num indexes the giveaway's channels or the results' winners, and an index out of range does
     * nothing. For example, with channels [a, b] and num 1 the target dialog is -b, because
     * channel ids are stored positive while channel dialog ids are negative.
     */
    fun onGiveawayChatButtonPressed(cell: ChatMessageCell, num: Int) {
        val messageObject: MessageObject? = cell.getMessageObject()
        val messageMedia: TLRPC.MessageMedia? = messageObject?.messageOwner?.media
        if (messageMedia is TLRPC.TL_messageMediaGiveaway) {
            val did: Long = messageMedia.channels.getOrNull(num) ?: return
            // When the target channel is the chat already open, the profile opens instead of
            // pushing the same chat again.
            if (chatActivity.dialog_id != -did) {
                chatActivity.presentFragment(ChatActivity.of(-did))
            } else {
                val avatarContainer = chatActivity.avatarContainer
                if (avatarContainer != null) {
                    avatarContainer.openProfile(false)
                }
            }
        }
        if (messageMedia is TLRPC.TL_messageMediaGiveawayResults) {
            val did = messageMedia.winners.getOrNull(num)
            if (did != null) {
                chatActivity.presentFragment(ProfileActivity.of(did))
            }
        }
    }

    /**
     * Handles three notifications and ignores every other id.
     */
    fun didReceivedNotification(id: Int, args: Array<Any?>) {
        if (id == NotificationCenter.chatInfoDidLoad) {
            // A first argument that is not a ChatFull is ignored, and a reload runs only for the
            // chat currently shown.
            val chat: TLRPC.ChatFull? = if (args[0] is TLRPC.ChatFull) args[0] as TLRPC.ChatFull else null
            if (chat != null) {
                val currentChat: TLRPC.Chat? = chatActivity.currentChat
                if (currentChat != null && chat.id == currentChat.id) {
                    loadBoostsStatus(currentChat)
                }
            }
        } else if (id == NotificationCenter.chatWasBoostedByUser) {
            // Expects the arguments as status, apply state and dialog id; updates for other
            // dialogs are dropped.
            val did: Long = args[2] as Long
            if (chatActivity.dialog_id == did) {
                boostsStatus = args[0] as TL_stories.TL_premium_boostsStatus?
                canApplyBoosts = args[1] as CanApplyBoostState?
            }
        } else if (id == NotificationCenter.groupRestrictionsUnlockedByBoosts) {
            // Rights are rechecked and the slow-mode timer cleared, so the input unlocks without
            // reopening the chat.
            val chatActivityEnterView = chatActivity.chatActivityEnterView
            if (chatActivityEnterView != null) {
                chatActivityEnterView.checkChannelRights()
                chatActivityEnterView.setSlowModeTimer(0)
            }
            chatActivity.dismissCurrentDialog()
            chatActivity.updateChatStatus()

            // The success bulletin waits 350 ms, after the open dialog is dismissed and the status
            // is refreshed.
            AndroidUtilities.runOnUIThread(Runnable {
                BulletinFactory.of(chatActivity)
                    .createSimpleBulletin(
                        R.raw.chats_infotip,
                        LocaleController.getString(R.string.BoostingRemoveRestrictionsSuccessTitle),
                        LocaleController.getString(R.string.BoostingRemoveRestrictionsSuccessSubTitle)
                    )
                    .show()
            }, 350L)
        }
    }

    private fun loadBoostsStatus(chat: TLRPC.Chat) {
        // Chats without boost support and mono-forum chats keep their cached values untouched.
        if (!ChatObject.isBoostSupported(chat) || ChatObject.isMonoForum(chat)) {
            return
        }
        // the boosts controller is absent when the boosts module is not installed
        val controller: BoostsControllerPort? = Boosts.boostsController(chatActivity.currentAccount)
        if (controller == null) {
            return
        }
        // The dialog id is captured once, so both callbacks query the dialog for which the load
        // started.
        val dialogId: Long = chatActivity.dialog_id
        // A null status leaves the previous cache in place; a non-null one is stored first and
        // then drives the apply-state query, whose result, even null, replaces canApplyBoosts.
        controller.getBoostsStats(dialogId, Consumer<TL_stories.TL_premium_boostsStatus> { stats: TL_stories.TL_premium_boostsStatus? ->
            if (stats != null) {
                boostsStatus = stats
                controller.userCanBoostChannel(dialogId, stats, Consumer<CanApplyBoostState> { applyState: CanApplyBoostState? ->
                    canApplyBoosts = applyState
                })
            }
        })
    }
}
