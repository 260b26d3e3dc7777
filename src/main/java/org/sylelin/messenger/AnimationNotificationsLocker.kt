/*
 * Wraps one animation in a NotificationCenter hold: lock stores the index the center returns, and
 * unlock hands it back and resets to -1, so each lock needs one matching unlock.
 */
package org.sylelin.messenger

/**
 * Holds the notifications of [currentAccount] (all but [allowedNotifications]) while an animation runs:
 * [lock] when it starts, [unlock] when it ends; what was posted meanwhile is delivered then.
 */
class AnimationNotificationsLocker @JvmOverloads constructor(
    private val currentAccount: Int = UserConfig.selectedAccount,
    private val allowedNotifications: IntArray = IntArray(0),
) {
    private var index = -1

    fun lock() {
        index = NotificationCenter.getInstance(currentAccount).setAnimationInProgress(index, allowedNotifications)
    }

    fun unlock() {
        NotificationCenter.getInstance(currentAccount).onAnimationFinish(index)
        index = -1
    }
}
