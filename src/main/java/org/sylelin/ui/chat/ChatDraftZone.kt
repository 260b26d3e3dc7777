/*
 * Moves drafts between the host's media data controller and the input field, keyed by dialog id
 * and thread id. It never replaces text the user has already typed.
 */
package org.sylelin.ui.chat

import org.sylelin.ui.ChatActivity

/**
 * The chat's draft through [ChatDraftHost]: the field takes the chat's (or topic's) stored draft
 * when it is empty, and the typed text (with the message it answers) is kept as that draft.
 */
internal class ChatDraftZone(private val host: ChatDraftHost) {

    /** The field takes the chat's stored draft when it is empty; [canClear] empties it when there is none. */
    fun applyDraftMaybe(canClear: Boolean) {
        val enter = host.activity.chatActivityEnterView ?: return
        val draft = host.mediaDataController.getDraft(host.dialog_id, host.threadMessageId)
        if (draft?.message.isNullOrEmpty()) {
            // With no stored draft, the field is only touched when clearing is allowed and it is
            // already empty, so typed text survives.
            if (canClear && enter.getFieldText().isNullOrEmpty()) enter.setFieldText("")
            return
        }
        // Typed text takes priority, so a stored draft only fills an empty field.
        if (enter.getFieldText().isNullOrEmpty()) enter.setFieldText(draft?.message)
    }

    /** The field's text (and the message replied to) is kept as the draft of the chat or topic shown. */
    fun saveDraft() {
        val enter = host.activity.chatActivityEnterView ?: return
        // Scheduled mode and ignoreDraft skip saving, so the stored draft stays as it was.
        if (host.activity.ignoreDraft || host.chatMode == ChatActivity.MODE_SCHEDULED) return
        // With no reply, 0 is stored as the reply id.
        host.mediaDataController.saveDraft(host.dialog_id, host.threadMessageId, enter.getFieldText(), null, host.replyingMessageObject?.id ?: 0, false)
    }
}
