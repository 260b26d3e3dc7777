/*
 * Maps message attachments to files on disk and runs their downloads for one account.
 * getAttachFileName builds a stable name from the attachment's ids, and getPathToAttach picks a
 * folder for it through getDirectory. Both loadFile overloads pass the name and its candidate
 * paths to load. load either reports a file that is already on disk or starts a FileLoadOperation.
 * The loading set and the operations map are keyed by that name and are touched by callers and by
 * operation callbacks, so each is used only under its own lock. All observer notifications are
 * posted on the UI thread.
 */
package org.sylelin.messenger

import android.webkit.MimeTypeMap
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import java.io.File
import java.util.Locale

/**
 * Where the files of messages live on disk and under which names; loads of files that are not on disk
 * yet are reported to the download observers and through NotificationCenter.
 */
class FileLoader private constructor(@JvmField val currentAccount: Int) {

    /**
     * Names with a load in progress. A name is added before its operation is made, so a second
     * load for the same name returns without starting another download.
     */
    private val loading = HashSet<String>()
    /**
     * The running operation for each name, kept so cancelLoadFile can stop it. An entry is put
     * only after the delegate is set, just before start.
     */
    private val operations = HashMap<String, FileLoadOperation>()

    /** The file of [attach] (document, photo size, or its file location) in its media folder, or the cache. */
    @JvmOverloads
    fun getPathToAttach(attach: TLObject?, saveToCache: Boolean = false): File {
        // The name depends only on the attachment, so one attachment maps to the same name
        // whichever folder is chosen below.
        val name = getAttachFileName(attach)
        // saveToCache wins first, then documents by kind, then photo sizes. For example, a voice
        // document with no key goes to Audio, but with a key it goes to the cache.
        val type = when {
            saveToCache -> MEDIA_DIR_CACHE
            attach is TLRPC.Document -> when {
                // The key check comes before the voice and video checks, so a document with a key
                // always lands in the cache, whatever its kind.
                attach.key != null -> MEDIA_DIR_CACHE
                org.sylelin.messenger.message.DocumentTypes.isVoiceDocument(attach) -> MEDIA_DIR_AUDIO
                org.sylelin.messenger.message.DocumentTypes.isVideoDocument(attach) -> MEDIA_DIR_VIDEO
                else -> MEDIA_DIR_DOCUMENT
            }
            // Only a non-stripped photo size whose size is zero or more goes to Images. Stripped
            // sizes and negative sizes fall through to the cache.
            attach is TLRPC.PhotoSize && attach !is TLRPC.TL_photoStrippedSize && attach.size >= 0 -> MEDIA_DIR_IMAGE
            else -> MEDIA_DIR_CACHE
        }
        // getDirectory creates the folder when it is missing, so the parent exists even when the
        // file does not yet.
        return File(getDirectory(type), name)
    }

    /**
     * A null name never counts as loading. The check takes the same lock that load and the
     * delegate use.
     */
    fun isLoadingFile(fileName: String?): Boolean = fileName != null && synchronized(loading) { loading.contains(fileName) }

    /**
     * Loads [document] for [parentObject]: a file already on disk is reported as loaded at once,
     * any other is downloaded from the chat servers by a [FileLoadOperation] into its media folder
     * (the cache for [cacheType] 1) under the name the operation's load target gives it.
     */
    fun loadFile(document: TLRPC.Document?, parentObject: Any?, priority: Int, cacheType: Int) {
        document ?: return
        // With cacheType 1 the download is stored in the cache. Otherwise it is stored in the
        // folder getPathToAttach picks, and in the cache if that path has no parent.
        val store = if (cacheType == 1) getDirectory(MEDIA_DIR_CACHE) else getPathToAttach(document).parentFile ?: getDirectory(MEDIA_DIR_CACHE)
        // Both the media-folder path and the cache path are checked, so a file already stored
        // under either setting is reported instead of fetched again. The lambda makes an operation
        // only when a download is needed.
        load(getAttachFileName(document), listOf(getPathToAttach(document), getPathToAttach(document, true)), store) { FileLoadOperation(document, parentObject) }
    }

    /**
     * Loads the photo size of [imageLocation] the same way, into the images folder (the cache for a
     * [cacheType] other than 0), through a [FileLoadOperation] of its photo location.
     */
    fun loadFile(imageLocation: ImageLocation?, parentObject: Any?, ext: String?, priority: Int, cacheType: Int) {
        // The name comes from the photo size alone, so a location without one does nothing.
        val size = imageLocation?.photoSize ?: return
        val name = getAttachFileName(size)
        // Stripped sizes and sizes with volume_id 0 get an empty name, so they are never loaded.
        if (name.isEmpty()) return
        // Only the path matching cacheType is checked here, not both as for documents.
        val file = getPathToAttach(size, cacheType != 0)
        // currentSize is the size copied into the ImageLocation by its factory.
        load(name, listOf(file), file.parentFile ?: getDirectory(MEDIA_DIR_CACHE)) { FileLoadOperation(imageLocation, parentObject, ext, imageLocation.currentSize) }
    }

    /** Reports [name] loaded when one of [files] is on disk, else downloads it with the operation [create] makes into [store]. */
    private fun load(name: String, files: List<File>, store: File, create: () -> FileLoadOperation) {
        // The first existing file in list order wins, so for documents a copy in the media folder
        // is preferred over one in the cache.
        val onDisk = files.firstOrNull { it.exists() }
        if (onDisk != null) {
            // A file found on disk is still reported asynchronously on the UI thread, the same way
            // a finished download is reported.
            AndroidUtilities.runOnUIThread {
                DownloadController.getInstance(currentAccount).onFileLoaded(name)
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.fileLoaded, name, onDisk)
            }
            return
        }
        // add returns false when the name is already present, so a repeated or concurrent request
        // returns here and relies on the running load's notifications.
        synchronized(loading) { if (!loading.add(name)) return }
        val operation = create()
        // store receives the finished file; the cache folder is passed as well.
        operation.setPaths(currentAccount, name, store, getDirectory(MEDIA_DIR_CACHE))
        operation.setDelegate(object : FileLoadOperation.FileLoadOperationDelegate {
            override fun didFinishLoadingFile(operation: FileLoadOperation, finalFile: File) {
                // Both records are cleared before listeners are notified, so isLoadingFile already
                // returns false when they run.
                synchronized(loading) { loading.remove(name) }
                synchronized(operations) { operations.remove(name) }
                AndroidUtilities.runOnUIThread {
                    DownloadController.getInstance(currentAccount).onFileLoaded(name)
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.fileLoaded, name, finalFile)
                }
            }

            override fun didFailedLoadingFile(operation: FileLoadOperation, reason: Int) {
                synchronized(loading) { loading.remove(name) }
                synchronized(operations) { operations.remove(name) }
                AndroidUtilities.runOnUIThread {
                    // DownloadController gets only whether reason equals 1; NotificationCenter
                    // gets the raw reason.
                    DownloadController.getInstance(currentAccount).onFileLoadFailed(name, reason == 1)
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.fileLoadFailed, name, reason)
                }
            }

            // Progress only posts a notification and leaves the loading and operations records as
            // they are.
            override fun didChangedLoadProgress(operation: FileLoadOperation, loadedSize: Long, totalSize: Long) {
                AndroidUtilities.runOnUIThread {
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.fileLoadProgressChanged, name, loadedSize, totalSize)
                }
            }
        })
        // The operation is registered before start, so a cancel that arrives while it runs can
        // find it.
        synchronized(operations) { operations[name] = operation }
        operation.start()
    }

    /**
     * Removes both records for the document's name and cancels the operation taken out of the map
     * under the lock. A document with no running load just has nothing removed.
     */
    fun cancelLoadFile(document: TLRPC.Document?) {
        document ?: return
        val name = getAttachFileName(document)
        synchronized(loading) { loading.remove(name) }
        synchronized(operations) { operations.remove(name) }?.cancel()
    }

    companion object {
        /**
         * Folder kinds for getDirectory. Any other value, MEDIA_DIR_CACHE included, maps to the
         * internal cache folder.
         */
        const val MEDIA_DIR_IMAGE = 0
        const val MEDIA_DIR_AUDIO = 1
        const val MEDIA_DIR_VIDEO = 2
        const val MEDIA_DIR_DOCUMENT = 3
        const val MEDIA_DIR_CACHE = 4
        const val MEDIA_DIR_FILES = 5

        /**
         * One loader per account slot. num must be from 0 up to MAX_ACCOUNT_COUNT - 1, or the
         * array access throws.
         */
        private val instances = arrayOfNulls<FileLoader>(UserConfig.MAX_ACCOUNT_COUNT)

        /** The queue every file load runs its steps on. */
        @JvmField
        val fileLoaderQueue = DispatchQueue("fileLoaderQueue")

        /**
         * The instance is created on first request under the array's lock, so two threads asking
         * at once get the same loader.
         */
        @JvmStatic
        fun getInstance(num: Int): FileLoader = synchronized(instances) {
            instances[num] ?: FileLoader(num).also { instances[num] = it }
        }

        /** The app's folder for media of [type] (made when missing). */
        @JvmStatic
        fun getDirectory(type: Int): File {
            val base = ApplicationLoader.getFilesDirFixed()
            val dir = when (type) {
                MEDIA_DIR_IMAGE -> File(base, "Images")
                MEDIA_DIR_AUDIO -> File(base, "Audio")
                MEDIA_DIR_VIDEO -> File(base, "Video")
                MEDIA_DIR_DOCUMENT -> File(base, "Documents")
                MEDIA_DIR_FILES -> File(base, "Files")
                else -> getInternalCacheDir()
            }
            // The folder is made on demand, so callers can build paths in it without checking
            // first.
            if (!dir.exists()) dir.mkdirs()
            return dir
        }

        /**
         * When no application context is available, this falls back to the JVM temp folder.
         */
        @JvmStatic
        fun getInternalCacheDir(): File = ApplicationLoader.applicationContextOrNull()?.cacheDir ?: File(System.getProperty("java.io.tmpdir"))

        /** The document's own file name (its filename attribute), or "". */
        @JvmStatic
        fun getDocumentFileName(document: TLRPC.Document?): String {
            document ?: return ""
            // A set file_name_fixed is returned as it is, without the character cleaning below.
            document.file_name_fixed?.let { return it }
            val name = document.attributes.firstOrNull { it is TLRPC.TL_documentAttributeFilename }?.file_name
            // Control characters and / \ : * ? " < > | each become "_". For example, "a/b:c.txt"
            // becomes "a_b_c.txt", so a name cannot reach into another folder.
            return name?.replace(Regex("[\u0000-\u001f/\\\\:*?\"<>|]"), "_") ?: ""
        }

        @JvmStatic
        fun getExtensionByMimeType(mime: String?): String {
            mime ?: return ""
            // The platform's MIME table is tried first; a small built-in table covers three types
            // it may not know.
            val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) ?: when (mime) {
                "video/mp4" -> "mp4"
                "audio/ogg" -> "ogg"
                "image/jpeg" -> "jpg"
                else -> null
            }
            // The extension comes back with its dot, for example ".jpg" for "image/jpeg", or ""
            // when the type is unknown.
            return if (ext == null) "" else ".$ext"
        }

        /** The part after the slash of a MIME type ("png" for "image/png"). */
        @JvmStatic
        fun getMimeTypePart(mime: String): String = mime.substringAfterLast('/')

        /**
         * Only these three exact types count; any other video MIME type gives false.
         */
        @JvmStatic
        fun isVideoMimeType(mime: String?): Boolean = mime == "video/mp4" || mime == "video/x-matroska" || mime == "video/webm"

        /** The cache file name of [attach]: "dc_id.ext" for documents, "volume_local.jpg" for photo sizes. */
        @JvmStatic
        fun getAttachFileName(attach: TLObject?): String {
            return when (attach) {
                is TLRPC.Document -> {
                    // The part after the last dot of the cleaned file name, kept in its case:
                    // "clip.MP4" gives "MP4", and "README" gives "".
                    var ext = getDocumentFileName(attach).substringAfterLast('.', "")
                    // An extension that is missing or longer than 5 characters is replaced by the
                    // one for the MIME type. For example, "report.pdf" with dc_id 2 and id 77
                    // gives "2_77.pdf", and with a key it gives "2_77.pdf.enc".
                    ext = if (ext.isEmpty() || ext.length > 5) getExtensionByMimeType(attach.mime_type) else ".$ext"
                    if (attach.key != null) ext += ".enc"
                    "${attach.dc_id}_${attach.id}$ext"
                }
                is TLRPC.PhotoSize -> {
                    val loc = attach.location ?: return ""
                    // Stripped sizes and volume_id 0 give "", which the image loadFile treats as
                    // not loadable. For example, volume 5 and local 9 give "5_9.jpg".
                    if (attach is TLRPC.TL_photoStrippedSize || loc.volume_id == 0L) "" else "${loc.volume_id}_${loc.local_id}.jpg"
                }
                is TLRPC.FileLocation -> "${attach.volume_id}_${attach.local_id}.jpg"
                else -> ""
            }
        }

        /** The size in [sizes] whose larger (or, with [byMinSide], smaller) side is closest to [side]. */
        @JvmStatic
        @JvmOverloads
        fun getClosestPhotoSizeWithSize(
            sizes: ArrayList<TLRPC.PhotoSize>?, side: Int, byMinSide: Boolean = false,
            toIgnore: TLRPC.PhotoSize? = null, ignoreStripped: Boolean = false,
        ): TLRPC.PhotoSize? {
            // Returns null for a null or empty list, and also when every size is skipped below.
            if (sizes.isNullOrEmpty()) return null
            var best: TLRPC.PhotoSize? = null
            var bestDiff = Int.MAX_VALUE
            for (size in sizes) {
                if (size === toIgnore) continue
                if (ignoreStripped && (size is TLRPC.TL_photoStrippedSize || size is TLRPC.TL_photoPathSize)) continue
                // For example, with side 320 and sizes 90x90, 320x240 and 800x600, the larger
                // sides are 90, 320 and 800, so the diffs are 230, 0 and 480 and 320x240 wins.
                // With byMinSide the sides 90, 240 and 600 are compared instead.
                val s = if (byMinSide) Math.min(size.w, size.h) else Math.max(size.w, size.h)
                val diff = Math.abs(s - side)
                // The first candidate is always taken, and ties go to the side above the target.
                // For example, with side 300 and sides 200 and 400, both diffs are 100 and 400
                // wins in either order.
                if (best == null || diff < bestDiff || (diff == bestDiff && s > side)) {
                    best = size
                    bestDiff = diff
                }
            }
            return best
        }

        /**
         * Returns the first stripped size in list order, or null.
         */
        @JvmStatic
        fun getStrippedPhotoSize(sizes: ArrayList<TLRPC.PhotoSize>?): TLRPC.PhotoSize? =
            sizes?.firstOrNull { it is TLRPC.TL_photoStrippedSize }

        /** A short text naming the message a file belongs to ("sent_<dialog>_<id>"), for the loader's records. */
        @JvmStatic
        fun getFileMetadataFromParent(currentAccount: Int, parentObject: Any?): String? {
            // Only a MessageObject parent that has a messageOwner gives a result; anything else
            // gives null.
            val owner = (parentObject as? MessageObject)?.messageOwner ?: return null
            // Locale.US keeps the digits plain ASCII whatever the device locale is. For example,
            // dialog -100 and id 42 give "sent_-100_42".
            return String.format(Locale.US, "sent_%d_%d", MessageObject.getDialogId(owner), owner.id)
        }
    }
}
