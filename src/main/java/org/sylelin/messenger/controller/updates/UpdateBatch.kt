/*
 * Holds the state gathered for one batch of updates in a container with no methods, so callers
 * fill its fields and read them back. Most collections start as null, so a reader must null-check
 * each one before use. Only the two dictionaries are created up front.
 */
package org.sylelin.messenger.controller.updates

import android.util.SparseIntArray

import androidx.collection.LongSparseArray

import java.util.concurrent.ConcurrentHashMap

import java.util.ArrayList
import java.util.HashMap

import org.sylelin.messenger.support.LongSparseIntArray
import org.sylelin.messenger.utils.EphemeralMessagesHelper

/**
 * Every property is a public var with no checks, so any holder of an instance can replace a whole
 * collection, not just add to it.
 */
class UpdateBatch {
    var printChanged: Boolean = false
    var fromGetDifference: Boolean = false
    var webPages: LongSparseArray<Any>? = null
    var contactsIds: ArrayList<Int>? = null
    var usersArr: ArrayList<Any>? = null
    /**
     * Never null, unlike the lists around it. As a ConcurrentHashMap it accepts puts from several
     * threads but throws on a null key or value.
     */
    var usersDict: ConcurrentHashMap<Int, Any> = ConcurrentHashMap()
    var chatsDict: ConcurrentHashMap<Int, Any> = ConcurrentHashMap()
    var ephemeralUpdates: EphemeralMessagesHelper.EphemeralUpdates? = null
    var messagesArr: ArrayList<Any>? = null
    /**
     * Starts at zero, so an unset time cannot be told apart from a real zero.
     */
    var currentTime: Long = 0
    var editingMessages: LongSparseArray<ArrayList<Any>>? = null
    var scheduledMessagesArr: ArrayList<Any>? = null
    var scheduledMessages: LongSparseArray<ArrayList<Any>>? = null
    var clientUserId: Long = 0
    var deletedMessages: LongSparseArray<Any>? = null
    var savedReadOutbox: HashMap<Long, Int>? = null
    var chatInfoToUpdate: ArrayList<Any>? = null
    var updatesOnMainThread: ArrayList<Any>? = null
    var ephemeralMessagesDeletedArr: LongSparseArray<ArrayList<Int>>? = null
    var messages: LongSparseArray<Any>? = null
    var date: Int = 0
    var pushMessages: ArrayList<Any>? = null
    var importingActions: LongSparseIntArray? = null
    var scheduledDeletedMessages: LongSparseArray<Any>? = null
    var scheduledDeletedMessagesSent: LongSparseArray<Any>? = null
    var markAsReadMessagesInbox: LongSparseIntArray? = null
    /**
     * Keyed by Int, unlike the Long-keyed read-state arrays beside it.
     */
    var markAsReadEncrypted: SparseIntArray? = null
    var clearHistoryMessages: LongSparseIntArray? = null
    var stillUnreadMessagesCount: LongSparseIntArray? = null
    var folderUpdates: ArrayList<Any>? = null
    var encryptedReadTasks: ArrayList<Any>? = null
    var guestBotCalledByUser: ArrayList<Any>? = null
    var interfaceUpdateMask: Int = 0
    var messageActionNoForwardsToggles: ArrayList<Any>? = null
    var deletedQuickReplyMessages: LongSparseArray<Any>? = null
    var channelForwards: LongSparseArray<Any>? = null
    var channelReplies: LongSparseArray<Any>? = null
    var channelViews: LongSparseArray<Any>? = null
    var markAsReadMessagesOutbox: LongSparseIntArray? = null
    var messageThumbs: ArrayList<Any>? = null
    var markContentAsReadMessages: LongSparseArray<Any>? = null
    /**
     * Kept apart from markContentAsReadMessages, so the batch holds one date for every entry in
     * that array rather than one per entry.
     */
    var markContentAsReadMessagesDate: Int = 0
    var groupSpeakingActions: LongSparseArray<Any>? = null
    var savedReadInbox: HashMap<Long, Int>? = null
    /**
     * Keyed by Any, so lookups here and in topicsReadOutbox depend on the key objects' equals and
     * hashCode.
     */
    var topicsReadInbox: HashMap<Any, Int>? = null
    var topicsReadOutbox: HashMap<Any, Int>? = null
}
