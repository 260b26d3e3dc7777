/*
 * Answers questions about a TLRPC chat from its type and flags alone: whether it is a channel,
 * megagroup or forum, whether the user is out of it or an admin, what may be sent, and which
 * public usernames it has. Most helpers build on isChannel and isKickedFromChat. Null is accepted
 * everywhere; most helpers answer false or null for it, but isKickedFromChat answers true.
 */
package org.sylelin.messenger

import org.sylelin.tgnet.TLRPC

/** Helpers over a group or channel. */
object ChatObject {

    /** A group call of a chat. */
    class Call {
        /**
         * Id of the chat the call belongs to; 0 until set.
         */
        @JvmField var chatId = 0L

        /** Called when the participants of the given audio sources have loaded. */
        fun interface OnParticipantsLoad {
            fun onLoad(ssrcs: ArrayList<Int>?)
        }
    }

    /**
     * The forbidden variant also counts, so a channel the user was removed from is still treated
     * as a channel.
     */
    @JvmStatic
    fun isChannel(chat: TLRPC.Chat?): Boolean = chat is TLRPC.TL_channel || chat is TLRPC.TL_channelForbidden

    /**
     * The !! is reached only after isChannel passed, and isChannel is false for null.
     */
    @JvmStatic
    fun isChannelAndNotMegaGroup(chat: TLRPC.Chat?): Boolean = isChannel(chat) && !chat!!.megagroup

    @JvmStatic
    fun isMegagroup(chat: TLRPC.Chat?): Boolean = isChannel(chat) && chat!!.megagroup

    /**
     * Read from the forum flag only, whatever the chat type.
     */
    @JvmStatic
    fun isForum(chat: TLRPC.Chat?): Boolean = chat != null && chat.forum

    /** A channel's direct-messages group; chats carry no such mark, so none is. */
    @JvmStatic
    fun isMonoForum(chat: TLRPC.Chat?): Boolean = false

    /**
     * Null counts as kicked, so callers that must not treat null that way check it first, as
     * isNotInChat does; a ban covering view_messages also counts as kicked.
     */
    @JvmStatic
    fun isKickedFromChat(chat: TLRPC.Chat?): Boolean =
        chat == null || chat is TLRPC.TL_chatEmpty || chat is TLRPC.TL_chatForbidden || chat is TLRPC.TL_channelForbidden ||
            chat.kicked || chat.deactivated || chat.banned_rights?.view_messages == true

    /**
     * Adds a voluntary leave to the kicked cases; null gives false here, unlike isKickedFromChat.
     */
    @JvmStatic
    fun isNotInChat(chat: TLRPC.Chat?): Boolean = chat != null && (isKickedFromChat(chat) || chat.left)

    /**
     * An admin_rights object with flags 0 does not count, so such a chat gives false unless the
     * user is the creator.
     */
    @JvmStatic
    fun hasAdminRights(chat: TLRPC.Chat?): Boolean = chat != null && (chat.creator || chat.admin_rights != null && chat.admin_rights.flags != 0)

    /** The active public username of [chat], or null. */
    @JvmStatic
    fun getPublicUsername(chat: TLRPC.Chat?): String? {
        chat ?: return null
        // The single username field wins over the usernames list; an empty string there counts as
        // none.
        if (!chat.username.isNullOrEmpty()) return chat.username
        // Only active, non-empty entries count, and the first in list order is returned.
        return chat.usernames.firstOrNull { it.active && !it.username.isNullOrEmpty() }?.username
    }

    /** Whether [username] is one of the chat's active public usernames (case ignored). */
    @JvmStatic
    fun hasPublicLink(chat: TLRPC.Chat?, username: String?): Boolean {
        if (chat == null || username == null) return false
        // A null username field never equals a non-null name, so the usernames list is searched
        // next; inactive usernames never match.
        if (chat.username.equals(username, ignoreCase = true)) return true
        return chat.usernames.any { it.active && it.username.equals(username, ignoreCase = true) }
    }

    /** Whether plain text may be sent: admins always, others unless text is banned. */
    @JvmStatic
    fun canSendPlain(chat: TLRPC.Chat?): Boolean {
        chat ?: return false
        // Broadcast channels ignore banned rights: only the creator or an admin with post_messages
        // may write.
        if (isChannelAndNotMegaGroup(chat)) return chat.creator || chat.admin_rights?.post_messages == true
        if (chat.creator || hasAdminRights(chat)) return true
        // Both the user's own ban and the chat's default ban must allow sending; a missing rights
        // object allows it.
        return chat.banned_rights?.send_messages != true && chat.default_banned_rights?.send_messages != true
    }

    @JvmStatic
    fun canWriteToChat(chat: TLRPC.Chat?): Boolean = chat != null && !isNotInChat(chat) && canSendPlain(chat)

    /** Groups and channels let members choose to send as the channel they own. */
    @JvmStatic
    fun canSendAsPeers(chat: TLRPC.Chat?): Boolean = isChannel(chat) && (chat!!.megagroup && (!chat.username.isNullOrEmpty() || chat.has_geo || chat.has_link))

    @JvmStatic
    fun isBoostSupported(chat: TLRPC.Chat?): Boolean = isChannel(chat)

    /** Whether the user has boosted the chat whose full info is [chatFull]. */
    @JvmStatic
    fun isBoosted(chatFull: TLRPC.ChatFull?): Boolean = chatFull != null && chatFull.boosts_applied > 0

    /** Whether boosting lifts the group's restrictions for the user: it names a boost count that is not reached yet. */
    @JvmStatic
    fun isPossibleRemoveChatRestrictionsByBoosts(chatFull: TLRPC.ChatFull?): Boolean =
        chatFull != null && chatFull.boosts_unrestrict > 0 && chatFull.boosts_applied < chatFull.boosts_unrestrict

    /** The same for [chat] of the current account, from its loaded full info; admins are never restricted. */
    @JvmStatic
    fun isPossibleRemoveChatRestrictionsByBoosts(chat: TLRPC.Chat?): Boolean =
        isMegagroup(chat) && !chat!!.creator && !hasAdminRights(chat) &&
            isPossibleRemoveChatRestrictionsByBoosts(org.sylelin.messenger.MessagesController.getInstance(org.sylelin.messenger.UserConfig.selectedAccount).getChatFull(chat.id))

    /** Hidden from the community list: kicked from or left the chat. */
    @JvmStatic
    fun isHiddenInCommunity(currentAccount: Int, chat: TLRPC.Chat?): Boolean = isNotInChat(chat)

    /** A private chat's peer is in no community: never hidden from one. */
    @JvmStatic
    fun isHiddenInCommunity(currentAccount: Int, user: TLRPC.User?): Boolean = false
}
