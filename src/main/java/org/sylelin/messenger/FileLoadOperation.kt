/*
 * Downloads one file part by part and reports to a delegate. A constructor hands the source to
 * LoadTarget, setPaths gives the folders, and start resolves the cache names inside them and posts
 * the work to FileLoader's queue. Only one part request is in flight at a time. Each reply is
 * written at its offset into the temp file, decrypted first when it came from a CDN and passed
 * through AES-CTR for an encrypted cache. The last part moves, copies or ungzips the temp file
 * into the final one. State goes from idle to downloading and then to finished, failed or
 * cancelled, and every callback checks it, so late replies change nothing.
 */
package org.sylelin.messenger

import java.io.File
import java.io.RandomAccessFile
import java.util.zip.GZIPInputStream
import org.sylelin.messenger.fileload.CdnVerifier
import org.sylelin.messenger.fileload.DownloadPathGuard
import org.sylelin.messenger.fileload.LoadRanges
import org.sylelin.messenger.fileload.LoadTarget
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.NativeByteBuffer
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC

/**
 * One download of a file from the chat servers: [LoadTarget] fills its identity (location,
 * datacenter, size, extension, keys) and its cache names, the parts are asked for with
 * `upload.getFile` (or `upload.getCdnFile` once the server redirects to a CDN, checked by
 * [CdnVerifier]) one after another and written to the temp file, which becomes the final file
 * inside the store folder ([DownloadPathGuard]) when the last part is in. Every step runs on
 * [FileLoader]'s queue.
 */
class FileLoadOperation private constructor() {

    /** What the owner of a load is told. */
    interface FileLoadOperationDelegate {
        fun didFinishLoadingFile(operation: FileLoadOperation, finalFile: File)
        fun didFailedLoadingFile(operation: FileLoadOperation, reason: Int)
        fun didChangedLoadProgress(operation: FileLoadOperation, loadedSize: Long, totalSize: Long)
    }

    /** A half-open byte (or, for CDN checks, chunk) range [start, end). */
    class Range private constructor(@JvmField var start: Long, @JvmField var end: Long) {
        companion object {
            @JvmStatic
            fun create(start: Long, end: Long) = Range(start, end)
        }
    }

    /** One part request in flight or waiting for its turn. */
    class RequestInfo {
        /**
         * Byte offset of the part in the file, taken from nextOffset when the request is made.
         */
        @JvmField var offset = 0L
        /**
         * Token from sendRequest that clearOperation uses to cancel the request.
         */
        @JvmField var requestToken = 0
        /**
         * Run when clearOperation drops the request.
         */
        @JvmField var whenCancelled: Runnable? = null
        /**
         * The reply's bytes, held until the part is written or dropped.
         */
        internal var bytes: NativeByteBuffer? = null

        fun freeLoadedResponse() {
            // Nulling after reuse makes a second call do nothing.
            bytes?.reuse()
            bytes = null
        }
    }

    /**
     * Both helpers are created in the primary constructor, before the secondary constructors call
     * into LoadTarget.
     */
    private val target = LoadTarget(this)
    private val cdn = CdnVerifier(this)

    /**
     * Overwritten by setPaths.
     */
    @JvmField var currentAccount = UserConfig.selectedAccount
    @JvmField var parentObject: Any? = null
    @JvmField var isStory = false
    @JvmField var fileMetadata: String? = null
    @JvmField var stream = false
    @JvmField var location: TLRPC.InputFileLocation? = null
    @JvmField var webLocation: TLRPC.InputWebFileLocation? = null
    @JvmField var webFile: WebFile? = null
    @JvmField var iv: ByteArray? = null
    @JvmField var key: ByteArray? = null
    @JvmField var allowDisordererFileSave = false
    @JvmField var documentId = 0L
    /**
     * When set, finish inflates the temp file with gzip instead of moving it.
     */
    @JvmField var ungzip = false
    @JvmField var initialDatacenterId = 0
    @JvmField var datacenterId = 0
    @JvmField var currentType = 0
    /**
     * 0 when unknown; then only a short part ends the load.
     */
    @JvmField var totalBytesCount = 0L
    @JvmField var bytesCountPadding = 0L
    @JvmField var ext: String? = null
    @JvmField var supportsPreloading = false
    @JvmField var preloadPrefixSize = 0
    /** Whether the cache files are kept encrypted with [encryptKey]/[encryptIv] (AES-CTR by offset). */
    @JvmField var encryptFile = false
    /**
     * Filled by target.prepareEncryptKey in start before any part is written; reading them earlier
     * throws.
     */
    lateinit var encryptKey: ByteArray
    lateinit var encryptIv: ByteArray
    /** Byte ranges still missing when parts may arrive out of order; null for an in-order load. */
    @JvmField var notLoadedBytesRanges: ArrayList<Range>? = null
    /**
     * Parts held back until the CDN hashes of their chunk arrive; null before start.
     */
    @JvmField var delayedRequestInfos: ArrayList<RequestInfo>? = null
    /**
     * End offset of the last part written, which is also the resume point.
     */
    @JvmField var downloadedBytes = 0L
    /** How many CDN check chunks a file can have at most (the largest file the servers hold). */
    @JvmField var maxCdnParts = MAX_FILE_SIZE / CDN_CHUNK_SIZE
    @JvmField var cacheFileTemp: File? = null
    @JvmField var cacheFileFinal: File? = null
    @JvmField var fileName: String? = null

    private var delegate: FileLoadOperationDelegate? = null
    private var storePath: File? = null
    private var tempPath: File? = null
    /**
     * Changed on the loader queue, except the move to downloading in start.
     */
    private var state = STATE_IDLE
    /**
     * Offset the next request asks for. It moves a chunk ahead per request, and clearOperation
     * resets it to downloadedBytes.
     */
    private var nextOffset = 0L
    /**
     * Holds at most one request, since startDownloadRequest returns while the list is non-empty.
     */
    private val requestInfos = ArrayList<RequestInfo>()

    constructor(document: TLRPC.Document, parentObject: Any?) : this() {
        target.applyDocument(document, parentObject as Object?)
    }

    constructor(imageLocation: ImageLocation, parentObject: Any?, extension: String?, size: Long) : this() {
        target.applyImageLocation(imageLocation, parentObject as Object?, extension, size)
    }

    constructor(secureDocument: SecureDocument) : this() {
        target.applySecureDocument(secureDocument)
    }

    constructor(account: Int, webFile: WebFile) : this() {
        target.applyWebFile(account, webFile)
    }

    /** Where the finished file goes ([store]) and where its parts are gathered ([temp]). */
    fun setPaths(account: Int, name: String?, store: File, temp: File) {
        // Must run before start: without store and temp paths, start fails.
        currentAccount = account
        fileName = name
        storePath = store
        tempPath = temp
    }

    fun setDelegate(delegate: FileLoadOperationDelegate?) {
        this.delegate = delegate
    }

    fun isFinished() = state == STATE_FINISHED

    /** Starts the load on the loader's queue; false when it cannot start (no location, no names). */
    fun start(): Boolean {
        // A second start, or one after cancel or failure, is refused without calling the delegate.
        if (state != STATE_IDLE) return false
        if (location == null && webLocation == null) {
            // With true, the failure runs at once on the caller's thread, so the delegate hears of
            // it before start returns false.
            onFail(true, 0)
            return false
        }
        val names = target.fileNames()
        val store = storePath
        val temp = tempPath
        if (names.fail || store == null || temp == null) {
            onFail(true, 0)
            return false
        }
        // A name given in setPaths is kept; otherwise the final cache name is used.
        if (fileName == null) fileName = names.finalName
        // A null from resolveInside fails the load before anything is written.
        val finalFile = DownloadPathGuard.resolveInside(store, names.finalName)
        val tempFile = DownloadPathGuard.resolveInside(temp, names.tempName)
        if (finalFile == null || tempFile == null) {
            onFail(true, 0)
            return false
        }
        cacheFileFinal = finalFile
        cacheFileTemp = tempFile
        // The state turns to downloading before the queued work runs, so a second start is refused
        // and a cancel posted now still applies.
        state = STATE_DOWNLOADING
        FileLoader.fileLoaderQueue.postRunnable {
            // An existing final file finishes the load at once, with no request.
            if (finalFile.exists()) {
                state = STATE_FINISHED
                delegate?.didFinishLoadingFile(this, finalFile)
                return@postRunnable
            }
            // This must run before the first part is written, because processRequestResult reads
            // encryptKey and encryptIv.
            if (encryptFile) target.prepareEncryptKey(names.finalName, store)
            // A temp file left by an earlier run is resumed from its length (whole parts only).
            downloadedBytes = if (tempFile.exists()) tempFile.length() / DOWNLOAD_CHUNK_SIZE * DOWNLOAD_CHUNK_SIZE else 0L
            nextOffset = downloadedBytes
            // A fresh list for each start, used for parts waiting on CDN hashes.
            delayedRequestInfos = ArrayList()
            startDownloadRequest(0)
        }
        return true
    }

    /** Stops the load; its temp file stays for a later resume. */
    fun cancel() {
        FileLoader.fileLoaderQueue.postRunnable {
            if (state != STATE_DOWNLOADING) return@postRunnable
            state = STATE_CANCELLED
            clearOperation(null, false, true)
            cdn.closeReadStream()
        }
    }

    /** Asks for the next part (on the CDN once redirected there). */
    internal fun startDownloadRequest(requestNum: Int) {
        // A call while a part is in flight does nothing; requestNum is only passed on to the CDN
        // handlers.
        if (state != STATE_DOWNLOADING || requestInfos.isNotEmpty()) return
        // With a known size, no request goes past the end; with an unknown size, requests go on
        // until a short part arrives.
        if (totalBytesCount > 0 && nextOffset >= totalBytesCount) return
        val info = RequestInfo()
        info.offset = nextOffset
        nextOffset += DOWNLOAD_CHUNK_SIZE
        requestInfos.add(info)
        val request: TLObject = if (cdn.isCdn) {
            TLRPC.TL_upload_getCdnFile().also {
                it.file_token = cdn.cdnToken
                it.offset = info.offset
                it.limit = DOWNLOAD_CHUNK_SIZE
            }
        } else {
            TLRPC.TL_upload_getFile().also {
                it.location = location
                it.offset = info.offset
                it.limit = DOWNLOAD_CHUNK_SIZE
                // Lets the server answer with a CDN redirect instead of bytes.
                it.cdn_supported = true
            }
        }
        // Replies come in on a network thread and are moved to the loader queue, where all of this
        // object's state is touched.
        info.requestToken = ConnectionsManager.getInstance(currentAccount).sendRequest(request, { response, error ->
            FileLoader.fileLoaderQueue.postRunnable {
                // A reply for a request already dropped by clearOperation is ignored.
                if (!requestInfos.contains(info)) return@postRunnable
                when (response) {
                    is TLRPC.TL_upload_fileCdnRedirect -> cdn.onCdnRedirect(response, info, requestNum)
                    is TLRPC.TL_upload_cdnFileReuploadNeeded -> cdn.onReuploadNeeded(response, info, requestNum)
                    else -> {
                        // Either reply type carries bytes; a reply with neither and no error
                        // becomes an EMPTY_PART error, so the load fails instead of waiting
                        // forever.
                        val bytes = (response as? TLRPC.upload_File)?.bytes ?: (response as? TLRPC.upload_CdnFile)?.bytes
                        if (bytes != null) info.bytes = NativeByteBuffer(bytes)
                        processRequestResult(info, if (bytes == null && error == null) TLRPC.TL_error().also { it.text = "EMPTY_PART" } else error)
                    }
                }
            }
        }, null, null, ConnectionsManager.RequestFlagForceDownload, ConnectionsManager.ConnectionTypeDownload,
            cdn.effectiveDatacenterId(), true)
    }

    /**
     * Writes the part [info] brought (checking it on a CDN), then asks for the next or finishes the
     * file; false when the load stopped here.
     */
    internal fun processRequestResult(info: RequestInfo, error: TLRPC.TL_error?): Boolean {
        // A reply after a cancel or failure changes nothing.
        if (state != STATE_DOWNLOADING) return false
        requestInfos.remove(info)
        // Any error fails the whole load; parts are not retried here.
        if (error != null) {
            if (BuildVars.LOGS_ENABLED) FileLog.e("file load $fileName failed: ${error.code} ${error.text}")
            onFail(false, 0)
            return false
        }
        val buffer = info.bytes ?: return false
        if (cdn.isCdn) {
            // CDN hashes cover chunks, so the part's offset is first mapped to its chunk.
            val chunkOffset = cdn.chunkFileOffset(info.offset)
            if (!cdn.hasHash(chunkOffset)) {
                // The part waits until the hashes of its chunk are in.
                checkNotNull(delayedRequestInfos).add(info)
                cdn.requestFileOffsets(chunkOffset)
                return true
            }
        }
        // A duplicate is read, so the whole buffer up to its limit is copied without moving the
        // buffer's own position.
        val bytes = ByteArray(buffer.buffer.limit())
        buffer.buffer.duplicate().apply { position(0) }.get(bytes)
        if (cdn.isCdn) {
            // CDN bytes are decrypted in a copy and read back into the same array.
            val dup = NativeByteBuffer(bytes)
            cdn.decryptCdnChunk(dup, info.offset, bytes.size)
            dup.buffer.duplicate().apply { position(0) }.get(bytes)
        }
        // A part shorter than a chunk, or one reaching the known size, is the last. For example,
        // with a total of 300 KiB, the part at 256 KiB brings 44 KiB and 256 + 44 ≥ 300.
        val last = bytes.size < DOWNLOAD_CHUNK_SIZE || (totalBytesCount > 0 && info.offset + bytes.size >= totalBytesCount)
        try {
            if (encryptFile) {
                // The IV's last four bytes hold the 16-byte block counter of the offset,
                // big-endian, so each part is transformed as if the file were one CTR stream. For
                // example, offset 131072 gives counter 8192 and bytes 12 to 15 of 00 00 20 00.
                val counter = info.offset / 16
                encryptIv[15] = (counter and 0xff).toByte()
                encryptIv[14] = ((counter shr 8) and 0xff).toByte()
                encryptIv[13] = ((counter shr 16) and 0xff).toByte()
                encryptIv[12] = ((counter shr 24) and 0xff).toByte()
                Utilities.aesCtrDecryptionByteArray(bytes, encryptKey, encryptIv, 0, bytes.size.toLong(), 0)
            }
            val temp = checkNotNull(cacheFileTemp)
            // The file is opened per part and closed at once; seeking lets a part land at its
            // offset even past the current end.
            RandomAccessFile(temp, "rw").use { file ->
                file.seek(info.offset)
                file.write(bytes)
            }
            // Set to this part's end rather than added to.
            downloadedBytes = info.offset + bytes.size
            // Only out-of-order loads track ranges; this marks the written range as present.
            notLoadedBytesRanges?.let { LoadRanges.addPart(it, info.offset, info.offset + bytes.size) }
            info.freeLoadedResponse()
            // On false the load stops here, neither finishing nor asking for more; the check is
            // told whether this is the last part.
            if (cdn.isCdn && !cdn.verifyCdnChunk(info, last)) return false
        } catch (e: Exception) {
            FileLog.e(e)
            // A write or crypto error fails the load; the temp file keeps what was written before.
            onFail(false, 0)
            return false
        }
        if (last) {
            finish()
        } else {
            // Progress is reported on the loader queue, with the total possibly 0.
            delegate?.didChangedLoadProgress(this, downloadedBytes, totalBytesCount)
            startDownloadRequest(0)
        }
        return true
    }

    private fun finish() {
        // The CDN read stream is closed before the temp file is moved or read.
        cdn.closeReadStream()
        val temp = checkNotNull(cacheFileTemp)
        val finalFile = checkNotNull(cacheFileFinal)
        try {
            if (ungzip) {
                // The temp file is inflated into the final file and then deleted.
                GZIPInputStream(temp.inputStream()).use { input -> finalFile.outputStream().use { input.copyTo(it) } }
                temp.delete()
            } else if (!temp.renameTo(finalFile)) {
                temp.copyTo(finalFile, true)
                temp.delete()
            }
        } catch (e: Exception) {
            FileLog.e(e)
            // A partly written final file is removed, so a later start does not treat it as
            // finished.
            finalFile.delete()
            onFail(false, 0)
            return
        }
        // The state changes only after the final file is in place.
        state = STATE_FINISHED
        delegate?.didFinishLoadingFile(this, finalFile)
    }

    /** Bytes already on disk from [offset], at most [length] of them. */
    internal fun getDownloadedLengthFromOffsetInternal(ranges: ArrayList<Range>?, offset: Long, length: Int): Long {
        // A finished file reports all requested bytes as present.
        if (state == STATE_FINISHED) return length.toLong()
        // In-order load: bytes from offset up to downloadedBytes, capped at length. For example,
        // downloadedBytes 300, offset 256 and length 128 give 44, and an offset at or past
        // downloadedBytes gives 0.
        if (ranges == null) return Math.min(length.toLong(), Math.max(downloadedBytes - offset, 0L))
        var available = length.toLong()
        // ranges lists the missing bytes: an offset inside one gives 0, and otherwise data runs
        // until the nearest missing range that starts within the window.
        for (range in ranges) {
            if (range.start <= offset && range.end > offset) return 0
            // For example, with [400, 500) missing, offset 256 and length 256 give 144.
            if (range.start in (offset + 1) until offset + length) available = Math.min(available, range.start - offset)
        }
        return available
    }

    /** Stops the load for good and tells the owner; [reason] 0 is a failure, 1 a cancel. */
    internal fun onFail(thread: Boolean, reason: Int) {
        val fail = Runnable {
            // After a failure or finish the delegate is not told again.
            if (state == STATE_FAILED || state == STATE_FINISHED) return@Runnable
            state = STATE_FAILED
            clearOperation(null, false, true)
            cdn.closeReadStream()
            delegate?.didFailedLoadingFile(this, reason)
        }
        // With true, the failure runs at once on the caller's thread; otherwise it runs on the
        // loader queue.
        if (thread) fail.run() else FileLoader.fileLoaderQueue.postRunnable(fail)
    }

    /**
     * Drops the parts asked for but not written (all but [current]); the next request starts again
     * where the file on disk ends. [cancel] also cancels them at the network layer.
     */
    internal fun clearOperation(current: RequestInfo?, preloadChanged: Boolean, cancel: Boolean) {
        // Each dropped request is cancelled at the network layer only when cancel is set; its
        // whenCancelled hook runs and its bytes are released.
        for (info in requestInfos) {
            if (info === current) continue
            if (cancel) ConnectionsManager.getInstance(currentAccount).cancelRequest(info.requestToken, true)
            info.whenCancelled?.run()
            info.freeLoadedResponse()
        }
        requestInfos.clear()
        // Parts held back for CDN hashes are dropped too, although they were received.
        delayedRequestInfos?.forEach { it.freeLoadedResponse() }
        delayedRequestInfos?.clear()
        // Rewinds, so the next request starts at the end of the last part written.
        nextOffset = downloadedBytes
    }

    companion object {
        const val MALFORMED_INPUT_MESSAGE = "malformed input: more than 2 GiB in one chunk"
        /**
         * Every request asks for 128 KiB; offsets and sizes are counted in bytes.
         */
        private const val DOWNLOAD_CHUNK_SIZE = 128 * 1024
        private const val CDN_CHUNK_SIZE = 128 * 1024L
        private const val MAX_FILE_SIZE = 4000L * 1024 * 1024

        private const val STATE_IDLE = 0
        private const val STATE_DOWNLOADING = 1
        private const val STATE_FAILED = 2
        private const val STATE_FINISHED = 3
        private const val STATE_CANCELLED = 4
    }
}
