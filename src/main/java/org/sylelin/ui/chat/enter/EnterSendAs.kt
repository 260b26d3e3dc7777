/*
 * Runs the compose bar's send-as control: a small avatar button that opens a popup for choosing
 * which peer, or which other logged-in account, outgoing messages use. createSenderSelectView
 * builds the button once, stores it on the host and wires a click handler. Before building a
 * SenderSelectPopup, that handler may close the emoji panel or keyboard and click the button again
 * through host callbacks, then sizes and places the popup from the content height. Choices in the
 * popup are written back to the cached ChatFull or to SendAsAccounts and then passed to
 * updateSendAsButton. updateSendAsButton works out visibility, sets the avatar and slides the
 * button and message text in or out. The view, the popup, the popup coordinates and the text
 * offset are all held on the host.
 */
package org.sylelin.ui.chat.enter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.ContactsController
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.sendas.SendAsAccounts
import org.sylelin.tgnet.TLRPC
import org.sylelin.tweaks.ChatsConfig
import org.sylelin.tweaks.TweaksConfig
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.SenderSelectPopup
import org.sylelin.ui.Components.SenderSelectView

/**
 * Send-as part of [ChatActivityEnterView]: the sender-selection avatar button
 * and the popup that lets the user choose which identity (user / channel /
 * other account) to send messages as.
 *
 * State lives in the host ([ChatActivityEnterView.senderSelectView] and
 * [ChatActivityEnterView.senderSelectPopupWindow]).
 */
class EnterSendAs(private val host: ChatActivityEnterView) {

    /**
     * Read-through accessor for the view the host owns; it is null until createSenderSelectView
     * has run, and stays null while the hide setting is on.
     */
    val senderSelectView: SenderSelectView?
        get() = host.senderSelectView

    /**
     * Lazily creates the sender-selection avatar view and adds it to the
     * message edit-text container.
     */
    fun createSenderSelectView() {
        // With the hide setting on, no view is ever made, and every later use of
        // host.senderSelectView in this class is null-guarded.
        if (ChatsConfig.hideSendAsButton()) return
        // Calling this again once the view exists does nothing, so updateSendAsButton can call it
        // on every visible update.
        if (host.senderSelectView != null || host.context == null) return
        val view = SenderSelectView(host.context)
        host.senderSelectView = view
        view.setOnClickListener { v ->
            val senderSelectView = host.senderSelectView ?: return@setOnClickListener
            val delegate = host.delegate ?: return@setOnClickListener
            // What counts as an open panel depends on mode: live comments ask isPopupShowing, and
            // regular chats treat a nonzero translationY of the host as open. The click is then
            // put off by storing a Runnable that clicks the button again, so the popup opens on a
            // second pass once the panel is closed.
            if (if (host.isLiveComment) host.isPopupShowing else host.translationY != 0f) {
                // Keyboard / emoji panel is open — close it first, then open popup.
                host.onEmojiSearchClosed = Runnable { senderSelectView.callOnClick() }
                // The two hidePopup calls differ only in the second flag, which is false for live
                // comments.
                if (host.isLiveComment) {
                    host.hidePopup(true, false)
                } else {
                    host.hidePopup(true, true)
                }
                return@setOnClickListener
            }
            val keyboardHeight = delegate.measureKeyboardHeight()
            // A keyboard taller than 20dp counts as open, and only then is the room left for the
            // popup checked.
            if (keyboardHeight > AndroidUtilities.dp(20)) {
                var totalHeight = delegate.getContentViewHeight()
                val measured = delegate.measureKeyboardHeight()
                if (measured <= AndroidUtilities.dp(20)) {
                    totalHeight += measured
                }
                // The emoji padding is taken off when the emoji view is visible.
                val availableHeight = if (host.emojiViewVisible) {
                    totalHeight - host.emojiPadding
                } else {
                    totalHeight
                }
                // Example: 600dp of content minus 450dp of emoji padding leaves 150dp, which is
                // below 200dp. The keyboard is closed and the click is replayed through
                // onKeyboardClosed.
                if (availableHeight < AndroidUtilities.dp(200)) {
                    // Keyboard is open but too tight — close it and re-trigger click.
                    host.onKeyboardClosed = Runnable { senderSelectView.callOnClick() }
                    host.closeKeyboard()
                    return@setOnClickListener
                }
            }
            // Other accounts are offered only while the tweak is on; otherwise the list is empty
            // and no account rows are added below.
            val senderAccounts = if (TweaksConfig.sendAsAccounts())
                SendAsAccounts.otherAccounts(host.currentAccount) else emptyList()
            var sendAs = delegate.getSendAsPeers()
            // When the chat gives no send-as peers but other accounts exist, a peer list for the
            // current account is built so the popup still has a base list.
            if (sendAs == null && senderAccounts.isNotEmpty()) {
                sendAs = SendAsAccounts.selfSendAsPeers(host.currentAccount)
            }
            // With no peer list at all, the click is ignored.
            if (sendAs == null) return@setOnClickListener
            // Any exception from the haptic call is swallowed, so feedback can never stop the
            // popup from opening.
            try {
                if (org.sylelin.general.GeneralConfig.inAppVibration(host.currentAccount)) v.performHapticFeedback(
                    HapticFeedbackConstants.KEYBOARD_TAP,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                )
            } catch (_: Exception) {}
            // A click while a popup is already up closes it instead of opening a second one.
            val currentPopup = host.senderSelectPopupWindow
            if (currentPopup != null) {
                currentPopup.setPauseNotifications(false)
                currentPopup.startDismissAnimation()
                return@setOnClickListener
            }

            val messagesController = MessagesController.getInstance(host.currentAccount)
            val chatFull: TLRPC.ChatFull?
            var currentSendAsPeer: TLRPC.Peer?
            if (host.isLiveComment) {
                currentSendAsPeer = delegate.getDefaultSendAs()
                chatFull = null
            } else {
                MessagesController.getInstance(host.currentAccount).getChat(-host.dialog_id)
                chatFull = MessagesController.getInstance(host.currentAccount).getChatFull(-host.dialog_id)
                currentSendAsPeer = chatFull?.default_send_as
            }
            // Example: with no stored default and peers [A, B], A is marked as current in the
            // popup.
            if (currentSendAsPeer == null && sendAs.peers.isNotEmpty()) {
                // Fallback: use first available peer from SendAsPeers
                currentSendAsPeer = sendAs.peers[0].peer
            }
            val isChannel = ChatObject.isChannelAndNotMegaGroup(
                messagesController.getChat(-host.dialog_id)
            )
            // For regular chats the popup needs the fragment, its parent layout and that layout's
            // overlay container; if any of them is missing the click ends here.
            if (host.isLiveComment) {
                host.parent as ViewGroup
            } else {
                // The popup can only be shown while the fragment has an overlay container.
                val activity = host.parentFragment ?: return@setOnClickListener
                val layout = activity.parentLayout ?: return@setOnClickListener
                if (layout.overlayContainerView == null) return@setOnClickListener
            }

            // The popup is stored on the host before it is shown, and the dismiss override
            // compares against that reference to tell whether it is still the active popup.
            host.senderSelectPopupWindow = object : SenderSelectPopup(
                host.context,
                host.parentFragment,
                messagesController,
                isChannel,
                currentSendAsPeer,
                sendAs,
                object : SenderSelectPopup.SenderSelectCallback {
                    override fun onSelected(peer: TLRPC.Peer) {
                        // Only regular chats keep the choice, by writing it into ChatFull and
                        // putting that back into the controller; updateSendAsButton then reads it
                        // again for the avatar.
                        if (chatFull != null) {
                            chatFull.default_send_as = peer
                            messagesController.putChatFull(chatFull)
                        }
                        updateSendAsButton()
                    }
                }, host.resourcesProvider
            ) {
                // A popup that is no longer the host's current one just closes. For the current
                // one, the host reference is cleared first, so a later dismiss call from this
                // popup takes the plain path.
                override fun dismiss() {
                    if (host.senderSelectPopupWindow !== this) {
                        super.dismiss()
                        return
                    }
                    host.senderSelectPopupWindow = null
                    // Without running springs it plays the dismiss animation and rewinds the
                    // button's progress. Otherwise it cancels and clears every spring and closes
                    // at once.
                    if (!runningCustomSprings) {
                        startDismissAnimation()
                        senderSelectView.setProgress(0f, true, true)
                    } else {
                        for (anim in springAnimations) {
                            anim.cancel()
                        }
                        springAnimations.clear()
                        super.dismiss()
                    }
                }
            }

            val popup = host.senderSelectPopupWindow ?: return@setOnClickListener
            // Account rows appear only when other accounts exist; selected is the account stored
            // for this account and dialog pair.
            if (senderAccounts.isNotEmpty()) {
                val selected = SendAsAccounts.getSendAsAccount(host.currentAccount, host.dialog_id)
                popup.setAccountRows(
                    senderAccounts,
                    selected,
                    object : SenderSelectPopup.AccountSelectedCallback {
                        // Picking an account stores it for this account and dialog, closes the
                        // popup and refreshes the button's avatar.
                        override fun onSelected(accountNum: Int) {
                            popup.setPauseNotifications(false)
                            popup.startDismissAnimation()
                            SendAsAccounts.setSendAsAccount(host.currentAccount, host.dialog_id, accountNum)
                            updateSendAsButton()
                        }

                        // Clearing stores -1, which updateSendAsButton reads as no chosen account,
                        // so the avatar falls back to the send-as peer.
                        override fun onClearSelection() {
                            popup.setPauseNotifications(false)
                            popup.startDismissAnimation()
                            SendAsAccounts.setSendAsAccount(host.currentAccount, host.dialog_id, -1)
                            updateSendAsButton()
                        }
                    }
                )
            }
            // Notifications stay paused while the popup is open; the close paths in the click
            // handler and the account callbacks unpause before dismissing.
            popup.setPauseNotifications(true)
            popup.setDismissAnimationDuration(220)
            popup.setOutsideTouchable(true)
            popup.setClippingEnabled(true)
            popup.setFocusable(true)
            val popupContentView = popup.contentView ?: return@setOnClickListener
            // Measured with AT_MOST 1000dp on both axes so that measuredHeight reflects the real
            // content, which the placement below depends on.
            popupContentView.measure(
                View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1000), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1000), View.MeasureSpec.AT_MOST)
            )
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED)
            popup.setSoftInputMode(0)
            popupContentView.isFocusableInTouchMode = true
            popup.setAnimationEnabled(false)

            // A negative 4dp used both as the X offset and as a margin in the height sums below.
            val popupViewBottom = -AndroidUtilities.dp(4)
            val popupLoc = IntArray(2)
            // On tablets, X is moved by the fragment view's left edge in the window; popupLoc is
            // reused afterwards for the host's position.
            val popupX = if (AndroidUtilities.isTablet()) {
                host.parentFragment?.fragmentView?.getLocationInWindow(popupLoc)
                popupLoc[0] + popupViewBottom
            } else {
                popupViewBottom
            }
            // Rebuilds the same usable height as the click check above: a keyboard of 20dp or less
            // is added back, and emoji padding is taken off.
            var contentHeight = delegate.getContentViewHeight()
            val popupHeight = popupContentView.measuredHeight
            val measuredKeyboardHeight = delegate.measureKeyboardHeight()
            if (measuredKeyboardHeight <= AndroidUtilities.dp(20)) {
                contentHeight += measuredKeyboardHeight
            }
            if (host.emojiViewVisible) {
                contentHeight -= host.emojiPadding
            }
            val padding = AndroidUtilities.dp(1)
            val inBubbleMode = host.parentFragment?.isInBubbleMode() == true
            // Example at density 1: 700 of content, minus 8 for the two negative offsets, minus a
            // 24 status bar, gives 668. A 500-high popup with a 40-high header fits, since 500 <
            // 628.
            val availableHeight = contentHeight +
                (2 * popupViewBottom) -
                (if (inBubbleMode) 0 else AndroidUtilities.statusBarHeight)
            val headerHeight = popup.headerText?.measuredHeight ?: 0
            val popupY: Int
            if (popupHeight < availableHeight - headerHeight) {
                // Place popup above the compose area.
                host.getLocationInWindow(popupLoc)
                // The popup's bottom edge ends up 2dp below the host's top, because subtracting
                // the negative 4dp offset adds 4dp back before the 2dp is taken off.
                popupY = popupLoc[1] - popupHeight - popupViewBottom - AndroidUtilities.dp(2)
            } else {
                // Popup is too tall to fit above the compose area — pin it to the top and cap the list.
                popupY = if (inBubbleMode) 0 else AndroidUtilities.statusBarHeight
                val topInset = AndroidUtilities.dp(14)
                popup.recyclerContainer?.layoutParams?.height =
                    contentHeight - popupY - topInset - host.getHeightWithTopView()
            }

            // The coordinates are saved on the host before showing. TOP or LEFT gravity makes them
            // plain window coordinates, and progress 1 marks the button as open.
            popup.startShowAnimation()
            host.popupX = popupX
            host.popupY = popupY
            popup.showAtLocation(v, Gravity.TOP or Gravity.LEFT, host.popupX, host.popupY)
            senderSelectView.setProgress(1f)
        }
        // The view starts GONE; only updateSendAsButton makes it visible. It is a 36dp frame at
        // the bottom left of the edit text container.
        view.visibility = View.GONE
        host.messageEditTextContainer.addView(
            view,
            LayoutHelper.createFrame(36, 36, Gravity.LEFT or Gravity.BOTTOM, 4.66f, 4f, 4.66f, 4f)
        )
    }

    /**
     * Shows or hides the send-as button (animated when possible) and updates
     * its avatar and content description.
     */
    fun updateSendAsButton() { updateSendAsButton(true) }

    /**
     * The overloads default to animated true and passedCancelled false.
     */
    fun updateSendAsButton(animated: Boolean) {
        updateSendAsButton(false, animated)
    }

    fun updateSendAsButton(passedCancelled: Boolean, animated: Boolean) {
        val delegate = host.delegate ?: return
        // The message edit text is set up before the sender view may be created and added to its
        // container below.
        host.createMessageEditText()
        var chat: TLRPC.Chat? = null
        var currentSendAsPeer: TLRPC.Peer? = null
        if (host.isLiveComment) {
            currentSendAsPeer = delegate.getDefaultSendAs()
        } else {
            chat = MessagesController.getInstance(host.currentAccount).getChat(-host.dialog_id)
            val chatFull = MessagesController.getInstance(host.currentAccount).getChatFull(-host.dialog_id)
            if (chatFull != null) {
                currentSendAsPeer = chatFull.default_send_as
            }
        }
        val sendAsPeers = delegate.getSendAsPeers()
        // Same fallback as in the click handler: the first offered peer stands in when no default
        // is stored.
        if (currentSendAsPeer == null && sendAsPeers != null && sendAsPeers.peers.isNotEmpty()) {
            currentSendAsPeer = sendAsPeers.peers[0].peer
        }
        // -1 means no other account is chosen, and is also used whenever the tweak is off.
        val selectedAccount = if (TweaksConfig.sendAsAccounts())
            SendAsAccounts.getSendAsAccount(host.currentAccount, host.dialog_id) else -1
        val hasOtherAccounts = TweaksConfig.sendAsAccounts()
            && SendAsAccounts.hasOtherAccounts(host.currentAccount)
        // The button shows only when every check passes. There must be someone to show, and a real
        // choice: an unknown peer list, more than one peer, or other accounts. The user must not
        // be editing or recording, with the recorded panel hidden, and the chat type must allow
        // it. chatMode 9 always hides it. Example: a group with one send-as peer and no other
        // accounts fails the size check and is hidden.
        val shouldBeVisible =
            !passedCancelled
                && (currentSendAsPeer != null || hasOtherAccounts)
                && (sendAsPeers == null || sendAsPeers.peers.size > 1 || hasOtherAccounts)
                && !host.isEditingMessage()
                && !host.isRecordingAudioVideo()
                && host.recordedAudioPanel?.visibility != View.VISIBLE
                && (host.isLiveComment
                || ((!ChatObject.isChannelAndNotMegaGroup(chat)
                    || ChatObject.canSendAsPeers(chat))
                    && !ChatObject.isMonoForum(chat)))
                && host.parentFragment?.chatMode != 9
        if (shouldBeVisible) {
            createSenderSelectView()
        }
        // Avatar priority: first the chosen other account's user, then the own user when there is
        // no peer but other accounts exist. The avatar is set even while the view is hidden.
        if (selectedAccount >= 0) {
            val user = UserConfig.getInstance(selectedAccount).currentUser
            if (user != null) {
                host.senderSelectView?.setAvatar(user)
                host.senderSelectView?.contentDescription =
                    LocaleController.formatString(
                        R.string.AccDescrSendAs,
                        ContactsController.formatName(user.first_name, user.last_name)
                    )
            }
        } else if (currentSendAsPeer == null && hasOtherAccounts) {
            val selfUser = MessagesController.getInstance(host.currentAccount).getUser(
                UserConfig.getInstance(host.currentAccount).clientUserId
            )
            if (selfUser != null) {
                host.senderSelectView?.setAvatar(selfUser)
                host.senderSelectView?.contentDescription =
                    LocaleController.formatString(
                        R.string.AccDescrSendAs,
                        ContactsController.formatName(
                            selfUser.first_name, selfUser.last_name
                        )
                    )
            }
        }
        // Without a chosen account the current peer is shown: a channel when channel_id is
        // nonzero, otherwise a user looked up by user_id.
        if (selectedAccount < 0 && currentSendAsPeer != null) {
            if (currentSendAsPeer.channel_id != 0L) {
                val channel =
                    MessagesController.getInstance(host.currentAccount).getChat(currentSendAsPeer.channel_id)
                if (channel != null) {
                    host.senderSelectView?.setAvatar(channel)
                    host.senderSelectView?.contentDescription =
                        LocaleController.formatString(R.string.AccDescrSendAs, channel.title)
                }
            } else {
                val user =
                    MessagesController.getInstance(host.currentAccount).getUser(currentSendAsPeer.user_id)
                if (user != null) {
                    host.senderSelectView?.setAvatar(user)
                    host.senderSelectView?.contentDescription =
                        LocaleController.formatString(
                            R.string.AccDescrSendAs,
                            ContactsController.formatName(user.first_name, user.last_name)
                        )
                }
            }
        }

        val senderSelectView = host.senderSelectView
        // visible is the real state, and animation happens only when it differs from
        // shouldBeVisible.
        val visible = senderSelectView != null
            && senderSelectView.visibility == View.VISIBLE
        val margin = AndroidUtilities.dp(2)

        // The alpha ends are mirrored: showing fades from 0 to 1, and hiding fades from 1 to 0.
        val nextAlpha = if (shouldBeVisible) 1f else 0f
        val currentAlpha = if (shouldBeVisible) 0f else 1f
        var nextTranslationX = 0f
        var currentTranslationX = 0f
        if (senderSelectView != null) {
            val lp = senderSelectView.layoutParams as ViewGroup.MarginLayoutParams
            // Translation that moves the button fully out to the left.
            val hiddenTranslationX =
                (-senderSelectView.layoutParams.width - lp.leftMargin - margin).toFloat()
            if (shouldBeVisible) {
                currentTranslationX = hiddenTranslationX
            } else {
                nextTranslationX = hiddenTranslationX
            }
        }

        if (visible != shouldBeVisible) {
            // A running animator is kept in the view's tag and cancelled before a new change
            // starts, so two animators never drive the same view.
            val existingAnimator = senderSelectView?.tag as ValueAnimator?
            if (existingAnimator != null) {
                existingAnimator.cancel()
                senderSelectView?.tag = null
            }

            val parentFragment = host.parentFragment
            // Animation is allowed for live comments, or when the fragment is opened and
            // getOtherSameChatsDiff returns 0; otherwise values are set at once.
            val canAnimate = host.isLiveComment
                || (parentFragment != null
                    && parentFragment.getOtherSameChatsDiff() == 0
                    && parentFragment.fragmentOpened)
            if (canAnimate && animated) {
                // For 150ms the button, the emoji button and the message text share one
                // translation, so the text slides together with the button.
                val animator = ValueAnimator.ofFloat(0f, 1f).setDuration(150L)
                host.senderSelectView?.translationX = currentTranslationX
                host.messageTextTranslationX = currentTranslationX
                host.updateMessageTextParams()
                val fromAlpha = currentAlpha
                val toAlpha = nextAlpha
                val fromTranslationX = currentTranslationX
                val toTranslationX = nextTranslationX
                animator.addUpdateListener { animation ->
                    val value = animation.animatedValue as Float
                    val transX = fromTranslationX + (toTranslationX - fromTranslationX) * value
                    val selectView = host.senderSelectView
                    if (selectView != null) {
                        selectView.alpha = fromAlpha + (toAlpha - fromAlpha) * value
                        selectView.translationX = transX
                    }
                    host.emojiButton?.translationX = transX
                    host.messageTextTranslationX = transX
                    host.updateMessageTextParams()
                }
                animator.addListener(object : AnimatorListenerAdapter() {
                    // When showing, the view is made visible at the start so the fade-in can be
                    // seen, and it is snapped to its start values.
                    override fun onAnimationStart(animation: Animator) {
                        val selectView = host.senderSelectView ?: return
                        if (shouldBeVisible) {
                            selectView.visibility = View.VISIBLE
                        }
                        selectView.alpha = fromAlpha
                        selectView.translationX = fromTranslationX
                    }

                    // When hiding, the view is set GONE at the end and the emoji and text offsets
                    // return to 0; the final alpha and translation are then fixed and the tag is
                    // cleared.
                    override fun onAnimationEnd(animation: Animator) {
                        val selectView = host.senderSelectView
                        if (!shouldBeVisible) {
                            selectView?.visibility = View.GONE
                            host.emojiButton?.translationX = 0f
                            host.messageTextTranslationX = 0f
                            host.updateMessageTextParams()
                        }
                        selectView?.alpha = toAlpha
                        selectView?.translationX = toTranslationX
                        selectView?.tag = null
                    }
                })
                animator.start()
                host.senderSelectView?.tag = animator
            } else {
                // The instant path creates the view if needed and applies the end state directly.
                if (shouldBeVisible) {
                    createSenderSelectView()
                }
                val selectView = host.senderSelectView
                if (selectView != null) {
                    selectView.visibility = if (shouldBeVisible) View.VISIBLE else View.GONE
                    selectView.translationX = nextTranslationX
                }
                // The text and the emoji button end at zero offset in both cases, since
                // nextTranslationX is 0 when showing.
                val textTranslationX = if (shouldBeVisible) nextTranslationX else 0f
                host.emojiButton?.translationX = textTranslationX
                host.messageTextTranslationX = textTranslationX
                host.updateMessageTextParams()
                val updatedView = host.senderSelectView
                if (updatedView != null) {
                    updatedView.alpha = nextAlpha
                    updatedView.tag = null
                }
            }
        }
    }
}
