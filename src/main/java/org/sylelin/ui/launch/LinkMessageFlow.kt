/*
 * Opens the target of a parsed link on the host activity. run() picks one branch in a fixed order:
 * a channel id together with a message id opens that message directly. Otherwise it tries
 * username, group, shared text, sticker or emoji set, then language code, and only the first field
 * that is present takes effect. Username links resolve asynchronously and build a chat, profile,
 * topics or boost screen from the remaining spec fields, while the other branches act at once.
 */
package org.sylelin.ui.launch

import android.os.Bundle
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.MessagesController
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.StickersAlert
import org.sylelin.ui.DialogsActivity
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.ProfileActivity
import org.sylelin.ui.TopicsFragment

/** Handles specific-message links, stickers, language links, and username resolution. */
class LinkMessageFlow(private val host: LaunchActivity) {

    fun run(spec: LinkRequestSpec) {
        val currentChannelId = spec.channelId
        val currentMessageId = spec.messageId
        // Both ids must be set; a link with only one of them falls through to the other branches.
        if (currentChannelId != null && currentMessageId != null) {
            host.openMessage(currentChannelId, currentMessageId, null, spec.progress, 0, 0, spec.taskId, spec.pollOptionId)
        } else {
            if (spec.username != null) {
                resolveUsername(spec)
            } else if (spec.group != null) {
                openGroup(spec)
            } else if (spec.message != null) {
                openMessage(spec)
            } else if (spec.sticker != null || spec.emoji != null) {
                // Nothing is shown if the host has no last fragment to attach the alert to.
                val fragment = host.componentSafeLastFragment()
                fragment?.let {
                    val inputStickerSet = TLRPC.TL_inputStickerSetShortName()
                    // The sticker name takes precedence when both names are set, but
                    // probablyEmojis depends only on whether an emoji name is present.
                    inputStickerSet.short_name = spec.sticker ?: spec.emoji
                    val alert = StickersAlert(host, it, inputStickerSet, null, null, it.resourceProvider, false)
                    alert.probablyEmojis = spec.emoji != null
                    it.showDialog(alert)
                }
            } else if (spec.lang != null) {
                LanguageAlertFlow(host).showLanguage(spec.intentAccount, spec.lang)
            }
        }
    }

    private fun resolveUsername(spec: LinkRequestSpec) {
        val username = spec.username ?: return
        MessagesController.getInstance(spec.intentAccount).getUserNameResolver().resolve(username, spec.referrer) { chatId ->
            AndroidUtilities.runOnUIThread {
                // Null, zero and Long.MAX_VALUE all count as unresolved and only end the progress.
                // A positive id opens a user, and a negative id opens a chat whose id is the value
                // with its sign flipped.
                if (chatId != null && chatId != Long.MAX_VALUE && chatId != 0L) {
                    // A boost link to a chat goes to the boost dialog only when BoostLinkFlow
                    // accepts that chat; otherwise it falls through to normal chat opening.
                    if (spec.isBoost && chatId < 0) {
                        val boostFlow = BoostLinkFlow(host)
                        if (boostFlow.canHandle(MessagesController.getInstance(spec.intentAccount).getChat(-chatId))) {
                            boostFlow.processBoostDialog(chatId, null, spec.progress, null)
                            return@runOnUIThread
                        }
                    }
                    val args = Bundle()
                    if (chatId > 0) {
                        args.putLong("user_id", chatId)
                    } else {
                        args.putLong("chat_id", -chatId)
                    }
                    spec.text?.let { args.putString("start_text", it) }
                    // thread_id is added only together with message_id.
                    spec.messageId?.let {
                        args.putInt("message_id", it.toInt())
                        spec.threadId?.let { threadId ->
                            args.putLong("thread_id", threadId.toLong())
                        }
                    }
                    spec.botUser?.let { args.putString("bot_user", it) }
                    // For botChat and botChannel only presence matters; their values are not
                    // passed on.
                    spec.botChat?.let { args.putBoolean("allowGroups", true) }
                    spec.botChannel?.let { args.putBoolean("allowChannels", true) }
                    spec.game?.let { args.putString("game", it) }
                    spec.voicechat?.let { args.putString("voicechat", it) }
                    if (spec.videochat) args.putBoolean("videochat", true)
                    spec.livestream?.let { args.putString("livestream", it) }
                    // A gift collection id above zero forces the profile screen with the gifts
                    // collection open, even without openProfile.
                    if (spec.openProfile || spec.giftCollectionId > 0) {
                        if (spec.giftCollectionId > 0) {
                            args.putBoolean("open_gifts", true)
                            args.putInt("open_gifts_collection", spec.giftCollectionId)
                        }
                        host.presentFragment(ProfileActivity(args))
                    } else {
                        val chat = MessagesController.getInstance(spec.intentAccount).getChat(-chatId)
                        // Chats marked as forum open through the topics screen; everything else
                        // opens in ChatActivity.
                        if (chat != null && chat.forum) {
                            host.presentFragment(TopicsFragment.getTopicsOrChat(host, args))
                        } else {
                            host.presentFragment(ChatActivity(args))
                        }
                    }
                    spec.progress?.end()
                } else {
                    spec.progress?.end()
                }
            }
        }
    }

    private fun openGroup(spec: LinkRequestSpec) {
        val group = spec.group ?: return
        MessagesController.getInstance(spec.intentAccount)
        val args = Bundle()
        // Opens the chat list in select-only mode, with the group value passed as the add-to-group
        // alert text.
        args.putBoolean("onlySelect", true)
        args.putString("addToGroupAlertString", group)
        host.presentFragment(DialogsActivity(args))
    }

    private fun openMessage(spec: LinkRequestSpec) {
        val message = spec.message ?: return
        // Shared text goes to the chat the user picks in the share picker (a chat screen without a
        // peer has nothing to show it in).
        host.componentSendingText = message
        DeepLinkOpeners(host).openDialogsToSend(true)
    }
}
