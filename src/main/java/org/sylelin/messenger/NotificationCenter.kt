/*
 * Routes integer-keyed events from posters to registered delegates, with one center per account
 * index and a global one whose account is -1. A post made off the main thread is re-posted on the
 * main thread. While any animation registered through setAnimationInProgress runs, a post whose id
 * no running animation allows waits in delayedPosts; the waiting posts are replayed in order when
 * the last animation finishes. Delegates are called from a snapshot of the id's list, and removals
 * asked for during a post wait in pendingRemove until the outermost post returns. Only
 * postNotificationName moves itself to the main thread; the other methods change the same
 * unsynchronized fields from whatever thread calls them.
 */
package org.sylelin.messenger

import android.os.Looper
import android.util.SparseArray
import android.view.View

/**
 * Events between the app's parts: an observer registers for an id and gets each notification posted
 * with that id, on the main thread. One center per account and one global center.
 */
class NotificationCenter private constructor(private val currentAccount: Int) {

    /** Receives the notifications it registered for. */
    fun interface NotificationCenterDelegate {
        /**
         * account is the center's own index, or -1 for the global center; args are the poster's
         * varargs, passed on unchanged.
         */
        fun didReceivedNotification(id: Int, account: Int, vararg args: Any?)
    }

    /** Decides whether a notification waits while a screen loads. */
    fun interface PostponeNotificationCallback {
        fun needPostpone(id: Int, currentAccount: Int, args: Array<out Any?>): Boolean
    }

    /** Several ids registered for one delegate, removed together. */
    inner class ObserversGroup(private val delegate: NotificationCenterDelegate) {
        /**
         * The ids added so far, in order. Adding an id twice keeps two entries; the second removal
         * of it then finds nothing to remove.
         */
        private val ids = ArrayList<Int>()

        /**
         * Registers first, then records the id, and returns the group so adds can be chained, as
         * in createObserversGroup(d).add(a).add(b).
         */
        fun add(id: Int): ObserversGroup {
            addObserver(delegate, id)
            ids.add(id)
            return this
        }

        fun removeAllObservers() {
            // Goes through removeObserver, so calling this from inside a delegate defers the
            // removals like any other.
            for (id in ids) removeObserver(delegate, id)
            ids.clear()
        }
    }

    /**
     * A post held back during an animation, with its own copy of the arguments.
     */
    private class Delayed(val id: Int, val args: Array<out Any?>)

    /**
     * Per id, the delegates in registration order. A list stays in the array after it empties, and
     * hasObservers counts an empty list as none.
     */
    private val observers = SparseArray<ArrayList<NotificationCenterDelegate>>()
    /**
     * Running animations by index; each value is the list of ids let through, or null, which lets
     * none through.
     */
    private val animationsInProgress = HashMap<Int, IntArray?>()
    /**
     * Posts held back by animations, replayed oldest first.
     */
    private val delayedPosts = ArrayList<Delayed>()
    /**
     * The last index handed out. It starts at 0 and is incremented before use, so 0 is never a
     * running animation and onAnimationFinish(0) does nothing.
     */
    private var animationIndex = 0
    /**
     * How many posts are delivering right now; an observer that posts from inside
     * didReceivedNotification raises it to 2.
     */
    private var broadcasting = 0
    /**
     * Removals asked for while a post was delivering, applied once the count is back to 0.
     */
    private val pendingRemove = ArrayList<Pair<NotificationCenterDelegate, Int>>()

    fun addObserver(observer: NotificationCenterDelegate, id: Int) {
        var list = observers.get(id)
        if (list == null) {
            list = ArrayList()
            observers.put(id, list)
        }
        // A delegate is kept once per id, so registering it twice still gives one call per post
        // and needs only one removeObserver to undo.
        if (!list.contains(observer)) list.add(observer)
    }

    fun removeObserver(observer: NotificationCenterDelegate, id: Int) {
        // During delivery the removal waits in pendingRemove. The delegate still gets the rest of
        // the current post, because it is in the snapshot, and is removed after the outermost post
        // returns.
        if (broadcasting > 0) {
            pendingRemove.add(observer to id)
            return
        }
        observers.get(id)?.remove(observer)
    }

    fun hasObservers(id: Int): Boolean = observers.get(id)?.isNotEmpty() == true

    fun createObserversGroup(delegate: NotificationCenterDelegate): ObserversGroup = ObserversGroup(delegate)

    /**
     * Starts an animation during which notifications wait, except the ids in [allowedNotifications];
     * ends [oldIndex] first. Returns the index to hand to [onAnimationFinish].
     */
    fun setAnimationInProgress(oldIndex: Int, allowedNotifications: IntArray?): Int {
        // Ending the old animation first lets a caller keep one variable: pass the previous index
        // (or 0 the first time) and store the result. If that ending empties the map, the waiting
        // posts are replayed here, before the new animation is registered.
        onAnimationFinish(oldIndex)
        val index = ++animationIndex
        // A null list is stored as it is and lets no id through.
        animationsInProgress[index] = allowedNotifications
        return index
    }

    fun onAnimationFinish(index: Int) {
        // An animation may hold every notification (a null allowed list): its key, not its value, says it runs.
        if (!animationsInProgress.containsKey(index)) return
        animationsInProgress.remove(index)
        // Another animation is still running, so the queue keeps waiting.
        if (animationsInProgress.isNotEmpty()) return
        // The queue is copied and cleared before the replay. A post that has to wait again during
        // the replay, because an observer started an animation, then goes into the fresh list and
        // not into the one being walked.
        val posts = ArrayList(delayedPosts)
        delayedPosts.clear()
        for (p in posts) postNotificationName(p.id, *p.args)
    }

    fun isAnimationInProgress(): Boolean = animationsInProgress.isNotEmpty()

    /** Posts [id] to its observers on the main thread (now when called there, else as soon as it runs). */
    fun postNotificationName(id: Int, vararg args: Any?) {
        // Off the main thread the post runs again on the main thread through
        // AndroidUtilities.runOnUIThread. The vararg array is copied, though its elements are
        // shared, so later writes by the caller into that array do not reach the queued post.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            val copy = args.copyOf()
            AndroidUtilities.runOnUIThread { postNotificationName(id, *copy) }
            return
        }
        // While animations run, a post goes through only if some running animation's allowed list
        // contains its id. For example, with animations {1: null, 2: [7]}, id 7 is delivered and
        // id 8 waits.
        if (animationsInProgress.isNotEmpty() && animationsInProgress.values.none { it != null && it.contains(id) }) {
            delayedPosts.add(Delayed(id, args.copyOf()))
            return
        }
        // With no list or an empty list the post is dropped, not queued.
        val list = observers.get(id) ?: return
        if (list.isEmpty()) return
        // The count is raised before calling out and lowered in finally, so a delegate that throws
        // does not leave it raised and keep pending removals waiting.
        broadcasting++
        try {
            // Iterating a copy means delegates added or removed during delivery do not change who
            // gets this post.
            for (observer in ArrayList(list)) observer.didReceivedNotification(id, currentAccount, *args)
        } finally {
            broadcasting--
        }
        // Only the outermost post applies the pending removals, after its own delivery; a nested
        // post returning while the count is still 1 leaves them for the outer one.
        if (broadcasting == 0 && pendingRemove.isNotEmpty()) {
            for ((o, i) in pendingRemove) observers.get(i)?.remove(o)
            pendingRemove.clear()
        }
    }

    companion object {
        /**
         * Each event id below takes the counter's current value and then moves it on, so the first
         * id is 1 and the next is 2. Ids therefore follow declaration order, and this counter must
         * stay declared above them. Inserting an event renumbers every later one, and account and
         * global centers share the one numbering.
         */
        private var totalEvents = 1

        // account events
        @JvmField val didReceiveNewMessages = totalEvents++
        @JvmField val updateInterfaces = totalEvents++
        @JvmField val dialogsNeedReload = totalEvents++
        /** The account's database is being upgraded (args: true while it runs, false when done). */
        @JvmField val onDatabaseMigration = totalEvents++
        @JvmField val messagesDidLoad = totalEvents++
        @JvmField val messagesDeleted = totalEvents++
        @JvmField val didLoadPinnedMessages = totalEvents++
        /** A chat's search found its messages (args: classGuid, the found count); [MediaDataController.getFoundMessageObjects]. */
        @JvmField val chatSearchResultsAvailable = totalEvents++
        @JvmField val messagesRead = totalEvents++
        @JvmField val replaceMessagesObjects = totalEvents++
        @JvmField val messageReceivedByServer = totalEvents++
        @JvmField val messageSendError = totalEvents++
        @JvmField val chatInfoDidLoad = totalEvents++
        @JvmField val userInfoDidLoad = totalEvents++
        @JvmField val contactsDidLoad = totalEvents++
        @JvmField val mainUserInfoChanged = totalEvents++
        @JvmField val appDidLogout = totalEvents++
        @JvmField val currentUserPremiumStatusChanged = totalEvents++
        /** The premium promo (its subscription periods) came from the server. */
        @JvmField val premiumPromoUpdated = totalEvents++
        @JvmField val currentUserShowLimitReachedDialog = totalEvents++
        @JvmField val chatSwitchedForum = totalEvents++
        @JvmField val chatWasBoostedByUser = totalEvents++
        @JvmField val groupRestrictionsUnlockedByBoosts = totalEvents++
        @JvmField val groupCallUpdated = totalEvents++
        @JvmField val openBoostForUsersDialog = totalEvents++
        @JvmField val attachMenuBotsDidLoad = totalEvents++
        @JvmField val businessLinksUpdated = totalEvents++
        @JvmField val needDeleteBusinessLink = totalEvents++
        @JvmField val quickRepliesDeleted = totalEvents++
        @JvmField val historyImportProgressChanged = totalEvents++
        @JvmField val stickersImportComplete = totalEvents++
        @JvmField val hasNewContactsToImport = totalEvents++
        @JvmField val needShowAlert = totalEvents++
        @JvmField val openArticle = totalEvents++
        @JvmField val wasUnableToFindCurrentLocation = totalEvents++
        @JvmField val didUpdateConnectionState = totalEvents++
        @JvmField val ghostReadStateChanged = totalEvents++
        @JvmField val guardBotDecisionResult = totalEvents++
        @JvmField val fileLoaded = totalEvents++
        @JvmField val fileLoadFailed = totalEvents++
        @JvmField val fileLoadProgressChanged = totalEvents++
        @JvmField val messagePlayingDidStart = totalEvents++
        @JvmField val messagePlayingDidReset = totalEvents++
        @JvmField val messagePlayingPlayStateChanged = totalEvents++
        @JvmField val messagePlayingProgressDidChanged = totalEvents++
        @JvmField val starBalanceUpdated = totalEvents++
        @JvmField val botKeyboardDidLoad = totalEvents++

        // global events
        @JvmField val activeAccountChanged = totalEvents++
        @JvmField val showBulletin = totalEvents++
        @JvmField val stopAllHeavyOperations = totalEvents++
        @JvmField val needShowPlayServicesAlert = totalEvents++
        @JvmField val emojiLoaded = totalEvents++
        @JvmField val reloadInterface = totalEvents++
        /** A theme was applied (a built-in one or a theme package's): open screens are built again. */
        @JvmField val didSetNewTheme = totalEvents++
        @JvmField val appUpdateAvailable = totalEvents++
        /** The badge feed arrived: shown badges are bound again. */
        @JvmField val heliBadgesDidLoad = totalEvents++

        private val instances = arrayOfNulls<NotificationCenter>(UserConfig.MAX_ACCOUNT_COUNT)
        /**
         * Created on first use; its account -1 is what global delegates receive.
         */
        private val global by lazy { NotificationCenter(-1) }

        @JvmStatic
        fun getInstance(account: Int): NotificationCenter = synchronized(instances) {
            // Created on first request per account, under the array's lock. An account index
            // outside 0 until MAX_ACCOUNT_COUNT fails with an index error.
            instances[account] ?: NotificationCenter(account).also { instances[account] = it }
        }

        @JvmStatic
        fun getGlobalInstance(): NotificationCenter = global

        /** Redraws [view] whenever emoji finish loading, while it is attached. */
        @JvmStatic
        fun listenEmojiLoading(view: View?) {
            view ?: return
            // Each call makes a new delegate for this view, so calling twice for one view
            // registers two delegates and two listeners.
            val delegate = NotificationCenterDelegate { _, _, _ -> view.invalidate() }
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) = getGlobalInstance().addObserver(delegate, emojiLoaded)
                override fun onViewDetachedFromWindow(v: View) = getGlobalInstance().removeObserver(delegate, emojiLoaded)
            })
            // The attach callback fires only on the next attach, so a view that is already
            // attached is registered here.
            if (view.isAttachedToWindow) getGlobalInstance().addObserver(delegate, emojiLoaded)
        }
    }
}
