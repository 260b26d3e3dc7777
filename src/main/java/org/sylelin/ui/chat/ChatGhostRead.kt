package org.sylelin.ui.chat

import android.util.SparseArray
import org.sylelin.messenger.MessageObject
import org.sylelin.modules.privacy.Privacy
import org.sylelin.tgnet.TLRPC

/**
 * Lectura en modo fantasma: decide qué mensajes entrantes quedan retenidos sin read-ack
 * y envía al servidor la lectura de los retenidos.
 */
object ChatGhostRead {

    /**
     * ¿Este mensaje queda retenido sin read-ack? Solo entrantes, no programados, no de
     * servicio, con id positivo y cuya marca vale 2.
     */
    fun isHeld(
        isOut: Boolean,
        scheduled: Boolean,
        isService: Boolean,
        id: Int,
        mark: () -> Int,
    ): Boolean =
        !isOut && !scheduled && !isService && id > 0 && mark() == 2

    /** Agrupa los mensajes a marcar-leídos por chat → id máximo (un ack por chat). */
    fun targets(items: Iterable<Pair<Long, Int>>): Map<Long, Int> =
        HashMap<Long, Int>().apply {
            // Keeps the highest id per chat. For example, (5,10),(5,7),(8,3) becomes {5:10, 8:3}.
            items.forEach { (chat, id) -> this[chat] = maxOf(this[chat] ?: id, id) }
        }

    /**
     * Aplica [isHeld] a un `MessageObject`, resolviendo la marca con la cuenta actual.
     */
    fun isHeld(currentAccount: Int, msg: MessageObject): Boolean =
        isHeld(msg.isOut(), msg.scheduled, msg.messageOwner is TLRPC.TL_messageService, msg.id) {
            // The mark is evaluated lazily. The cheaper checks run first, so it is queried only
            // for incoming, unscheduled, non-service messages with a positive id.
            Privacy.hooks().ghostReadMark(currentAccount, msg.dialogId, msg.id, msg.isUnread())
        }

    /** Aplana los buckets de `SparseArray<MessageObject>` por id a la lista de mensajes. */
    fun selected(buckets: Array<SparseArray<MessageObject>>): List<MessageObject> =
        buckets.flatMap { arr -> List(arr.size()) { arr.valueAt(it) } }

    /** ¿Hay al menos un entrante retenido en la selección? */
    fun hasHeld(currentAccount: Int, msgs: Iterable<MessageObject>): Boolean =
        msgs.any { isHeld(currentAccount, it) }

    /**
     * Marca leídos en el servidor los mensajes retenidos de [msgs], un envío por chat con
     * el id máximo.
     */
    fun read(currentAccount: Int, msgs: Iterable<MessageObject>) {
        // Only held messages are sent. A read ack for a chat's highest id covers the lower ids in
        // that chat.
        val held = msgs.filter { isHeld(currentAccount, it) }
        targets(held.map { it.dialogId to it.id }).forEach { (chat, id) ->
            Privacy.hooks().sendReadOnServer(currentAccount, chat, id)
        }
    }
}
