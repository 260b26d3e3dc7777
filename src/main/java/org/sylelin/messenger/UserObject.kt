package org.sylelin.messenger

import org.sylelin.tgnet.TLRPC

/** Helpers over a user. */
object UserObject {
    /** First and last name, or the username or phone, or "Deleted Account" for a deleted or empty user. */
    @JvmStatic
    fun getUserName(user: TLRPC.User?): String {
        if (user == null || user is TLRPC.TL_userEmpty || user.deleted) return LocaleController.getString(R.string.HiddenName)
        val name = ContactsController.formatName(user.first_name, user.last_name)
        return when {
            name.isNotEmpty() -> name
            !user.username.isNullOrEmpty() -> "@" + user.username
            !user.phone.isNullOrEmpty() -> "+" + user.phone
            else -> LocaleController.getString(R.string.HiddenName)
        }
    }

    @JvmStatic
    fun isUserSelf(user: TLRPC.User?): Boolean = user != null && user.self

    /** Whether [dialogId] is the service-notifications chat (user 777000). */
    @JvmStatic
    fun isService(dialogId: Long): Boolean = dialogId == 777000L

    /** The service account that carries replies to the user's channel comments. */
    @JvmStatic
    fun isReplyUser(user: TLRPC.User?): Boolean = user != null && repliesUserId != 0L && user.id == repliesUserId

    /** The replies account's id as the server names it; 0 while none is known. */
    @JvmField var repliesUserId = 0L

    @JvmStatic
    fun isDeleted(user: TLRPC.User?): Boolean = user == null || user is TLRPC.TL_userEmpty || user.deleted

    @JvmStatic
    fun isBot(user: TLRPC.User?): Boolean = user != null && user.bot

    /** A bot whose chat is split into topics; the user object carries no such mark, so none is. */
    @JvmStatic
    fun isBotForum(user: TLRPC.User?): Boolean = false
}
