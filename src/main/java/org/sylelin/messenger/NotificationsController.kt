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
        updateServerNotificationsSettings(dialogId, topicId)
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, MessagesController.UPDATE_MASK_ALL)
    }

    /** Tells the server [dialogId]'s mute state as the settings hold it (muted until a time, for good, or not). */
    fun updateServerNotificationsSettings(dialogId: Long, topicId: Long) {
        val key = getSharedPrefKey(dialogId, topicId)
        val prefs = MessagesController.getNotificationsSettings(currentAccount)
        val req = org.sylelin.tgnet.TLRPC.TL_account_updateNotifySettings()
        req.peer = org.sylelin.tgnet.TLRPC.TL_inputNotifyPeer().also { it.peer = MessagesController.getInstance(currentAccount).getInputPeer(dialogId) }
        req.settings = org.sylelin.tgnet.TLRPC.TL_inputPeerNotifySettings().also {
            it.flags = 4
            it.mute_until = when (prefs.getInt("notify2_$key", 0)) { 2 -> Int.MAX_VALUE; 3 -> prefs.getInt("notifyuntil_$key", 0); else -> 0 }
        }
        org.sylelin.tgnet.ConnectionsManager.getInstance(currentAccount).sendRequest(req, null)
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
