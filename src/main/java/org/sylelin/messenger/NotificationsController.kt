package org.sylelin.messenger

/** One account's notification settings per dialog (and topic): mute state and sound. */
class NotificationsController private constructor(@JvmField val currentAccount: Int) {

    /** Mutes [dialogId] (or one topic of it) for [selectedTimeInSeconds], or for good when it is Int.MAX_VALUE. */
    fun muteUntil(dialogId: Long, topicId: Long, selectedTimeInSeconds: Int) {
        val key = getSharedPrefKey(dialogId, topicId)
        val editor = MessagesController.getNotificationsSettings(currentAccount).edit()
        if (selectedTimeInSeconds == Int.MAX_VALUE) {
            editor.putInt("notify2_$key", 2)
        } else {
            editor.putInt("notify2_$key", 3)
            editor.putInt("notifyuntil_$key", (System.currentTimeMillis() / 1000).toInt() + selectedTimeInSeconds)
        }
        editor.apply()
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, MessagesController.UPDATE_MASK_ALL)
    }

    companion object {
        private val instances = arrayOfNulls<NotificationsController>(UserConfig.MAX_ACCOUNT_COUNT)

        @JvmStatic
        fun getInstance(num: Int): NotificationsController = synchronized(instances) {
            instances[num] ?: NotificationsController(num).also { instances[num] = it }
        }

        /** The key under which a dialog's (or topic's) settings are kept: "dialogId" or "dialogId_topicId". */
        @JvmStatic
        fun getSharedPrefKey(dialogId: Long, topicId: Long): String = if (topicId != 0L) "${dialogId}_$topicId" else dialogId.toString()
    }
}
