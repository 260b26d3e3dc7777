/*
 * Holds one account's drafts in memory: text drafts by dialog and topic, folder ids per dialog,
 * and voice drafts. ensureStarted parses the drafts preferences file once on the global queue, and
 * publish then merges the result on the UI thread. putDraft and removeDraft mark a dialog as dirty
 * so that the merge keeps what is in memory, and clearAll makes that merge drop the loaded data.
 * Voice drafts load on the first getDraftVoice call. loadDraftsIfNeed requests all drafts from the
 * server until UserConfig records that they are loaded.
 */
package org.sylelin.startup

import android.content.Context
import android.content.SharedPreferences
import androidx.collection.LongSparseArray
import java.util.concurrent.atomic.AtomicBoolean
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.Utilities
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.SerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.TLRPC.DraftMessage

/**
 * Снапшот черновиков из SharedPreferences draft-файлов.
 *
 * Файл читается в фоне ([ensureStarted]) и сливается с черновиками,
 * изменёнными за это время.
 */
class DraftsSnapshot private constructor(
    private val accountNum: Int,
) {
    /**
     * Account 0 reads the file "drafts" and any other account appends its number, so account 2
     * reads "drafts2"; the file is opened on first use, normally from the background parse.
     */
    private val draftPreferences: SharedPreferences by lazy {
        if (accountNum == 0) {
            ApplicationLoader.applicationContext.getSharedPreferences("drafts", Context.MODE_PRIVATE)
        } else {
            ApplicationLoader.applicationContext.getSharedPreferences("drafts$accountNum", Context.MODE_PRIVATE)
        }
    }

    /**
     * Voice drafts are keyed by dialog id only.
     */
    private val draftVoices = LongSparseArray<MediaDataController.DraftVoice?>()
    private val draftVoicesLoaded = AtomicBoolean(false)

    /**
     * threadId is not used, so every thread of a dialog gets the same voice draft.
     */
    fun getDraftVoice(dialogId: Long, threadId: Long): MediaDataController.DraftVoice? {
        ensureStarted()
        loadDraftVoiceMessages()
        return draftVoices[dialogId]
    }

    /**
     * Passing null deletes the entry rather than storing a null.
     */
    fun putDraftVoice(dialogId: Long, draftVoice: MediaDataController.DraftVoice?) {
        if (draftVoice == null) {
            draftVoices.remove(dialogId)
        } else {
            draftVoices.put(dialogId, draftVoice)
        }
    }

    fun clearDraftVoices() {
        draftVoices.clear()
        // The flag is set so that a later getDraftVoice does not reload the cleared entries from
        // disk.
        draftVoicesLoaded.set(true)
    }

    private fun loadDraftVoiceMessages() {
        // The flag is set before the read, so a load that throws is not retried.
        if (!draftVoicesLoaded.compareAndSet(false, true)) return
        try {
            val preferences = ApplicationLoader.applicationContext.getSharedPreferences("2voicedrafts_$accountNum", Context.MODE_PRIVATE)
            draftVoices.clear()
            for ((key, value) in preferences.all) {
                // Each key is a dialog id as text; the first key or value that fails to convert
                // ends the loop, and entries already added stay.
                MediaDataController.DraftVoice.fromString(value as String)?.let {
                    draftVoices.put(key.toLong(), it)
                }
            }
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }

    /**
     * The outer key is the dialog id and the inner key is the topic id, with 0 meaning no topic.
     */
    private val drafts = LongSparseArray<LongSparseArray<DraftMessage?>?>()
    private val draftsFolderIds = LongSparseArray<Int>()

    /** Диалоги, по которым UI уже обновил черновик — снапшот их НЕ перезатрёт. */
    private val dirtyDialogs = HashSet<Long>()

    /** Выставляется в [clearAll]: загруженный в фоне снапшот не будет опубликован. */
    private var discardLoaded = false

    private val started = AtomicBoolean(false)

    @Volatile
    private var ready = false

    fun getDrafts(): LongSparseArray<LongSparseArray<DraftMessage?>?> {
        ensureStarted()
        return drafts
    }

    /**
     * Does not call ensureStarted; it returns only what is already in memory.
     */
    fun getDraft(dialogId: Long, topicId: Long): DraftMessage? {
        val topicDrafts = drafts[dialogId] ?: return null
        return topicDrafts[topicId]
    }

    /**
     * Unknown dialogs report folder 0.
     */
    fun getDraftFolderId(dialogId: Long): Int = draftsFolderIds.get(dialogId, 0)

    fun setDraftFolderId(dialogId: Long, folderId: Int) {
        draftsFolderIds.put(dialogId, folderId)
    }

    fun clearDraftFolderIds() {
        draftsFolderIds.clear()
    }

    fun putDraft(dialogId: Long, topicId: Long, message: DraftMessage?) {
        // Помечаем диалог: фоновая загрузка снапшота не должна его перезатереть.
        dirtyDialogs.add(dialogId)
        val byThread = drafts[dialogId] ?: LongSparseArray<DraftMessage?>().also { drafts.put(dialogId, it) }
        byThread.put(topicId, message)
    }

    /**
     * The dialog is marked dirty even when it has no drafts, so a later merge will not restore its
     * disk copy.
     */
    fun removeDraft(dialogId: Long, topicId: Long) {
        dirtyDialogs.add(dialogId)
        val byThread = drafts[dialogId] ?: return
        byThread.remove(topicId)
        // Removing the empty inner map makes getDraft return null at the dialog level.
        if (byThread.size() == 0) drafts.remove(dialogId)
    }

    fun clearAll() {
        // Если ещё не успели — пусть фоновая загрузка тоже не публикуется.
        discardLoaded = true
        dirtyDialogs.clear()
        drafts.clear()
        draftsFolderIds.clear()
        clearDraftVoices()
    }

    fun ensureStarted() {
        // Runs at most once per instance; a failed parse is never retried.
        if (!started.compareAndSet(false, true)) return
        Utilities.globalQueue.postRunnable {
            val loaded = try {
                parseDraftPreferences()
            } catch (e: Throwable) {
                FileLog.e(e)
                null
            }
            // On failure nothing is published, so dirtyDialogs and discardLoaded keep their
            // values.
            if (loaded == null) {
                ready = true
                StartupMetrics.mark("drafts_snapshot_ready", "account=$accountNum, failed")
                return@postRunnable
            }
            AndroidUtilities.runOnUIThread { publish(loaded) }
        }
    }

    private fun parseDraftPreferences(): LongSparseArray<LongSparseArray<DraftMessage?>?> {
        val result = LongSparseArray<LongSparseArray<DraftMessage?>?>()
        for ((key, value) in draftPreferences.all) {
            // Keys starting with "r_" or "rt_" are not drafts and are skipped.
            if (key.startsWith("r_") || key.startsWith("rt_")) continue
            try {
                val did = Utilities.parseLong(key)
                val bytes = Utilities.hexToBytes(value as String)
                val data = SerializedData(bytes)
                // The first int32 is the constructor id that TLdeserialize uses to choose the
                // type.
                val message = DraftMessage.TLdeserialize(data, data.readInt32(true), true)
                if (message != null) {
                    var byThread = result[did]
                    if (byThread == null) {
                        byThread = LongSparseArray()
                        result.put(did, byThread)
                    }
                    // For a key such as "t_5_45", the topic id is the text after the last
                    // underscore, 45.
                    val topicId = if (key.startsWith("t_")) {
                        val idx = key.lastIndexOf('_')
                        Utilities.parseLong(key.substring(idx + 1))
                    } else {
                        0L
                    }
                    byThread.put(topicId, message)
                }
                data.cleanup()
            } catch (_: Exception) {
                // A bad entry is skipped and the remaining keys are still parsed.
                continue
            }
        }
        return result
    }

    private fun publish(loaded: LongSparseArray<LongSparseArray<DraftMessage?>?>) {
        var publishedAny = false
        if (!discardLoaded) {
            for (i in 0 until loaded.size()) {
                val dialogId = loaded.keyAt(i)
                // Dialogs edited in memory since startup keep their in-memory state whole.
                if (dialogId in dirtyDialogs) continue
                val byThread = drafts[dialogId]
                if (byThread == null) {
                    drafts.put(dialogId, loaded.valueAt(i))
                    publishedAny = true
                } else {
                    val loadedByThread = loaded.valueAt(i)!!
                    for (j in 0 until loadedByThread.size()) {
                        val topicId = loadedByThread.keyAt(j)
                        // Only empty or null topic slots are filled; with memory {0:A} and loaded
                        // {0:B, 7:C}, the result is {0:A, 7:C}.
                        if (byThread[topicId] == null) {
                            byThread.put(topicId, loadedByThread.valueAt(j))
                            publishedAny = true
                        }
                    }
                }
            }
        }
        // Dirty tracking is only needed until this single merge, so it is reset here.
        dirtyDialogs.clear()
        discardLoaded = false
        ready = true
        StartupMetrics.mark("drafts_snapshot_ready", "account=$accountNum, dialogs=${drafts.size()}")

        // Если диалоги уже загружены — попросим UI перечитать черновики.
        // Лучше не делать лишний putAllNeededDraftDialogs, если ничего нового не всплыло.
        if (publishedAny) {
            // The dialog list is refreshed only if it has already loaded.
            val mc = MessagesController.getInstance(accountNum)
            if (mc.dialogsLoaded) {
                mc.putAllNeededDraftDialogs()
                NotificationCenter.getInstance(accountNum).postNotificationName(NotificationCenter.dialogsNeedReload)
            }
        }
    }

    companion object {
        /**
         * There are four slots, so accountNum must be 0 to 3 or getInstance throws.
         */
        @Volatile
        private var instances = arrayOfNulls<DraftsSnapshot>(4)

        private val lock = Any()

        fun getInstance(accountNum: Int): DraftsSnapshot {
            // Double-checked creation: a lock-free read first, then the instance is created under
            // the lock if the slot is still empty.
            instances[accountNum]?.let { return it }
            return synchronized(lock) {
                instances[accountNum] ?: DraftsSnapshot(accountNum).also { instances[accountNum] = it }
            }
        }
    }

    private val loadingDrafts = AtomicBoolean(false)

    fun loadDraftsIfNeed() {
        val config = UserConfig.getInstance(accountNum)
        // Skips if the server drafts are already recorded as loaded or a request is in flight.
        if (!config.draftsLoaded && loadingDrafts.compareAndSet(false, true)) {
            val messagesController = MessagesController.getInstance(accountNum)
            ConnectionsManager.getInstance(accountNum).sendRequest(TLRPC.TL_messages_getAllDrafts()) { response, error ->
                if (error == null) {
                    // The drafts come back as updates and are applied through processUpdates; the
                    // flags are then set on the UI thread.
                    messagesController.processUpdates(response as TLRPC.Updates, false)
                    AndroidUtilities.runOnUIThread {
                        loadingDrafts.set(false)
                        config.draftsLoaded = true
                        config.saveConfig(false)
                    }
                } else {
                    // On error only the in-flight flag is reset, so the next call sends the
                    // request again.
                    AndroidUtilities.runOnUIThread { loadingDrafts.set(false) }
                }
            }
        }
    }
}
