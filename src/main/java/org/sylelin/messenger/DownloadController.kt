/*
 * Per account, decides from the main settings which media loads by itself, and routes load events
 * to listeners. A listener is registered under one file name and found again through its tag.
 * onFileLoaded, onFileLoadFailed and onFileProgress hand each event to the listeners of that name.
 * Listeners are held weakly, so one that is dropped without being removed simply stops getting
 * events.
 */
package org.sylelin.messenger

import java.lang.ref.WeakReference

/** One account's auto-download rules and the observers waiting on file loads. */
class DownloadController private constructor(@JvmField val currentAccount: Int) {

    /** Told how the load of a file goes. */
    interface FileDownloadProgressListener {
        fun onFailedDownload(fileName: String?, canceled: Boolean)
        fun onSuccessDownload(fileName: String?)
        fun onProgressDownload(fileName: String?, downloadedSize: Long, totalSize: Long)
        fun onProgressUpload(fileName: String?, uploadedSize: Long, totalSize: Long, isEncrypted: Boolean)
        fun getObserverTag(): Int
    }

    private var lastTag = 0
    private val observers = HashMap<String, ArrayList<WeakReference<FileDownloadProgressListener>>>()
    /**
     * Tag to file name, so removal finds a listener's list without scanning all of them; each tag
     * maps to one name.
     */
    private val observersByTag = HashMap<Int, String>()

    /** Bit mask of the media kinds loaded without asking (1 photos, 4 videos, 8 documents). */
    val currentDownloadMask: Int
        get() = MessagesController.getMainSettings(currentAccount).getInt("currentDownloadMask", 1 or 4)

    /** Largest file that loads by itself, in bytes. */
    private val maxAutoSize: Long
        get() = MessagesController.getMainSettings(currentAccount).getLong("autoDownloadMaxSize", 10L * 1024 * 1024)

    /**
     * Tags start at 1 and each call returns a new one; the counter is not synchronized.
     */
    fun generateObserverTag(): Int = ++lastTag

    /** Whether media of kind [type] (a mask bit) and [size] bytes loads by itself. */
    fun canDownloadMedia(type: Int, size: Long): Boolean = (currentDownloadMask and type) != 0 && (size <= 0 || size <= maxAutoSize)

    fun addLoadingFileObserver(fileName: String?, messageObject: MessageObject?, observer: FileDownloadProgressListener) {
        fileName ?: return
        // Removing first moves a listener that is registered again under a new name, so it never
        // gets events for two files.
        removeLoadingFileObserver(observer)
        observers.getOrPut(fileName) { ArrayList() }.add(WeakReference(observer))
        observersByTag[observer.getObserverTag()] = fileName
    }

    fun removeLoadingFileObserver(observer: FileDownloadProgressListener) {
        val name = observersByTag.remove(observer.getObserverTag()) ?: return
        val list = observers[name] ?: return
        // Cleared weak references are swept out in the same pass.
        list.removeAll { it.get() == null || it.get() === observer }
        if (list.isEmpty()) observers.remove(name)
    }

    private fun forEachObserver(fileName: String, action: (FileDownloadProgressListener) -> Unit) {
        // A copy of the list is iterated, so a listener may remove itself inside its callback.
        observers[fileName]?.toList()?.forEach { ref -> ref.get()?.let(action) }
    }

    /** Hands a finished load of [fileName] to its observers (called on the main thread). */
    fun onFileLoaded(fileName: String) = forEachObserver(fileName) { it.onSuccessDownload(fileName) }

    fun onFileLoadFailed(fileName: String, canceled: Boolean) = forEachObserver(fileName) { it.onFailedDownload(fileName, canceled) }

    fun onFileProgress(fileName: String, loaded: Long, total: Long) = forEachObserver(fileName) { it.onProgressDownload(fileName, loaded, total) }

    companion object {
        private val instances = arrayOfNulls<DownloadController>(UserConfig.MAX_ACCOUNT_COUNT)

        @JvmStatic
        fun getInstance(num: Int): DownloadController = synchronized(instances) {
            // Created lazily, one per account index.
            instances[num] ?: DownloadController(num).also { instances[num] = it }
        }
    }
}
