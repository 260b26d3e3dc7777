/*
 * Keeps one contact map per account, filled from local storage by loadContacts and extended by
 * addContact; each change is announced with contactsDidLoad. Instances are created lazily per
 * account index and then shared. formatName joins first and last names for display.
 */
package org.sylelin.messenger

import org.sylelin.tgnet.TLRPC

/** One account's contacts: the user ids the account has as contacts, and name formatting. */
class ContactsController private constructor(@JvmField val currentAccount: Int) {

    /** Ids of the users in the contact list. */
    @JvmField
    val contactsDict = HashMap<Long, TLRPC.User>()

    fun isContact(userId: Long): Boolean = contactsDict.containsKey(userId)

    fun addContact(user: TLRPC.User) {
        // The reply's Updates go to MessagesController, while the local map and notification below
        // change at once, without waiting for the reply.
        org.sylelin.tgnet.ConnectionsManager.getInstance(currentAccount).sendRequest(TLRPC.TL_contacts_addContact().also {
            it.id = MessagesController.getInstance(currentAccount).getInputUser(user)
            it.first_name = user.first_name
            it.last_name = user.last_name
            // A null phone is sent as an empty string.
            it.phone = user.phone ?: ""
        }) { response, _ -> (response as? TLRPC.Updates)?.let { MessagesController.getInstance(currentAccount).processUpdates(it, false) } }
        contactsDict[user.id] = user
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.contactsDidLoad)
    }

    /** Reads the contacts kept with the account's stored users (their contact flag) into [contactsDict]. */
    fun loadContacts() {
        MessagesStorage.getInstance(currentAccount).getContacts { users ->
            MessagesController.getInstance(currentAccount).putUsers(users, true)
            // Users are put into MessagesController before the map and the notification, so
            // listeners can look them up. Entries are added or replaced by id, and contacts
            // already in the map but missing from this load stay.
            users.associateByTo(contactsDict) { it.id }
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.contactsDidLoad)
        }
    }

    /** When the global privacy settings (what happens to new chats from strangers) were last asked for. */
    @JvmField var globalPrivacySettingsLoadTime = 0L

    /**
     * Asks for the global privacy settings the archive screens show. TLRPC holds no request for them, so
     * the network stand-in cannot answer: only the time of the ask is kept.
     */
    fun loadGlobalPrivacySetting() {
        globalPrivacySettingsLoadTime = System.currentTimeMillis()
    }

    companion object {
        /**
         * Indexed by account number; a number outside 0 until MAX_ACCOUNT_COUNT throws.
         */
        private val instances = arrayOfNulls<ContactsController>(UserConfig.MAX_ACCOUNT_COUNT)

        @JvmStatic
        fun getInstance(num: Int): ContactsController = synchronized(instances) {
            instances[num] ?: ContactsController(num).also { instances[num] = it }
        }

        /** "First Last" without the missing parts. */
        @JvmStatic
        fun formatName(firstName: String?, lastName: String?): String {
            val first = firstName?.trim().orEmpty()
            val last = lastName?.trim().orEmpty()
            // For example, (" Ann ", null) gives "Ann", and two blank parts give "".
            return if (first.isEmpty()) last else if (last.isEmpty()) first else "$first $last"
        }
    }
}
