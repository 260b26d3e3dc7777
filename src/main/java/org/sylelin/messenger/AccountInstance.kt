package org.sylelin.messenger

import org.sylelin.tgnet.ConnectionsManager

/** One account's controllers, reached from one place. */
class AccountInstance private constructor(@JvmField val currentAccount: Int) {
    val userConfig: UserConfig get() = UserConfig.getInstance(currentAccount)
    val messagesController: MessagesController get() = MessagesController.getInstance(currentAccount)
    val contactsController: ContactsController get() = ContactsController.getInstance(currentAccount)
    val mediaDataController: MediaDataController get() = MediaDataController.getInstance(currentAccount)
    val notificationsController: NotificationsController get() = NotificationsController.getInstance(currentAccount)
    val notificationCenter: NotificationCenter get() = NotificationCenter.getInstance(currentAccount)
    val connectionsManager: ConnectionsManager get() = ConnectionsManager.getInstance(currentAccount)
    val fileLoader: FileLoader get() = FileLoader.getInstance(currentAccount)
    val downloadController: DownloadController get() = DownloadController.getInstance(currentAccount)

    companion object {
        private val instances = arrayOfNulls<AccountInstance>(UserConfig.MAX_ACCOUNT_COUNT)

        @JvmStatic
        fun getInstance(num: Int): AccountInstance = synchronized(instances) {
            instances[num] ?: AccountInstance(num).also { instances[num] = it }
        }
    }
}
