/*
 * Immutable record of a quick reply's id, name, order, top message id, message count, and local
 * and special flags.
 */
package org.sylelin.modules.business

class BusinessQuickReply(
    @JvmField val id: Int,
    @JvmField val name: String,
    @JvmField val order: Int,
    @JvmField val topMessageId: Int,
    @JvmField val messagesCount: Int,
    @JvmField val local: Boolean,
    @JvmField val special: Boolean
)
