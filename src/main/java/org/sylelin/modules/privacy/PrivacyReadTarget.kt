/*
 * Dialog to mark read; a null messageId names no specific message.
 */
package org.sylelin.modules.privacy

class PrivacyReadTarget(@JvmField val dialogId: Long, @JvmField val messageId: Int?)
