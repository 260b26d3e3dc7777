/*
 * Builds a subtitle naming the group where currentUserId most recently showed typing, gated by a
 * per-account setting.
 */
package org.sylelin.keeper

import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessagesController
import org.sylelin.modules.privacy.PrivacyTypingEntry

object SharedChatTyping {

    /**
     * Among rows for currentUserId, takes the dialog with the largest lastTime. Returns null when
     * no row matches.
     */
    fun pickDialog(
            rows: List<PrivacyTypingEntry>,
            currentUserId: Long
    ): Long? =
            rows.asSequence()
                    .filter { it.userId == currentUserId }
                    .maxByOrNull { it.lastTime }
                    ?.dialogId

    fun subtitle(
            account: Int,
            currentUserId: Long,
            rows: List<PrivacyTypingEntry>
    ): CharSequence? {
        if (!KeeperConfig.showSharedTyping(account)) return null
        val dialogId = pickDialog(rows, currentUserId) ?: return null
        // Negates dialogId to look up the chat. Any missing step returns null, so no subtitle is
        // shown.
        val peer = MessagesController.getInstance(account).getChat(-dialogId) ?: return null
        val title = peer.title ?: return null
        return LocaleController.formatString(2131695461, title)
    }
}
