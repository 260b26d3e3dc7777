/*
 * Connects a chat screen's business features to its host [ChatActivity]: quick-reply shortcuts,
 * business-link editing, the business-bot top panel and hint, prefilled chat-link messages and the
 * business intro. The class keeps little state of its own and mostly reads and writes fields on
 * facade. Launch arguments are read first (readArguments, readBusinessLinkArguments), and
 * notifications are forwarded through didReceivedNotification. The bot button is built once and
 * rebound on each call until onViewRecreated clears it. A resolved chat link is stored by
 * setResolvedChatLink and consumed once by applyChatLinkMessageMaybe.
 */
package org.sylelin.ui.chat

import android.content.Intent
import android.os.Bundle
import android.text.Layout
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.modules.business.BusinessQuickReply
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_account
import org.sylelin.ui.ActionBar.ActionBarMenu
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.AlertsCreator
import org.sylelin.ui.Components.AnimatedEmojiDrawable
import org.sylelin.ui.Components.BulletinFactory
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.HintView2
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.Premium.PremiumFeatureBottomSheet
import org.sylelin.ui.LaunchActivity

/**
 * Business and quick-reply features of a chat: quick replies, business links, the business
 * bot panel and hint, chat links and the business intro. Works on the host through [facade].
 */
class ChatBusinessZone(private val facade: ChatActivity) {

    /**
     * Created at most once by createAndBindBizBotButton and reset to null by onViewRecreated, so
     * the next bind call builds a new button.
     */
    var bizBotButton: View? = null
        private set
    /**
     * In-memory guard so the non-forced bot hint appears at most once per instance, in addition to
     * the persistent "bizbothint" preference.
     */
    private var bizbothint = false
    /**
     * Wraps a bare TL_message whose only set field is the quick-reply thread id.
     */
    private var quickReplyMessage: MessageObject? = null
    /**
     * Pending chat-link text, kept until applyChatLinkMessageMaybe writes it into the input field
     * and clears it.
     */
    private var resolvedChatLink: TL_account.resolvedBusinessChatLinks? = null
    /**
     * The hint currently attached to the content view; while it is non-null, checkBotMessageHint
     * does nothing.
     */
    var botMessageHint: HintView2? = null
        private set
    /**
     * A single Runnable instance, so cancelRunOnUIThread in onScrolled can remove the previously
     * posted check before a new one is posted.
     */
    private val checkBotMessageHintRunnable: Runnable = Runnable { checkBotMessageHint() }

    // Chat mode 5 is quick replies, 9 is welcome messages.
    fun isQuickRepliesOrWelcomeMessagesMode(): Boolean =
        facade.chatMode == 5 || facade.chatMode == 9

    /**
     * Outside quick-reply mode this returns 0. The long thread id is narrowed with toInt.
     */
    fun getQuickReplyId(): Int = if (facade.chatMode == 5) facade.threadMessageId.toInt() else 0

    /**
     * Updates the host's thread id first, then builds the placeholder message from the same value,
     * so the two always agree.
     */
    fun setQuickReplyId(threadMessageId: Long) {
        facade.threadMessageId = threadMessageId
        val message = TLRPC.TL_message()
        message.id = threadMessageId.toInt()
        quickReplyMessage = MessageObject(facade.currentAccount, message, false, false)
    }

    /**
     * A missing "quick_reply" argument sets the shortcut to null. A name with no saved quick reply
     * keeps the name but leaves the thread id unchanged.
     */
    fun readArguments(args: Bundle) {
        val shortcut = args.getString("quick_reply", null)
        facade.quickReplyShortcut = shortcut
        if (shortcut != null) {
            org.sylelin.modules.business.Business.findQuickReplyByName(facade.currentAccount, shortcut)?.let {
                setQuickReplyId(it.id.toLong())
            }
        }
    }

    /**
     * Greeting and away shortcuts show localized titles. Any other shortcut is shown as its raw
     * name, which may be null.
     */
    fun quickReplyTitle(): CharSequence? = when {
        org.sylelin.modules.business.Business.isGreetingQuickReply(facade.quickReplyShortcut) ->
            LocaleController.getString(R.string.BusinessGreet)
        org.sylelin.modules.business.Business.isAwayQuickReply(facade.quickReplyShortcut) ->
            LocaleController.getString(R.string.BusinessAway)
        else -> facade.quickReplyShortcut
    }

    /**
     * The lookup returns null while the quick reply is unsaved (id 0). In that case only the local
     * title and the avatar container change, and no server rename is made.
     */
    fun openRenameQuickReply() {
        val context = facade.context ?: return
        val shortcut = org.sylelin.modules.business.Business.findQuickReplyById(facade.currentAccount, getQuickReplyId())
        org.sylelin.modules.business.Business.openRenameQuickReplyAlert(
            context, facade.currentAccount, facade.quickReplyShortcut, shortcut, facade.resourceProvider
        ) { newTitle ->
            if (shortcut != null) {
                org.sylelin.modules.business.Business.renameQuickReply(facade.currentAccount, shortcut.id, newTitle)
            }
            facade.quickReplyShortcut = newTitle
            facade.avatarContainer?.title = newTitle
            // The callback is a Kotlin function type, so it must return Unit explicitly.
            Unit
        }
    }

    /**
     * Only quickRepliesDeleted and businessLinksUpdated are handled. Other ids are ignored.
     */
    fun didReceivedNotification(id: Int, args: Array<Any?>) {
        if (id == NotificationCenter.quickRepliesDeleted) {
            if (facade.chatMode == 5) {
                // args[1] is expected to be the quick-reply id as a Long. Any other type becomes
                // null, and the notification is then ignored.
                val replyId = args.getOrNull(1) as? Long
                if (replyId != null && replyId == getQuickReplyId().toLong()) {
                    // args[0] carries the deleted message ids. They are removed only when the
                    // notification targets this chat's quick reply.
                    val ids = args.getOrNull(0) as? ArrayList<Int> ?: return
                    facade.processDeletedMessages(ids, 0L, false)
                }
            }
        } else if (id == NotificationCenter.businessLinksUpdated) {
            onBusinessLinksUpdated()
        }
    }

    /**
     * Confirming only closes the screen. The dialog itself deletes nothing.
     */
    fun showQuickRepliesRemoveAlert() {
        val context = facade.context ?: return
        facade.showDialog(
            AlertDialog.Builder(context, facade.resourceProvider)
                .setTitle(LocaleController.getString(R.string.BusinessRepliesRemoveTitle))
                .setMessage(LocaleController.getString(R.string.BusinessRepliesRemoveMessage))
                .setPositiveButton(LocaleController.getString(R.string.Remove)) { _, _ ->
                    facade.finishFragment()
                }
                .setNegativeButton(LocaleController.getString(R.string.Cancel), null)
                .create()
        )
    }

    /**
     * A quick-reply chat counts as unsaved when it has no messages yet or no thread id has been
     * assigned.
     */
    fun isUnsavedQuickReply(): Boolean =
        facade.chatMode == 5
                && (facade.messages.isEmpty() || facade.threadMessageId == 0L)

    /**
     * Non-premium users get the premium sheet and return early, so no request is sent.
     */
    fun sendQuickReply(quickReply: BusinessQuickReply) {
        val isPremium = facade.userConfig.isPremium
        if (!isPremium) {
            facade.showDialog(
                PremiumFeatureBottomSheet(
                    facade, facade.context, facade.currentAccount, true,
                    31,
                    false, null
                )
            )
            return
        }
        // The confirmation counts at least one message. For example, a quick reply with
        // messagesCount 0 is confirmed as 1.
        AlertsCreator.ensurePaidMessageConfirmation(
            facade.currentAccount,
            facade.dialog_id, Math.max(1, quickReply.messagesCount)
        ) { _ ->
            val req = TLRPC.TL_messages_sendQuickReplyMessages()
            req.peer = facade.messagesController.getInputPeer(facade.dialog_id)
            req.shortcut_id = quickReply.id
            // The request is sent with a null callback, and the field is cleared right away
            // without waiting for a response.
            facade.connectionsManager.sendRequest(req, null)
            facade.chatActivityEnterView?.setFieldText(null)
        }
    }

    /**
     * Returns false when the slug is missing or matches no stored link. In both cases the host's
     * businessLink is left untouched.
     */
    fun readBusinessLinkArguments(args: Bundle): Boolean {
        val businessLinkSlug = args.getString("business_link") ?: return false
        val businessLink = org.sylelin.modules.business.Business.findBusinessLink(facade.currentAccount, businessLinkSlug) ?: return false
        facade.businessLink = businessLink
        // A business-link screen edits link text, so normal chat history is suppressed.
        facade.forceEmptyHistory()
        return true
    }

    /**
     * Falls back to the generic label when the title is null or empty.
     */
    fun businessLinkTitle(): CharSequence {
        val title = facade.businessLink?.title
        return if (title != null && title.isNotEmpty()) {
            title
        } else {
            LocaleController.getString(R.string.BusinessLink)
        }
    }

    /**
     * Does nothing without the host's otherIcon. Ids 65 to 68 added here are the ones
     * onBusinessLinkMenuItem handles.
     */
    fun createBusinessLinkMenu(actionBarMenu: ActionBarMenu) {
        val otherIcon = facade.otherIcon ?: return
        val headerItem = actionBarMenu.addItem(-2, otherIcon)
        facade.headerItem = headerItem
        headerItem.iconView?.let { otherIcon.addView(it) }
        headerItem.setContentDescription(LocaleController.getString(R.string.AccDescrMoreOptions))
        headerItem.lazilyAddSubItem(65, R.drawable.msg_copy, LocaleController.getString(R.string.Copy))
        headerItem.lazilyAddSubItem(66, R.drawable.msg_share, LocaleController.getString(R.string.LinkActionShare))
        headerItem.lazilyAddSubItem(67, R.drawable.msg_edit, LocaleController.getString(R.string.Rename))
        val delete = headerItem.lazilyAddSubItem(68, R.drawable.msg_delete, LocaleController.getString(R.string.Delete))
        // The same red is used for both colors passed to setColors.
        delete.setColors(Theme.getColor(Theme.key_text_RedRegular), Theme.getColor(Theme.key_text_RedRegular))
    }

    /**
     * Returns true when the id belongs to this menu, even if the action stops early (for example,
     * a null link on copy). Returns false for foreign ids or when no business link is loaded.
     */
    fun onBusinessLinkMenuItem(id: Int): Boolean {
        val businessLink = facade.businessLink ?: return false
        when (id) {
            65 -> {
                val url = businessLink.link ?: return true
                AndroidUtilities.addToClipboard(url)
                BulletinFactory.of(LaunchActivity.lastFragment).createCopyLinkBulletin().show()
            }
            66 -> {
                val share = Runnable {
                    val intent = Intent(facade.context, LaunchActivity::class.java)
                    intent.setAction(Intent.ACTION_SEND)
                    intent.setType("text/plain")
                    intent.putExtra(Intent.EXTRA_TEXT, businessLink.link)
                    facade.startActivityForResult(intent, 500)
                }
                // Pending edits in the enter view must be confirmed as discarded before sharing.
                // Otherwise the share starts at once.
                if (facade.chatActivityEnterView?.businessLinkHasChanges() == true) {
                    showBusinessLinksDiscardAlert(share)
                } else {
                    share.run()
                }
            }
            67 -> {
                val context = facade.context ?: return true
                org.sylelin.modules.business.Business.openRenameBusinessLinkAlert(
                    context, facade.currentAccount, businessLink, facade.resourceProvider
                )
            }
            68 -> {
                val context = facade.context ?: return true
                val dialog = AlertDialog.Builder(context, facade.resourceProvider)
                    .setTitle(LocaleController.getString(R.string.BusinessLinksDeleteTitle))
                    .setMessage(LocaleController.getString(R.string.BusinessLinksDeleteMessage))
                    .setPositiveButton(LocaleController.getString(R.string.Remove)) { _, _ ->
                        facade.finishFragment()
                        // The screen is closed first, then the delete notification is posted with
                        // the link object.
                        facade.notificationCenter.postNotificationName(NotificationCenter.needDeleteBusinessLink, businessLink)
                    }
                    .setNegativeButton(LocaleController.getString(R.string.Cancel), null)
                    .create()
                facade.showDialog(dialog)
                // The positive button is tinted red only if it is a TextView. Otherwise it keeps
                // its default color.
                val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                if (button is TextView) {
                    button.setTextColor(facade.getThemedColor(Theme.key_text_RedBold))
                }
            }
            else -> return false
        }
        return true
    }

    /**
     * onOk runs only on Discard. Cancel or dismissing the dialog drops it.
     */
    fun showBusinessLinksDiscardAlert(onOk: Runnable) {
        val context = facade.context ?: return
        val dialog = AlertDialog.Builder(context, facade.resourceProvider)
            .setTitle(LocaleController.getString(R.string.BusinessLinkDiscardChangesTitle))
            .setMessage(LocaleController.getString(R.string.BusinessLinkDiscardChangesMessage))
            .setPositiveButton(LocaleController.getString(R.string.Discard)) { _, _ -> onOk.run() }
            .setNegativeButton(LocaleController.getString(R.string.Cancel), null)
            .create()
        facade.showDialog(dialog)
        val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        if (button is TextView) {
            button.setTextColor(facade.getThemedColor(Theme.key_text_RedBold))
        }
    }

    // Chat mode 6 is business link editing.
    fun hasUnsavedBusinessLink(): Boolean =
        facade.chatMode == 6
                && facade.chatActivityEnterView?.businessLinkHasChanges() == true

    /**
     * Re-reads the link by the original slug. If the argument is missing or the link no longer
     * exists, the old link and title stay as they are.
     */
    fun onBusinessLinksUpdated() {
        val slug = facade.arguments?.getString("business_link") ?: return
        facade.businessLink = org.sylelin.modules.business.Business.findBusinessLink(facade.currentAccount, slug) ?: return
        facade.updateTitle(true)
    }

    /**
     * Every callback is a no-op and getSendMonoForumPeer returns null, so the enter view on this
     * screen triggers no sending, typing or attachment behavior.
     */
    fun createBusinessLinkEnterDelegate(): ChatActivityEnterView.ChatActivityEnterViewDelegate = object : ChatActivityEnterView.ChatActivityEnterViewDelegate() {
        override fun onMessageSend(message: CharSequence?, notify: Boolean, scheduleDate: Int) {}
        override fun needSendTyping() {}
        override fun onTextChanged(text: CharSequence?, bigChange: Boolean) {}
        override fun onAttachButtonHidden() {}
        override fun onAttachButtonShow() {}
        override fun onWindowSizeChanged(size: Int) {}
        override fun onStickersExpandedChange() {}
        override fun openEffectsSelect(whenDone: org.sylelin.messenger.DispatchQueue?, selectedEffect: org.sylelin.ui.Components.ChatEffectsSelector.EffectCell?) {}
        override fun onStickerEmojiClicked(emoji: org.sylelin.ui.Components.Reactions.ReactionsLayoutInBubble.ReactionButton?) {}
        override fun onStickersSettingsClick() {}
        override fun getSendMonoForumPeer(): TLRPC.Peer? = null
        override fun scrollToSendingMessage() {}
        override fun onStickersTab(opened: Boolean) {}
        override fun didPressAttachButton() {}
        override fun needStartRecordVideo(state: Int, notify: Boolean, scheduleDate: Int, ttl: Int, effectId: Long) {}
        override fun onUpdateSlowModeButton(button: View?, show: Boolean, time: CharSequence?) {}
        override fun onMessageEditEnd(loading: Boolean) {}
        override fun onSendLongClick() {}
        override fun onAudioVideoInterfaceUpdated() {}
        override fun toggleVideoRecordingPause() {}
    }

    /**
     * Entities other than custom emoji always pass. A custom emoji's document is looked up in
     * order: on the entity, in the animated emoji cache, in installed emoji sets, then in featured
     * sets.
     */
    private fun isEntityAvailable(entity: TLRPC.MessageEntity): Boolean {
        if (entity !is TLRPC.TL_messageEntityCustomEmoji) return true
        val currentAccount = facade.currentAccount
        val documentId = entity.document_id
        val mediaDataController = MediaDataController.getInstance(currentAccount)
        var document: TLRPC.Document? = entity.document ?: AnimatedEmojiDrawable.findDocument(currentAccount, documentId)
        if (document == null) {
            val emojistickers = mediaDataController.getStickerSets(5)
            for (set in emojistickers) {
                document = set.documents?.firstOrNull { it.id == documentId }
                if (document != null) break
            }
        }
        if (document == null) {
            val emojistickers = mediaDataController.featuredEmojiSetsKotlin
            for (covered in emojistickers) {
                document = covered.covers?.firstOrNull { it.id == documentId }
                if (document != null) break
                // Full covered sets already carry their documents. For non-covered sets, the set
                // is fetched by id through getStickerSet.
                val documents = when {
                    covered is TLRPC.TL_stickerSetFullCovered -> covered.documents
                    covered is TLRPC.TL_stickerSetNoCovered && covered.set != null ->
                        mediaDataController.getStickerSet(
                            TLRPC.TL_inputStickerSetID().also { it.id = covered.set?.id ?: 0L }, true
                        )?.documents
                    else -> null
                }
                document = documents?.firstOrNull { it.id == documentId }
                if (document != null) break
            }
        }
        if (document != null) {
            // Group chats are stored under negative dialog ids, so the id is negated to look up
            // the chat's full info.
            val emojiset = MessagesController.getInstance(currentAccount).getChatFull(-facade.dialog_id)?.emojiset
            if (emojiset != null) {
                val group = mediaDataController.getGroupStickerSetById(emojiset)
                // An emoji from the chat's own emoji set counts as available even when it is not
                // free.
                if (group != null && group.documents?.any { it.id == documentId } == true) {
                    return true
                }
            }
        }
        // An emoji whose document was never found is dropped. A found emoji passes only if it is
        // free.
        return document != null && MessageObject.isFreeEmoji(document)
    }

    /**
     * Needs business availability, a non-secret chat, premium, and a non-zero bot id saved under
     * "dialog_botid" plus the dialog id.
     */
    fun shouldShowBizBot(): Boolean {
        if (!org.sylelin.modules.business.Business.isAvailable) return false
        val sharedPreferences = MessagesController.getNotificationsSettings(facade.currentAccount)
        return facade.currentEncryptedChat == null && facade.userConfig.isPremium
                && sharedPreferences.getLong("dialog_botid" + facade.dialog_id, 0) != 0L
    }

    fun createAndBindBizBotButton() {
        val context = facade.context
        if (bizBotButton == null && context != null) {
            // The top panel must exist before the button can be added to its layout.
            facade.createTopPanel()
            val topPanelLayout = facade.topPanelLayout
            if (facade.topChatPanelView != null && topPanelLayout != null) {
                val button = org.sylelin.modules.business.Business.createBusinessBotButton(context, facade, facade.themeDelegate)
                if (button != null) {
                    bizBotButton = button
                    topPanelLayout.addView(button, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 48))
                    topPanelLayout.setPriority(button, 7)
                    topPanelLayout.setDebugName(button, "bot biz")
                }
            }
        }
        // Binding runs on every call, even when the button already existed, so bot id, URL and
        // flag changes in preferences are shown. If the button could not be created, the method
        // stops here.
        val button = bizBotButton ?: return
        val dialogId = facade.dialog_id
        val sharedPreferences = MessagesController.getNotificationsSettings(facade.currentAccount)
        val botId = sharedPreferences.getLong("dialog_botid$dialogId", 0)
        val botUrl = sharedPreferences.getString("dialog_boturl$dialogId", null)
        val botFlags = sharedPreferences.getInt("dialog_botflags$dialogId", 0)
        org.sylelin.modules.business.Business.bindBusinessBotButton(button, dialogId, botId, botUrl, botFlags)
    }

    /**
     * Called when the host's views are rebuilt, so the old button is no longer reused.
     */
    fun onViewRecreated() {
        bizBotButton = null
    }

    fun checkBotMessageHint() {
        if (botMessageHint != null || !org.sylelin.modules.business.Business.isAvailable) return
        val listView = facade.chatListView ?: return
        var lastBizBot: ChatMessageCell? = null
        // The loop walks from the last child down to index 0, overwriting on each match. It
        // therefore ends with the matching child of lowest index.
        for (i in listView.childCount - 1 downTo 0) {
            val view = listView.getChildAt(i)
            if (view is ChatMessageCell && (view.primaryMessageObject?.messageOwner?.via_business_bot_id ?: 0L) != 0L) {
                lastBizBot = view
            }
        }
        showBotMessageHint(lastBizBot, false)
    }

    /**
     * Returns early unless the cell has laid-out time text and its message came through a business
     * bot.
     */
    fun showBotMessageHint(cell: ChatMessageCell?, force: Boolean) {
        val context = facade.context
        if (!org.sylelin.modules.business.Business.isAvailable || context == null
            || cell == null || cell.timeLayout == null || cell.primaryMessageObject?.messageOwner == null
            || cell.primaryMessageObject?.messageOwner?.via_business_bot_id == 0L) return
        val contentView = facade.contentView ?: return
        if (!force) {
            // The persistent flag is written before the hint is shown, so a non-forced hint is
            // attempted only once even if showing later fails.
            if (facade.messagesController.mainSettings.getBoolean("bizbothint", false)) return
            facade.messagesController.mainSettings.edit().putBoolean("bizbothint", true).apply()
            if (bizbothint) return
            bizbothint = true
        }
        // A non-forced call keeps an existing hint. A forced call hides the existing hint and
        // removes it once the hide finishes, then builds a new one.
        val hint = botMessageHint
        if (hint != null) {
            if (!force) return
            hint.setOnHiddenListener { contentView.removeView(hint) }
            hint.hide()
            botMessageHint = null
        }
        val hint2 = HintView2(context, 3)
            .setMultilineText(true)
            .setTextAlign(Layout.Alignment.ALIGN_NORMAL)
            .setDuration(-1)
            .setHideByTouch(true)
            .useScale(true)
            .setCloseButton(true)
            .setRounding(8f)
        botMessageHint = hint2
        hint2.setText(AndroidUtilities.replaceTags(LocaleController.getString(R.string.MessageBizBot)))
        // The maximum width comes from splitting the text with cutInFancyHalf, which gives roughly
        // two balanced lines.
        hint2.setMaxWidthPx(HintView2.cutInFancyHalf(hint2.getText() ?: "", hint2.getTextPaint()))
        contentView.addView(hint2, LayoutHelper.createFrame(
            ViewGroup.LayoutParams.MATCH_PARENT, 120f, Gravity.TOP or Gravity.FILL_HORIZONTAL,
            16f, 0f, 16f, 0f
        ))
        // Positioning is posted so the cell and hint have been laid out before their window
        // location and top are read.
        contentView.post {
            val loc = intArrayOf(0, 0)
            cell.getLocationInWindow(loc)
            // Places the 120dp hint box so its bottom meets the cell's time line. For example,
            // with window y 800, hint top 0, dp(120) = 360 and timeY 50, translationY is 490.
            hint2.translationY = (loc[1] - hint2.top - AndroidUtilities.dp(120) + cell.timeY).toFloat()
            // The arrow x is the cell's window x minus the 16dp side margin, plus the end of the
            // time text, minus half the sign width.
            hint2.setJointPx(0f, loc[0] - AndroidUtilities.dp(16) + cell.timeX + cell.timeWidth - cell.signWidth / 2f)
            hint2.show()
        }
    }

    /**
     * A visible hint hides on scroll. Otherwise each scroll pushes the hint check 2000 ms later,
     * so it runs only after scrolling stops.
     */
    fun onScrolled() {
        val hint = botMessageHint
        if (hint != null && hint.shown()) {
            hint.hide()
        } else {
            AndroidUtilities.cancelRunOnUIThread(checkBotMessageHintRunnable)
            AndroidUtilities.runOnUIThread(checkBotMessageHintRunnable, 2000)
        }
    }

    fun hideBotMessageHint() {
        val hint = botMessageHint
        if (hint != null && hint.shown()) {
            hint.hide()
        }
    }

    fun setResolvedChatLink(resolvedChatLink: TL_account.resolvedBusinessChatLinks?) {
        this.resolvedChatLink = resolvedChatLink
    }

    fun applyChatLinkMessageMaybe() {
        val fieldView = facade.chatActivityEnterView
        val resolvedChatLink = this.resolvedChatLink
        // Applies only in a plain chat (mode 0) with a pending link.
        if (fieldView == null || facade.chatMode != 0 || resolvedChatLink == null) return
        val entities: ArrayList<TLRPC.MessageEntity>?
        if (!UserConfig.getInstance(facade.currentAccount).isPremium
            && UserConfig.getInstance(facade.currentAccount).clientUserId != facade.dialog_id
        ) {
            // Non-premium users, except in their own saved chat, keep only entities that pass
            // isEntityAvailable. Filtering on a null list yields null.
            entities = resolvedChatLink.entities?.filter { isEntityAvailable(it) }?.toCollection(ArrayList())
        } else {
            entities = resolvedChatLink.entities
        }
        val editTextView = fieldView.editField
        var text: CharSequence? = ChatActivityEnterView.applyMessageEntities(
            entities, resolvedChatLink.message ?: "", editTextView.paint.fontMetricsInt
        )
        // A leading mention is kept apart from the start of the field.
        if (text != null && text.isNotEmpty() && text[0] == '@') {
            text = TextUtils.concat(" ", text)
        }
        fieldView.setFieldText(text, true, true)
        // Cleared after use, so the text is inserted only once per resolved link.
        this.resolvedChatLink = null
    }

    fun applyBusinessIntro() {
        if (!org.sylelin.modules.business.Business.isAvailable) return
        val greetingsViewContainer = facade.greetingsViewContainer ?: return
        val userInfo = facade.userInfo ?: return
        // Title, description and sticker are copied only when the user has a business intro.
        // Otherwise the greetings view is left as it is.
        userInfo.business_intro?.let {
            greetingsViewContainer.setText(it.title, it.description)
            greetingsViewContainer.sticker = it.sticker
        }
    }

    /**
     * The greeting info is hidden in the self chat, when contacting the user needs premium the
     * viewer lacks, and when messages to the user cost stars.
     */
    fun shouldShowGreetInfo(): Boolean {
        val userInfo = facade.userInfo
        return org.sylelin.modules.business.Business.isAvailable
                && facade.dialogId != facade.userConfig.clientUserId
                && userInfo != null && userInfo.business_intro != null
                && (!userInfo.contact_require_premium || facade.userConfig.isPremium)
                && userInfo.send_paid_messages_stars <= 0
    }

    fun greetInfoStringRes(): Int {
        val businessIntro = facade.userInfo?.business_intro
        // An intro with an empty title uses the sticker-only wording. Missing intro data falls
        // back to the general string.
        return if (businessIntro != null && TextUtils.isEmpty(businessIntro.title)) R.string.GreetingHowSticker else R.string.GreetingHow
    }

    fun openBusinessPromo() {
        facade.showDialog(
            PremiumFeatureBottomSheet(
                facade, 28, true
            )
        )
    }
}
