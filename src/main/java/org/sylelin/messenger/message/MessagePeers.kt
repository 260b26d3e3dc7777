package org.sylelin.messenger.message

import android.text.TextUtils
import java.util.ArrayList
import me.vkryl.core.BitwiseUtils
import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.DialogObject
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.UserObject
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC

object MessagePeers {
    /**
     * Treats the chat as neither a forum nor a mono forum, so only the quick reply, self-dialog
     * and reply rules of the four-argument overload apply, and 0 is the fallback.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getTopicId(currentAccount: Int, msg: TLRPC.Message?): Long {
        return getTopicId(currentAccount, msg, false)
    }

    /**
     * Maps saved_peer_id to a dialog id by checking chat_id, then channel_id, and otherwise
     * returning user_id, which may itself be 0. A null message or a missing saved_peer_id gives 0.
     * Example: saved_peer_id with channel_id 42 gives -42.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getMonoForumTopicId(msg: TLRPC.Message?): Long {
        if (msg != null && msg.saved_peer_id != null) {
            if (msg.saved_peer_id.chat_id != 0L) {
                return -msg.saved_peer_id.chat_id
            } else if (msg.saved_peer_id.channel_id != 0L) {
                return -msg.saved_peer_id.channel_id
            } else {
                return msg.saved_peer_id.user_id
            }
        }

        return 0
    }

    // Bits: 1 = forum, 4 = mono forum, 8 = bot forum
    @JvmStatic
    fun getForumFlags(chat: TLRPC.Chat?, user: TLRPC.User?): Int {
        // Starts from zero, and each setFlag sets its bit only when the predicate holds. Example:
        // a forum chat with a user who is not a bot forum gives 1.
        var flags = 0
        flags = BitwiseUtils.setFlag(flags, 1, ChatObject.isForum(chat))
        flags = BitwiseUtils.setFlag(flags, 4, ChatObject.isMonoForum(chat))
        flags = BitwiseUtils.setFlag(flags, 8, UserObject.isBotForum(user))
        return flags
    }

    /**
     * Bits 1 and 4 become the forum and mono-forum arguments. Bit 8 only matters when the derived
     * topic is 0, and then the result is -1. Example: flags 8 with a message that has no topic
     * data gives -1, while flags 9 gives 1, because the forum fallback never returns 0.
     */
    @JvmStatic
    fun getTopicId(currentAccount: Int, msg: TLRPC.Message?, forumFlags: Int): Long {
        val topicId = getTopicId(currentAccount, msg, BitwiseUtils.hasFlag(forumFlags, 1), BitwiseUtils.hasFlag(forumFlags, 4))
        return if (topicId == 0L && BitwiseUtils.hasFlag(forumFlags, 8)) {
            -1
        } else topicId
    }

    /**
     * Same as the two-argument form, but the forum flag is chosen by the caller. The mono-forum
     * path is never taken.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getTopicId(currentAccount: Int, msg: TLRPC.Message?, isForum: Boolean): Long {
        return getTopicId(currentAccount, msg, isForum, false)
    }

    /**
     * The first matching rule wins: mono forum, then quick reply shortcut, then saved dialog for
     * non-forum self chats, then the topic-creation message, then the forum_topic reply ids, then
     * the fallback. Reordering these checks changes which topic a message lands in.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getTopicId(currentAccount: Int, msg: TLRPC.Message?, isForum: Boolean, isMonoforum: Boolean): Long {
        // Looked up once, because both self-dialog checks compare the peer's dialog id with this
        // value.
        val selfId = UserConfig.getInstance(currentAccount).clientUserId
        // This check comes before any null test, so a null message in a mono forum still returns 0
        // through getMonoForumTopicId.
        if (isMonoforum) {
            return MessagePeers.getMonoForumTopicId(msg)
        }
        // Flagged messages in the self dialog are grouped by their quick reply shortcut
        if (msg != null && (msg.flags and 0x40000000) != 0 && DialogObject.getPeerDialogId(msg.peer_id) == selfId) {
            return msg.quick_reply_shortcut_id.toLong()
        } else if (!isForum && msg != null) {
            if (currentAccount >= 0 && DialogObject.getPeerDialogId(msg.peer_id) == selfId) {
                // Returns even when getSavedDialogId yields 0, so a non-forum self-dialog message
                // never reaches the reply rules below.
                return getSavedDialogId(selfId, msg)
            }
        }
        if (msg != null) {
            // A topic-creation service message is the topic root, so its own id is the topic id.
            // It is checked before reply_to for that reason.
            if (msg.action is TLRPC.TL_messageActionTopicCreate) {
                return msg.id.toLong()
            }
            if (msg.reply_to != null && msg.reply_to.forum_topic) {
                // Service messages other than pins prefer reply_to_msg_id and fall back to the top
                // id. Ordinary messages and pins prefer reply_to_top_id.
                if (msg is TLRPC.TL_messageService && msg.action !is TLRPC.TL_messageActionPinMessage) {
                    if (msg.reply_to.reply_to_msg_id != 0) {
                        return msg.reply_to.reply_to_msg_id.toLong()
                    } else {
                        return msg.reply_to.reply_to_top_id.toLong()
                    }
                } else {
                    // Example: a reply to message 120 inside topic 100 has top 100 and gives 100.
                    // A direct reply to the root has top 0 and msg 100, so it also gives 100.
                    if (msg.reply_to.reply_to_top_id != 0) {
                        return msg.reply_to.reply_to_top_id.toLong()
                    } else {
                        return msg.reply_to.reply_to_msg_id.toLong()
                    }
                }
            }
        }
        // With no topic data, a forum reports 1 and any other chat reports 0.
        if (isForum) {
            return 1
        }
        return 0
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isTopicActionMessage(messageObject: MessageObject?): Boolean {
        // The safe call makes a null MessageObject or a null owner give false. Only topic create
        // and topic edit actions count.
        return messageObject?.messageOwner != null && (messageObject.messageOwner.action is TLRPC.TL_messageActionTopicCreate || messageObject.messageOwner.action is TLRPC.TL_messageActionTopicEdit)
    }

    // Clears the flag bits of fields that are not set
    @JvmStatic
    @Suppress("DEPRECATION")
    fun normalizeFlags(message: TLRPC.Message) {
        // A null from_id clears bit 0x100 and a null fwd_from bit 4. Only the bits are changed;
        // the fields themselves are never touched.
        val hasFrom = message.from_id != null
        if (!hasFrom) {
            message.flags = message.flags and 0x100.inv()
        }
        if (message.fwd_from == null) {
            message.flags = message.flags and 4.inv()
        }
        // The same rule applies to reply_to (bit 8), media (0x200), reply_markup (0x40), replies
        // (0x800000) and reactions (0x100000). Bits are only ever cleared, so a field that is
        // present but has its bit clear stays unflagged.
        if (message.reply_to == null) {
            message.flags = message.flags and 8.inv()
        }
        if (message.media == null) {
            message.flags = message.flags and 0x200.inv()
        }
        if (message.reply_markup == null) {
            message.flags = message.flags and 0x40.inv()
        }
        if (message.replies == null) {
            message.flags = message.flags and 0x800000.inv()
        }
        if (message.reactions == null) {
            message.flags = message.flags and 0x100000.inv()
        }
    }

    /**
     * True for the self dialog, for basic-group peers, and for channel peers that resolve to a
     * megagroup. Broadcast channels and channels that can't be resolved give false.
     */
    @Suppress("DEPRECATION")
    fun isFromChat(messageObject: MessageObject): Boolean {
        if (messageObject.dialogId == UserConfig.getInstance(messageObject.currentAccount).clientUserId) {
            return true
        }
        var chat: TLRPC.Chat? = null
        // The chat is only looked up for channel peers. For any other peer it stays null, so the
        // megagroup tests fail.
        if (messageObject.messageOwner.peer_id != null && messageObject.messageOwner.peer_id.channel_id != 0L) {
            chat = messageObject.getChat(null, null, messageObject.messageOwner.peer_id.channel_id)
        }
        return if (chat != null && ChatObject.isChannel(chat) && chat.megagroup) {
            true
        } else messageObject.messageOwner.peer_id != null && messageObject.messageOwner.peer_id.chat_id != 0L || messageObject.messageOwner.peer_id != null && messageObject.messageOwner.peer_id.channel_id != 0L && chat != null && chat.megagroup
    }

    /**
     * Chat gives -id and User gives id. Null and any other TLObject give 0.
     */
    @JvmStatic
    fun getObjectPeerId(peerObject: TLObject?): Long {
        if (peerObject == null) {
            return 0
        }
        return if (peerObject is TLRPC.Chat) {
            -peerObject.id
        } else if (peerObject is TLRPC.User) {
            peerObject.id
        } else {
            0
        }
    }

    /**
     * Chat and channel peers are negated. Every other Peer subclass is read through user_id.
     * Example: TL_peerChannel with channel_id 77 gives -77.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getPeerId(peer: TLRPC.Peer?): Long {
        if (peer == null) {
            return 0
        }
        return if (peer is TLRPC.TL_peerChat) {
            -peer.chat_id
        } else if (peer is TLRPC.TL_peerChannel) {
            -peer.channel_id
        } else {
            peer.user_id
        }
    }

    /**
     * Two nulls are equal, and one null is not. Otherwise both peers must be the same kind with
     * matching ids, and two TL_inputPeerSelf values are equal with no id check. Mixed kinds, such
     * as self against a user carrying the own id, give false.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun peersEqual(a: TLRPC.InputPeer?, b: TLRPC.InputPeer?): Boolean {
        if (a == null && b == null) {
            return true
        }
        if (a == null || b == null) {
            return false
        }
        if (a is TLRPC.TL_inputPeerChat && b is TLRPC.TL_inputPeerChat) {
            return a.chat_id == b.chat_id
        } else if (a is TLRPC.TL_inputPeerChannel && b is TLRPC.TL_inputPeerChannel) {
            return a.channel_id == b.channel_id
        } else if (a is TLRPC.TL_inputPeerUser && b is TLRPC.TL_inputPeerUser) {
            return a.user_id == b.user_id
        } else if (a is TLRPC.TL_inputPeerSelf && b is TLRPC.TL_inputPeerSelf) {
            return true
        }
        return false
    }

    /**
     * TL_inputPeerSelf has no branch here, so it never equals any Peer. The null handling matches
     * the other overloads.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun peersEqual(a: TLRPC.InputPeer?, b: TLRPC.Peer?): Boolean {
        if (a == null && b == null) {
            return true
        }
        if (a == null || b == null) {
            return false
        }
        if (a is TLRPC.TL_inputPeerChat && b is TLRPC.TL_peerChat) {
            return a.chat_id == b.chat_id
        } else if (a is TLRPC.TL_inputPeerChannel && b is TLRPC.TL_peerChannel) {
            return a.channel_id == b.channel_id
        } else if (a is TLRPC.TL_inputPeerUser && b is TLRPC.TL_peerUser) {
            return a.user_id == b.user_id
        }
        return false
    }

    /**
     * Both sides must be the same peer kind with the same id. A chat peer and a channel peer with
     * the same number are not equal.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun peersEqual(a: TLRPC.Peer?, b: TLRPC.Peer?): Boolean {
        if (a == null && b == null) {
            return true
        }
        if (a == null || b == null) {
            return false
        }
        if (a is TLRPC.TL_peerChat && b is TLRPC.TL_peerChat) {
            return a.chat_id == b.chat_id
        } else if (a is TLRPC.TL_peerChannel && b is TLRPC.TL_peerChannel) {
            return a.channel_id == b.channel_id
        } else if (a is TLRPC.TL_peerUser && b is TLRPC.TL_peerUser) {
            return a.user_id == b.user_id
        }
        return false
    }

    /**
     * ChatObject.isChannel decides whether the chat's id is compared with channel_id or chat_id. A
     * channel chat against a TL_peerChat is never equal.
     */
    @JvmStatic
    fun peersEqual(a: TLRPC.Chat?, b: TLRPC.Peer?): Boolean {
        if (a == null && b == null) {
            return true
        }
        if (a == null || b == null) {
            return false
        }
        if (ChatObject.isChannel(a) && b is TLRPC.TL_peerChannel) {
            return a.id == b.channel_id
        } else if (!ChatObject.isChannel(a) && b is TLRPC.TL_peerChat) {
            return a.id == b.chat_id
        }
        return false
    }

    fun getFromPeer(messageObject: MessageObject): TLRPC.Peer? {
        // Returns from_id as stored, which may be null.
        return messageObject.messageOwner.from_id
    }

    /**
     * Accepts both the layer131 and the current peer classes. Channel and chat ids both go through
     * getChat, and user ids go through getUser. Returns null when from_id is absent or of another
     * kind.
     */
    fun getFromPeerObject(messageObject: MessageObject): TLObject? {
        if (messageObject.messageOwner.from_id is TLRPC.TL_peerChannel_layer131 || messageObject.messageOwner.from_id is TLRPC.TL_peerChannel) {
            return MessagesController.getInstance(messageObject.currentAccount).getChat(messageObject.messageOwner.from_id.channel_id)
        } else if (messageObject.messageOwner.from_id is TLRPC.TL_peerUser_layer131 || messageObject.messageOwner.from_id is TLRPC.TL_peerUser) {
            return MessagesController.getInstance(messageObject.currentAccount).getUser(messageObject.messageOwner.from_id.user_id)
        } else if (messageObject.messageOwner.from_id is TLRPC.TL_peerChat_layer131 || messageObject.messageOwner.from_id is TLRPC.TL_peerChat) {
            return MessagesController.getInstance(messageObject.currentAccount).getChat(messageObject.messageOwner.from_id.chat_id)
        }
        return null
    }

    fun isFromUser(messageObject: MessageObject): Boolean {
        // A user from_id with the post flag set still counts as not from a user.
        return messageObject.messageOwner.from_id is TLRPC.TL_peerUser && !messageObject.messageOwner.post
    }

    /**
     * Makes two separate tests. First, whether the message's peer is a broadcast channel that is
     * not a megagroup. Second, whether its from_id is one.
     */
    fun isFromChannel(messageObject: MessageObject): Boolean {
        var chat: TLRPC.Chat? = null
        if (messageObject.messageOwner.peer_id != null && messageObject.messageOwner.peer_id.channel_id != 0L) {
            chat = messageObject.getChat(null, null, messageObject.messageOwner.peer_id.channel_id)
        }
        var fromChannel = messageObject.messageOwner.peer_id is TLRPC.TL_peerChannel && ChatObject.isChannelAndNotMegaGroup(chat)
        if (fromChannel) {
            return true
        }
        // Cleared so that the peer-channel chat from the first test is never reused when from_id
        // has no channel id.
        chat = null
        if (messageObject.messageOwner.from_id != null && messageObject.messageOwner.from_id.channel_id != 0L) {
            chat = messageObject.getChat(null, null, messageObject.messageOwner.from_id.channel_id)
        }
        fromChannel = messageObject.messageOwner.from_id is TLRPC.TL_peerChannel && ChatObject.isChannelAndNotMegaGroup(chat)
        return fromChannel
    }

    /**
     * True when the sender is a channel peer and the message's own peer channel resolves to a
     * megagroup. It does not check that the two channel ids match.
     */
    fun isFromGroup(messageObject: MessageObject): Boolean {
        var chat: TLRPC.Chat? = null
        if (messageObject.messageOwner.peer_id != null && messageObject.messageOwner.peer_id.channel_id != 0L) {
            chat = messageObject.getChat(null, null, messageObject.messageOwner.peer_id.channel_id)
        }
        return messageObject.messageOwner.from_id is TLRPC.TL_peerChannel && chat != null && ChatObject.isChannel(chat) && chat.megagroup
    }

    @Suppress("DEPRECATION")
    fun isForwardedChannelPost(messageObject: MessageObject): Boolean {
        // Requires a channel sender and a forward header with a nonzero channel_post.
        if (messageObject.messageOwner.from_id !is TLRPC.TL_peerChannel || messageObject.messageOwner.fwd_from == null || messageObject.messageOwner.fwd_from.channel_post == 0) {
            return false
        }
        // The saved peer must be the same channel as the sender.
        return messageObject.messageOwner.fwd_from.saved_from_peer is TLRPC.TL_peerChannel && messageObject.messageOwner.from_id.channel_id == messageObject.messageOwner.fwd_from.saved_from_peer.channel_id
    }

    @JvmStatic
    fun getUnreadFlags(message: TLRPC.Message): Int {
        // A set bit means read: 1 for the message, 2 for its media. Example: unread false and
        // media_unread true gives 1.
        return (if (!message.unread) 1 else 0) or if (!message.media_unread) 2 else 0
    }

    /**
     * Fills in a channel peer only for TL_messageEmpty entries and leaves every other message
     * unchanged. Returns at once for null, an empty list or channelId 0.
     */
    @JvmStatic
    fun fixMessagePeer(messages: ArrayList<*>?, channelId: Long) {
        if (messages == null || messages.isEmpty() || channelId == 0L) {
            return
        }
        val n = messages.size
        for (a in 0 until n) {
            // Each element is cast, so a list holding anything but TLRPC.Message throws
            // ClassCastException.
            val message = messages[a] as TLRPC.Message
            if (message is TLRPC.TL_messageEmpty) {
                // A new peer object is made for each empty message, so no two messages share one
                // instance.
                val peerChannel = TLRPC.TL_peerChannel()
                peerChannel.channel_id = channelId
                message.peer_id = peerChannel
            }
        }
    }

    @JvmStatic
    fun getChannelId(message: TLRPC.Message): Long {
        // A null peer_id gives 0. Otherwise the peer's channel_id is returned as stored.
        return if (message.peer_id != null) message.peer_id.channel_id else 0
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun shouldEncryptPhotoOrVideo(currentAccount: Int, message: TLRPC.Message?): Boolean {
        // Voice notes and round videos whose ttl_seconds equals Int.MAX_VALUE always qualify,
        // before any other rule is checked.
        if (message != null && message.media != null && (DocumentTypes.isVoiceDocument(MessageMediaAccess.getDocument(message)) || MessageMediaAccess.isRoundVideoMessage(message)) && message.media.ttl_seconds == Int.MAX_VALUE) {
            return true
        }
        if (MessageObject.getMedia(message) is TLRPC.TL_messageMediaPaidMedia) {
            return true
        }
        // Secret-chat messages return here, so the final rule never applies to them. Only photos
        // or videos with a ttl from 1 to 60 qualify. Example: ttl 61 gives false.
        if (message is TLRPC.TL_message_secret) {
            return (MessageObject.getMedia(message) is TLRPC.TL_messageMediaPhoto || MessageMediaAccess.isVideoMessage(message)) &&
                    message.ttl > 0 && message.ttl <= 60
        }
        // For all other messages, any photo or document with a nonzero ttl_seconds qualifies.
        return (MessageObject.getMedia(message) is TLRPC.TL_messageMediaPhoto || MessageObject.getMedia(message) is TLRPC.TL_messageMediaDocument) &&
                (MessageObject.getMedia(message)?.ttl_seconds ?: 0) != 0
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isSecretMedia(msg: TLRPC.Message): Boolean {
        // Secret messages are checked first and count photos, round videos and videos with a
        // nonzero ttl_seconds. Plain TL_message counts photos or any document. Every other
        // subclass gives false.
        return if (msg is TLRPC.TL_message_secret) {
            (MessageObject.getMedia(msg) is TLRPC.TL_messageMediaPhoto ||
                    MessageMediaAccess.isRoundVideoMessage(msg) ||
                    MessageMediaAccess.isVideoMessage(msg)) && (MessageObject.getMedia(msg)?.ttl_seconds ?: 0) != 0
        } else if (msg is TLRPC.TL_message) {
            (MessageObject.getMedia(msg) is TLRPC.TL_messageMediaPhoto ||
                    MessageObject.getMedia(msg) is TLRPC.TL_messageMediaDocument) && (MessageObject.getMedia(msg)?.ttl_seconds ?: 0) != 0
        } else {
            false
        }
    }

    @JvmStatic
    fun setUnreadFlags(message: TLRPC.Message, flag: Int) {
        // The inverse of getUnreadFlags, where a set bit marks the item as read. Example: flag 3
        // marks both as read, and 0 leaves both unread.
        message.unread = flag and 1 == 0
        message.media_unread = flag and 2 == 0
    }

    @JvmStatic
    fun isOut(message: TLRPC.Message): Boolean {
        // Reads the out field directly.
        return message.out
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getDialogId(message: TLRPC.Message): Long {
        // Computed only while dialog_id is still 0, then cached on the message. Later changes to
        // peer_id are not reflected. A null peer leaves dialog_id at 0.
        if (message.dialog_id == 0L && message.peer_id != null) {
            if (message.peer_id.chat_id != 0L) {
                message.dialog_id = -message.peer_id.chat_id
            } else if (message.peer_id.channel_id != 0L) {
                message.dialog_id = -message.peer_id.channel_id
            } else {
                // For a user peer, an incoming message with a sender and no guestchat_via_from
                // takes the sender's user_id. Outgoing messages and the other cases take the
                // peer's user_id.
                if (message.from_id != null && !isOut(message) && message.guestchat_via_from == null) {
                    message.dialog_id = message.from_id.user_id
                } else {
                    message.dialog_id = message.peer_id.user_id
                }
            }
        }
        return message.dialog_id
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getSavedDialogId(selfId: Long, message: TLRPC.Message): Long {
        // An explicit saved_peer_id wins, mapped with the same sign rule as getMonoForumTopicId.
        if (message.saved_peer_id != null) {
            if (message.saved_peer_id.chat_id != 0L) {
                return -message.saved_peer_id.chat_id
            } else if (message.saved_peer_id.channel_id != 0L) {
                return -message.saved_peer_id.channel_id
            } else {
                return message.saved_peer_id.user_id
            }
        }

        if (message.from_id != null) {
            // Only messages sent by selfId belong to a saved dialog. Any other sender, and a
            // message with no from_id at all, gives 0.
            if (message.from_id.user_id != selfId) {
                return 0
            }
            // For own forwards, the dialog comes from saved_from_peer. A forward with only from_id
            // files under selfId, and a forward with neither uses the fixed id below.
            if (message.fwd_from != null && message.fwd_from.saved_from_peer != null) {
                return DialogObject.getPeerDialogId(message.fwd_from.saved_from_peer)
            } else if (message.fwd_from != null && message.fwd_from.from_id != null) {
                return selfId
            } else if (message.fwd_from != null) {
                return 2666000L
            }
            return selfId
        }

        return 0
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isForwardedMessage(message: TLRPC.Message): Boolean {
        // Needs both the MESSAGE_FLAG_FWD bit and a non-null fwd_from. Either alone gives false.
        return message.flags and TLRPC.MESSAGE_FLAG_FWD != 0 && message.fwd_from != null
    }

    @JvmStatic
    @JvmOverloads
    fun isMediaEmpty(message: TLRPC.Message?, allowWebPage: Boolean = true): Boolean {
        // With allowWebPage at its default of true, a web page preview counts as empty.
        // @JvmOverloads also gives Java callers a one-argument form.
        return (message == null
                || MessageObject.getMedia(message) == null
                || MessageObject.getMedia(message) is TLRPC.TL_messageMediaEmpty
                || allowWebPage && MessageObject.getMedia(message) is TLRPC.TL_messageMediaWebPage)
    }

    @JvmStatic
    fun isMediaEmptyWebpage(message: TLRPC.Message?): Boolean {
        // Behaves like isMediaEmpty with allowWebPage false, so a web page preview counts as
        // media.
        return message == null || MessageObject.getMedia(message) == null || MessageObject.getMedia(message) is TLRPC.TL_messageMediaEmpty
    }

    fun getForwardedName(messageObject: MessageObject): String? {
        if (messageObject.messageOwner.fwd_from != null) {
            // from_name is only consulted when from_id is none of the three peer kinds. A known
            // peer whose lookup returns null yields null, not from_name.
            if (messageObject.messageOwner.fwd_from.from_id is TLRPC.TL_peerChannel) {
                val chat = MessagesController.getInstance(messageObject.currentAccount).getChat(messageObject.messageOwner.fwd_from.from_id.channel_id)
                if (chat != null) {
                    return chat.title
                }
            } else if (messageObject.messageOwner.fwd_from.from_id is TLRPC.TL_peerChat) {
                val chat = MessagesController.getInstance(messageObject.currentAccount).getChat(messageObject.messageOwner.fwd_from.from_id.chat_id)
                if (chat != null) {
                    return chat.title
                }
            } else if (messageObject.messageOwner.fwd_from.from_id is TLRPC.TL_peerUser) {
                val user = MessagesController.getInstance(messageObject.currentAccount).getUser(messageObject.messageOwner.fwd_from.from_id.user_id)
                if (user != null) {
                    return UserObject.getUserName(user)
                }
            } else if (messageObject.messageOwner.fwd_from.from_name != null) {
                return messageObject.messageOwner.fwd_from.from_name
            }
        }

        return null
    }

    fun getForwardedFromId(messageObject: MessageObject): Long? {
        // Returns null rather than 0 when there is no forward header or no from_id, so callers can
        // tell "not forwarded" apart from a real id.
        if (messageObject.messageOwner.fwd_from == null) {
            return null
        }
        return if (messageObject.messageOwner.fwd_from.from_id != null) {
            DialogObject.getPeerDialogId(messageObject.messageOwner.fwd_from.from_id)
        } else null
    }

    fun getForwardedFromPeerObject(messageObject: MessageObject): TLObject? {
        val id = getForwardedFromId(messageObject)
        // Relies on the signed dialog id so that getUserOrChat can resolve either a user or a
        // chat.
        return if (id != null) MessagesController.getInstance(messageObject.currentAccount).getUserOrChat(id) else null
    }

    fun getReplyMsgId(messageObject: MessageObject): Int {
        // 0 when the message is not a reply.
        return if (messageObject.messageOwner.reply_to != null) messageObject.messageOwner.reply_to.reply_to_msg_id else 0
    }

    fun getReplyTopMsgId(messageObject: MessageObject): Int {
        // 0 when the message is not a reply.
        return if (messageObject.messageOwner.reply_to != null) messageObject.messageOwner.reply_to.reply_to_top_id else 0
    }

    @Suppress("DEPRECATION")
    fun getReplyTopMsgId(messageObject: MessageObject, checkForge: Boolean): Int {
        if (messageObject.messageOwner.reply_to != null) {
            // With checkForge set, a reply_to that has bit 0x2 set but no top id reports 1 instead
            // of 0. Otherwise the top id is returned as stored.
            return if (checkForge && (messageObject.messageOwner.reply_to.flags and 0x00000002) > 0 && messageObject.messageOwner.reply_to.reply_to_top_id == 0) {
                1
            } else {
                messageObject.messageOwner.reply_to.reply_to_top_id
            }
        }
        return 0
    }

    @JvmStatic
    fun getReplyToDialogId(message: TLRPC.Message): Long {
        // A message that is not a reply gives 0.
        if (message.reply_to == null) {
            return 0
        }
        if (message.reply_to.reply_to_peer_id != null) {
            // A reply to another chat uses that chat's peer. Otherwise the message's own dialog is
            // used, through getDialogId, which may cache dialog_id.
            return getPeerId(message.reply_to.reply_to_peer_id)
        }
        return getDialogId(message)
    }

    @Suppress("DEPRECATION")
    fun getReplyAnyMsgId(messageObject: MessageObject): Int {
        if (messageObject.messageOwner.reply_to != null) {
            // Prefers the top id and falls back to reply_to_msg_id, the same order getTopicId uses
            // for ordinary messages.
            if (messageObject.messageOwner.reply_to.reply_to_top_id != 0) {
                return messageObject.messageOwner.reply_to.reply_to_top_id
            }
            return messageObject.messageOwner.reply_to.reply_to_msg_id
        }
        return 0
    }

    fun isPrivateForward(messageObject: MessageObject): Boolean {
        if (messageObject.messageOwner.fwd_from != null) {
            // Any non-empty from_name counts, whatever from_id holds.
            return !TextUtils.isEmpty(messageObject.messageOwner.fwd_from.from_name)
        }
        return false
    }

    fun isImportedForward(messageObject: MessageObject): Boolean {
        if (messageObject.messageOwner.fwd_from != null) {
            // Returns the header's imported flag, and false when there is no forward header.
            return messageObject.messageOwner.fwd_from.imported
        }
        return false
    }

    @Suppress("DEPRECATION")
    fun getSenderId(messageObject: MessageObject): Long {
        // When saved_from_peer is present, the sender is taken from the forward header and never
        // from the message's own from_id. A saved peer whose ids are all 0 gives 0.
        if (messageObject.messageOwner.fwd_from != null && messageObject.messageOwner.fwd_from.saved_from_peer != null) {
            if (messageObject.messageOwner.fwd_from.saved_from_peer.user_id != 0L) {
                return if (messageObject.messageOwner.fwd_from.from_id is TLRPC.TL_peerUser) {
                    messageObject.messageOwner.fwd_from.from_id.user_id
                } else {
                    messageObject.messageOwner.fwd_from.saved_from_peer.user_id
                }
            } else if (messageObject.messageOwner.fwd_from.saved_from_peer.channel_id != 0L) {
                // For a save from a megagroup, a user author in from_id wins. Otherwise a channel
                // or chat author is used, negated, and the saved channel itself is the fallback.
                if (messageObject.isSavedFromMegagroup && messageObject.messageOwner.fwd_from.from_id is TLRPC.TL_peerUser) {
                    return messageObject.messageOwner.fwd_from.from_id.user_id
                }
                return if (messageObject.messageOwner.fwd_from.from_id is TLRPC.TL_peerChannel) {
                    -messageObject.messageOwner.fwd_from.from_id.channel_id
                } else if (messageObject.messageOwner.fwd_from.from_id is TLRPC.TL_peerChat) {
                    -messageObject.messageOwner.fwd_from.from_id.chat_id
                } else {
                    -messageObject.messageOwner.fwd_from.saved_from_peer.channel_id
                }
            } else if (messageObject.messageOwner.fwd_from.saved_from_peer.chat_id != 0L) {
                // When the saved peer is a basic group, the original author is preferred, and the
                // group itself, negated, is the fallback.
                return if (messageObject.messageOwner.fwd_from.from_id is TLRPC.TL_peerUser) {
                    messageObject.messageOwner.fwd_from.from_id.user_id
                } else if (messageObject.messageOwner.fwd_from.from_id is TLRPC.TL_peerChannel) {
                    -messageObject.messageOwner.fwd_from.from_id.channel_id
                } else if (messageObject.messageOwner.fwd_from.from_id is TLRPC.TL_peerChat) {
                    -messageObject.messageOwner.fwd_from.from_id.chat_id
                } else {
                    -messageObject.messageOwner.fwd_from.saved_from_peer.chat_id
                }
            }
            return 0
        }
        // Messages without saved_from_peer use their own from_id, with the usual sign rule. When
        // from_id is absent and the post flag is not set, the result is 0.
        return if (messageObject.messageOwner.from_id is TLRPC.TL_peerUser) {
            messageObject.messageOwner.from_id.user_id
        } else if (messageObject.messageOwner.from_id is TLRPC.TL_peerChannel) {
            -messageObject.messageOwner.from_id.channel_id
        } else if (messageObject.messageOwner.from_id is TLRPC.TL_peerChat) {
            -messageObject.messageOwner.from_id.chat_id
        } else if (messageObject.messageOwner.post) {
            messageObject.messageOwner.peer_id.channel_id
        } else 0
    }

    @JvmStatic
    fun isWelcomeMessage(message: TLRPC.Message?): Boolean {
        // Ephemeral, and either addressed to receiver bot id -1 or anchored to a message.
        return isEphemeral(message) && message != null && (message.ephemeralReceiverBotId == -1L || message.ephemeralAnchorMsgId != 0)
    }

    @JvmStatic
    fun isWelcomeAnchored(message: TLRPC.Message?): Boolean {
        // Anchored welcomes are a subset of isWelcomeMessage.
        return isEphemeral(message) && message != null && message.ephemeralAnchorMsgId != 0
    }

    @JvmStatic
    fun isEphemeralAndNotWelcome(message: TLRPC.Message?): Boolean {
        // The ephemeral messages that fail both welcome conditions.
        return isEphemeral(message) && !isWelcomeMessage(message)
    }

    @JvmStatic
    fun isEphemeral(message: TLRPC.Message?): Boolean {
        // Either the packed id marker or any nonzero receiver bot id, -1 included, makes a message
        // ephemeral.
        return message != null && (isEphemeralMessageId(message.id) || message.ephemeralReceiverBotId != 0L)
    }

    // Ephemeral ids carry the marker 0b110 in bits 28-30
    @JvmStatic
    fun ephemeralMessageIdUnpack(messageId: Int): Int {
        // The marker is stripped only when present, so non-ephemeral ids pass through unchanged.
        // The mask keeps bit 31 and bits 0 to 27. Example: 0x60000005 gives 5.
        return if (isEphemeralMessageId(messageId)) (messageId and 0x8fffffff.toInt()).toInt() else messageId
    }

    @JvmStatic
    fun ephemeralMessageIdPack(messageId: Int): Int {
        // Bits 28 to 30 of the input are overwritten, so only ids below 2^28 round-trip. Example:
        // 0x10000001 packs to 0x60000001 and unpacks to 1.
        return (messageId and 0x8fffffff.toInt()).toInt() or 0x60000000
    }

    @JvmStatic
    fun isEphemeralMessageId(messageId: Int): Boolean {
        // All three marker bits must match. Example: 0x70000001 and 0x20000001 both give false.
        return messageId and 0x70000000 == 0x60000000
    }
}
