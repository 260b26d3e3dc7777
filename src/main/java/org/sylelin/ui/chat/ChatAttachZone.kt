/*
 * Routes the attach sheet's callbacks to the host's send helper. Each pick goes to host.dialog_id,
 * with the host's current reply target read at call time, and the notify flag and schedule date
 * are passed through unchanged. afterMessageSend runs once at the end of every callback. When the
 * host has no send helper, nothing is sent, but afterMessageSend still runs.
 */
package org.sylelin.ui.chat

import java.util.ArrayList
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Components.ChatAttachAlert

/**
 * What the chat's attach sheet picked, sent through [ChatAttachHost]: photos, files, a poll, a
 * place or a contact go to the chat, as a reply when one is being written, and the chat goes to its newest message.
 */
internal class ChatAttachZone(private val host: ChatAttachHost) {

    /** Sends what the attach sheet picked to this chat, as a reply when one is being written. */
    val attachDelegate = object : ChatAttachAlert.ChatAttachViewDelegate {
        override fun didSelectPhotos(paths: ArrayList<String>, caption: CharSequence?, notify: Boolean, scheduleDate: Int) {
            // Each path becomes its own message, and only the one at index 0 carries the caption.
            // So three photos with a caption send that caption once, on the first photo.
            paths.forEachIndexed { i, path ->
                host.sendMessagesHelper?.sendPhoto(path, host.dialog_id, if (i == 0) caption?.toString() else null, host.replyingMessageObject, notify, scheduleDate)
            }
            // Runs once after the whole batch has been handed to the helper, not once per photo.
            host.afterMessageSend()
        }

        override fun didSelectFiles(paths: ArrayList<String>, caption: CharSequence?, notify: Boolean, scheduleDate: Int) {
            // Same rule as photos: one document per path, with the caption on the first only.
            paths.forEachIndexed { i, path ->
                host.sendMessagesHelper?.sendDocument(path, host.dialog_id, if (i == 0) caption?.toString() else null, host.replyingMessageObject, notify, scheduleDate)
            }
            host.afterMessageSend()
        }

        override fun sendPoll(poll: TLRPC.TL_messageMediaPoll, notify: Boolean, scheduleDate: Int) {
            host.sendMessagesHelper?.sendPoll(poll, host.dialog_id, host.replyingMessageObject, notify, scheduleDate)
            host.afterMessageSend()
        }

        override fun didSelectLocation(location: TLRPC.MessageMedia, period: Int, notify: Boolean, scheduleDate: Int) {
            host.sendMessagesHelper?.sendLocation(location, host.dialog_id, host.replyingMessageObject, notify, scheduleDate)
            host.afterMessageSend()
        }

        override fun didSelectContact(name: String, phone: String, notify: Boolean, scheduleDate: Int) {
            host.sendMessagesHelper?.sendContact(name, phone, host.dialog_id, host.replyingMessageObject, notify, scheduleDate)
            host.afterMessageSend()
        }
    }
}
