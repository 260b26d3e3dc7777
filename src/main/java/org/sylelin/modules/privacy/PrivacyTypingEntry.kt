/*
 * Links a dialog and a user with a Long lastTime.
 */
package org.sylelin.modules.privacy

data class PrivacyTypingEntry(@JvmField val dialogId: Long, @JvmField val userId: Long, @JvmField val lastTime: Long)
