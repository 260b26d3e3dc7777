/*
 * Keeps per-dialog and per-topic mute settings in the account's notification preferences, mirrors
 * them to the server, and turns incoming messages into system notifications. muteUntil writes the
 * preferences and then has updateServerNotificationsSettings read them back into a request, so the
 * write must come first. processNewMessages filters and formats each message on the calling thread
 * and hands the title and body to the plugin filter on Utilities.globalQueue. show then posts the
 * result under a tag made of account and dialog, and removeNotificationsForDialog cancels by that
 * same tag.
 */
package org.sylelin.messenger

/** One account's notification settings per dialog (and topic): mute state and sound; its notifications of new messages. */
class NotificationsController private constructor(@JvmField val currentAccount: Int) {

    /** Mutes [dialogId] (or one topic of it) for [selectedTimeInSeconds], or for good when it is Int.MAX_VALUE. */
    fun muteUntil(dialogId: Long, topicId: Long, selectedTimeInSeconds: Int) {
        // Preference names are the notify2_ or notifyuntil_ prefix plus this key; for example,
        // dialog -100 with topic 5 gives notify2_-100_5.
        val key = getSharedPrefKey(dialogId, topicId)
        val editor = MessagesController.getNotificationsSettings(currentAccount).edit()
        // Forever is stored as value 2 with no end time. This also keeps Int.MAX_VALUE out of the
        // addition below, where it would overflow.
        if (selectedTimeInSeconds == Int.MAX_VALUE) {
            editor.putInt("notify2_$key", 2)
        } else {
            editor.putInt("notify2_$key", 3)
            // The end time is in epoch seconds: at 1,000,000 s with 3600 selected it stores
            // 1,003,600.
            editor.putInt("notifyuntil_$key", (System.currentTimeMillis() / 1000).toInt() + selectedTimeInSeconds)
        }
        // apply() updates the in-memory preferences at once, so updateServerNotificationsSettings,
        // called just below, already reads the new values.
        editor.apply()
        updateServerNotificationsSettings(dialogId, topicId)
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, MessagesController.UPDATE_MASK_ALL)
    }

    /** Tells the server [dialogId]'s mute state as the settings hold it (muted until a time, for good, or not). */
    fun updateServerNotificationsSettings(dialogId: Long, topicId: Long) {
        val key = getSharedPrefKey(dialogId, topicId)
        val prefs = MessagesController.getNotificationsSettings(currentAccount)
        val req = org.sylelin.tgnet.TLRPC.TL_account_updateNotifySettings()
        // A non-zero topic targets that forum topic; its id is narrowed to Int for top_msg_id.
        req.peer = if (topicId != 0L) {
            org.sylelin.tgnet.TLRPC.TL_inputNotifyForumTopic().also {
                it.peer = MessagesController.getInstance(currentAccount).getInputPeer(dialogId)
                it.top_msg_id = topicId.toInt()
            }
        } else {
            org.sylelin.tgnet.TLRPC.TL_inputNotifyPeer().also { it.peer = MessagesController.getInstance(currentAccount).getInputPeer(dialogId) }
        }
        req.settings = org.sylelin.tgnet.TLRPC.TL_inputPeerNotifySettings().also {
            it.flags = 4
            // Maps the stored state: 2 becomes Int.MAX_VALUE, 3 becomes the stored end time, and
            // anything else, including no entry, becomes 0.
            it.mute_until = when (prefs.getInt("notify2_$key", 0)) { 2 -> Int.MAX_VALUE; 3 -> prefs.getInt("notifyuntil_$key", 0); else -> 0 }
        }
        // Sent without a callback: the answer and any error are not looked at, and the local
        // setting stays as written either way.
        org.sylelin.tgnet.ConnectionsManager.getInstance(currentAccount).sendRequest(req, null)
    }

    /**
     * Posts a notification for each incoming one of [messages] (new, from the update path, less those
     * HeliFilters hides) unless its chat is open on screen or muted. Title (the chat's or sender's name) and
     * body (the text or media kind) go through the plugins' notice filter off the main thread: they may be
     * changed, made silent or suppressed. The chat's sound setting decides the sound.
     */
    fun processNewMessages(messages: List<MessageObject>) {
        val controller = MessagesController.getInstance(currentAccount)
        for (obj in messages) {
            val did = obj.dialogId
            // Outgoing messages, muted dialogs and the chat open on screen get no notification;
            // the mute check covers the whole dialog (topic 0).
            if (obj.isOut() || controller.isDialogMuted(did, 0) || isOpenOnScreen(did)) continue
            // The sender is the from id when it is a positive user id; otherwise the dialog id
            // itself is looked up as a user.
            val sender = UserObject.getUserName(controller.getUser(obj.getFromChatId().takeIf { it > 0 } ?: did))
            // Null or empty text falls back to a localized name of the media kind. Round videos
            // share the video name, and any other type gets the generic message string.
            val text = obj.messageText?.toString().takeUnless { it.isNullOrEmpty() } ?: LocaleController.getString(when (obj.type) {
                MessageObject.TYPE_PHOTO -> R.string.AttachPhoto
                MessageObject.TYPE_VIDEO, MessageObject.TYPE_ROUND_VIDEO -> R.string.AttachVideo
                MessageObject.TYPE_VOICE -> R.string.AttachAudio
                MessageObject.TYPE_GIF -> R.string.AttachGif
                else -> R.string.Message
            })
            val chat = controller.getChat(-did)
            // In a group (negative id) the title is the chat's, or empty if the chat is not
            // loaded, and the body gets the sender's name in front when the message is from a
            // user. A private chat is titled with the sender's name.
            val title = if (did < 0) chat?.title ?: "" else sender
            val body = if (did < 0 && obj.isFromUser()) "$sender: $text" else text
            // Silent when the dialog's sound is off; the plugin filter may change this.
            val silent = !controller.isDialogNotificationsSoundEnabled(did, 0)
            // The filter and show run on the global queue, off the main thread, using did, obj,
            // title, body and silent as computed here.
            Utilities.globalQueue.postRunnable {
                val notice = org.sylelin.lua.contrib.LuaContribPoints.filterNotice(currentAccount, did, obj.id, title, body, silent)
                if (!notice.suppress) show(did, obj.id, notice)
            }
        }
    }

    /** The chat of [dialogId] shows on the running app's screen (its top screen, not paused). */
    private fun isOpenOnScreen(dialogId: Long): Boolean =
        (org.sylelin.ui.LaunchActivity.lastFragment as? org.sylelin.ui.ChatActivity)?.let { !it.isPaused && it.currentAccount == currentAccount && it.dialogId == dialogId } == true

    /** Posts [notice] of message [messageId]; a tap opens its chat through LaunchActivity's open-chat intent. */
    private fun show(dialogId: Long, messageId: Int, notice: org.sylelin.lua.contrib.UiContributions.Notice) {
        // With no context or no notification service, nothing is shown.
        val context = ApplicationLoader.applicationContextOrNull() ?: return
        val manager = context.getSystemService(android.app.NotificationManager::class.java) ?: return
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            // Channels exist from API 26 on. The channel is created on every post, and creating an
            // id that already exists keeps the existing channel.
            manager.createNotificationChannel(android.app.NotificationChannel(CHANNEL_ID, LocaleController.getString(R.string.ChatNotificationsTitle), android.app.NotificationManager.IMPORTANCE_HIGH))
        }
        // The dialog id is part of the action because PendingIntents that differ only in their
        // extras count as the same. With request code 0 and FLAG_UPDATE_CURRENT, one shared action
        // would make every chat's notification open the last chat. Dialog -123 gives chatId 123,
        // and dialog 45 gives userId 45.
        val intent = android.content.Intent(context, org.sylelin.ui.LaunchActivity::class.java).setAction("com.tmessages.openchat$dialogId")
            .putExtra(if (dialogId > 0) "userId" else "chatId", Math.abs(dialogId)).putExtra("currentAccount", currentAccount)
            .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP or android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // The default sound is requested, then setSilent with the filter's value decides whether
        // this notification plays it; tapping the notification removes it.
        val notification = androidx.core.app.NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.msg_message).setContentTitle(notice.title).setContentText(notice.body)
            .setDefaults(android.app.Notification.DEFAULT_SOUND).setSilent(notice.silent).setAutoCancel(true)
            .setContentIntent(android.app.PendingIntent.getActivity(context, 0, intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE))
            .build()
        // Tag plus message id gives each message its own notification, while all of a dialog's
        // notifications share one tag.
        manager.notify(tag(dialogId), messageId, notification)
    }

    /** Clears the notifications of [dialogId] (its chat was opened or read). */
    fun removeNotificationsForDialog(dialogId: Long) {
        val manager = ApplicationLoader.applicationContextOrNull()?.getSystemService(android.app.NotificationManager::class.java) ?: return
        // Only notifications posted by show carry this account_dialog tag, such as 0_-100, so all
        // others are left alone.
        for (n in manager.activeNotifications) if (n.tag == tag(dialogId)) manager.cancel(n.tag, n.id)
    }

    /**
     * The same dialog id in two accounts gives two different tags.
     */
    private fun tag(dialogId: Long) = "${currentAccount}_$dialogId"

    companion object {
        private const val CHANNEL_ID = "messages"
        private val instances = arrayOfNulls<NotificationsController>(UserConfig.MAX_ACCOUNT_COUNT)

        @JvmStatic
        fun getInstance(num: Int): NotificationsController = synchronized(instances) {
            // Created on first request per account, under the array's lock.
            instances[num] ?: NotificationsController(num).also { instances[num] = it }
        }

        /** The key under which a dialog's (or topic's) settings are kept: "dialogId" or "dialogId_topicId". */
        @JvmStatic
        fun getSharedPrefKey(dialogId: Long, topicId: Long): String = if (topicId != 0L) "${dialogId}_$topicId" else dialogId.toString()
    }
}
