package org.sylelin.messenger

/** Bot forum chats. */
object BotForumHelper {
    /** Shared by the message cells of one chat for the typing animations of bot drafts. */
    class BotDraftAnimationsPool
}
