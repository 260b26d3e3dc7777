/*
 * Holds stars types for one account; MessageId pairs a dialog id with a message id so paid
 * reactions are keyed by value equality.
 */
package org.sylelin.messenger

/** Stars of one account; the stars features themselves come from the stars module (StarsFeature). */
class StarsController {
    /** A message of a dialog, as paid reactions are keyed. */
    data class MessageId(@JvmField val did: Long, @JvmField val mid: Int) {
        companion object {
            @JvmStatic
            fun from(messageObject: MessageObject): MessageId = MessageId(messageObject.dialogId, messageObject.id)
        }
    }
}
