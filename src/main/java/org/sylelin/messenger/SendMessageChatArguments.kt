package org.sylelin.messenger

/**
 * What a chat screen adds to every message it sends: the quick-reply shortcut being edited and the
 * monoforum peer a channel admin answers.
 */
class SendMessageChatArguments(
    @JvmField val quickReplyShortcut: String?,
    @JvmField val quickReplyShortcutId: Int,
    @JvmField val monoForumPeerId: Long,
)
