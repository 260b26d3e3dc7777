/*
 * Checks a download that was redirected to a CDN against the SHA-256 hashes the server supplies,
 * and holds the CDN state the host download reads. onCdnRedirect stores the CDN key, IV, token,
 * datacenter and hashes, marks every chunk index unchecked and restarts the request.
 * decryptCdnChunk decrypts incoming data. Once a 128 KiB chunk is fully on disk, verifyCdnChunk
 * rereads it from the temporary cache file and compares hashes. requestFileOffsets and
 * onReuploadNeeded fetch more hashes and resume the host. The verification read stream stays open
 * until closeReadStream.
 */
package org.sylelin.messenger.fileload

import java.io.IOException
import java.io.RandomAccessFile
import java.util.Arrays

import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.FileLoadOperation
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.Utilities
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.NativeByteBuffer
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

/**
 * CDN integrity verification for a [FileLoadOperation] download. It keeps the CDN redirect
 * state (`isCdn`, `cdnToken`, …), the known chunk hashes and the not-yet-verified ranges, and
 * checks downloaded chunks against their hashes through its own read stream on the cache file.
 * The host performs the requests (`clearOperation`, `startDownloadRequest`, `processRequestResult`).
 */
internal class CdnVerifier(private val host: FileLoadOperation) {

    // CDN verification state.
    internal var isCdn: Boolean = false
    internal var cdnToken: ByteArray? = null
        private set
    private var cdnKey: ByteArray? = null
    private var cdnIv: ByteArray? = null
    private var cdnCheckBytes: ByteArray? = null
    internal var reuploadingCdn: Boolean = false
        private set
    private var cdnDatacenterId: Int = 0
    /**
     * Keyed by the byte offset of a chunk (hash.offset), so lookups must use chunk-aligned offsets
     * such as chunkFileOffset returns.
     */
    private var cdnHashes: HashMap<Long, TLRPC.TL_fileHash>? = null
    /**
     * Set while a getCdnFileHashes request is in flight, so that requestFileOffsets sends at most
     * one such request at a time.
     */
    private var requestingCdnOffsets: Boolean = false
    /**
     * Holds chunk indexes, not byte offsets; onCdnRedirect seeds it with 0 until host.maxCdnParts.
     */
    private var notCheckedCdnRanges: ArrayList<FileLoadOperation.Range>? = null
    /**
     * Opened lazily by verifyCdnChunk together with cdnCheckBytes and reused across chunks until
     * closeReadStream nulls it.
     */
    private var fileReadStream: RandomAccessFile? = null
    /**
     * 131072 bytes; this is both the hashing granularity and the size of the cdnCheckBytes buffer.
     */
    private val cdnChunkCheckSize: Int = 128 * 1024

    /** The datacenter to target: the CDN datacenter for CDN files, else the host's. */
    internal fun effectiveDatacenterId(): Int =
        if (isCdn) cdnDatacenterId else host.datacenterId

    /** True if `fileOffset` falls in a not-yet-CDN-verified range. */
    fun isUnverified(ranges: List<FileLoadOperation.Range>, fileOffset: Long): Boolean {
        // Ranges are half-open [start, end). An empty list means nothing is left unverified, so
        // the result is false.
        val size = ranges.size
        for (i in 0 until size) {
            val range = ranges[i]
            if (range.start <= fileOffset && fileOffset < range.end) return true
        }
        return false
    }

    /** Align a byte offset down to the start of its [cdnChunkCheckSize] verification chunk. */
    internal fun chunkFileOffset(offset: Long): Long {
        val size = cdnChunkCheckSize.toLong()
        // Integer division floors, so for example 300000 maps to 2 * 131072 = 262144.
        return (offset / size) * size
    }

    /**
     * False both when no hash is stored for this offset and when no hashes have been received yet.
     */
    internal fun hasHash(fileOffset: Long): Boolean = cdnHashes?.containsKey(fileOffset) == true

    internal fun decryptCdnChunk(buffer: NativeByteBuffer, fileOffset: Long, chunkBytes: Int) {
        // AES-CTR counts 16-byte blocks, so the counter is the block index. Its low 32 bits are
        // written big-endian into IV bytes 12..15, which changes cdnIv in place. For example,
        // fileOffset 1048576 gives counter 65536, so byte 13 becomes 1 and bytes 12, 14 and 15
        // become 0.
        val counter = fileOffset / 16
        val cdnIv = checkNotNull(cdnIv)
        cdnIv[15] = (counter and 0xff).toByte()
        cdnIv[14] = ((counter shr 8) and 0xff).toByte()
        cdnIv[13] = ((counter shr 16) and 0xff).toByte()
        cdnIv[12] = ((counter shr 24) and 0xff).toByte()
        Utilities.aesCtrDecryption(buffer.buffer, cdnKey, cdnIv, 0, chunkBytes)
    }

    /**
     * Verify a chunk's CDN hash once its range is fully downloaded, re-checking the chunk from the
     * local cache file. On a mismatch the download is failed and the cache file deleted.
     */
    @Throws(IOException::class)
    internal fun verifyCdnChunk(requestInfo: FileLoadOperation.RequestInfo, last: Boolean): Boolean {
        // This is a chunk index, not a byte offset. Request offset 300000 gives index 2, which
        // covers bytes 262144 up to 393216.
        val cdnFileOffset = requestInfo.offset / cdnChunkCheckSize
        val ranges = checkNotNull(notCheckedCdnRanges)
        if (!isUnverified(ranges, cdnFileOffset)) {
            return true
        }
        val fileOffset = cdnFileOffset * cdnChunkCheckSize
        val checkedSize = host.getDownloadedLengthFromOffsetInternal(
            host.notLoadedBytesRanges,
            fileOffset,
            cdnChunkCheckSize
        )
        val totalBytesCount = host.totalBytesCount.toLong()
        // Nothing of this chunk is on disk yet, so there is nothing to check. Returning true keeps
        // the download going.
        if (checkedSize == 0L) return true
        // A partial chunk is hashed only when it is the file's tail. Either its length equals
        // totalBytesCount - fileOffset, or the total is unknown and this is the last request.
        // Otherwise it is left for a later call.
        if (checkedSize != cdnChunkCheckSize.toLong()) {
            if (!(totalBytesCount > 0 && checkedSize == totalBytesCount - fileOffset ||
                    totalBytesCount <= 0 && last)
            ) {
                return true
            }
        }
        val hashes = checkNotNull(cdnHashes)
        // A hash for this chunk must already be stored. If it is not, checkNotNull throws
        // IllegalStateException.
        val hash = checkNotNull(hashes[fileOffset])
        var localReadStream = fileReadStream
        if (localReadStream == null) {
            cdnCheckBytes = ByteArray(cdnChunkCheckSize)
            val file = checkNotNull(host.cacheFileTemp)
            localReadStream = RandomAccessFile(file, "r")
            fileReadStream = localReadStream
        }
        localReadStream.seek(fileOffset)
        if (BuildVars.DEBUG_VERSION && checkedSize > Int.MAX_VALUE) {
            throw RuntimeException(FileLoadOperation.MALFORMED_INPUT_MESSAGE)
        }
        val checkBytes = checkNotNull(cdnCheckBytes)
        localReadStream.readFully(checkBytes, 0, checkedSize.toInt())
        // The cache file holds data re-encrypted with the host's local key. It is decrypted in the
        // buffer with the same block-index counter scheme as decryptCdnChunk before hashing. This
        // writes into host.encryptIv in place.
        if (host.encryptFile) {
            val offsetCounter = fileOffset / 16
            val encryptIv = checkNotNull(host.encryptIv)
            encryptIv[15] = (offsetCounter and 0xff).toByte()
            encryptIv[14] = ((offsetCounter shr 8) and 0xff).toByte()
            encryptIv[13] = ((offsetCounter shr 16) and 0xff).toByte()
            encryptIv[12] = ((offsetCounter shr 24) and 0xff).toByte()
            Utilities.aesCtrDecryptionByteArray(checkBytes, host.encryptKey, encryptIv, 0, checkedSize, 0)
        }
        val verifiedHash = Utilities.computeSHA256(checkBytes, 0, checkedSize)
        // On a mismatch the download is failed through host.onFail and the temporary file is
        // deleted. False tells the caller that the data was rejected.
        if (!Arrays.equals(verifiedHash, hash.hash)) {
            if (BuildVars.LOGS_ENABLED) {
                val loc = host.location
                if (loc != null) {
                    FileLog.e("invalid cdn hash " + loc + " id = " + loc.id + " local_id = " + loc.local_id + " access_hash = " + loc.access_hash + " volume_id = " + loc.volume_id + " secret = " + loc.secret)
                } else if (host.webLocation != null) {
                    FileLog.e("invalid cdn hash  " + host.webLocation + " id = " + host.fileName)
                }
            }
            host.onFail(false, 0)
            val file = checkNotNull(host.cacheFileTemp)
            file.delete()
            return false
        }
        // Dropping the hash makes hasHash false for this chunk. The chunk's one-index range is
        // passed to LoadRanges.addPart on the unchecked-range list.
        hashes.remove(fileOffset)
        LoadRanges.addPart(ranges, cdnFileOffset, cdnFileOffset + 1)
        return true
    }

    /**
     * Fetch CDN file hashes from `offset`, then resume `processRequestResult` for the first delayed
     * request that can now be processed.
     */
    internal fun requestFileOffsets(offset: Long) {
        // A request already in flight will do the merge and resume work, so a second call returns
        // at once.
        if (requestingCdnOffsets) {
            return
        }
        requestingCdnOffsets = true
        val req = TLRPC.TL_upload_getCdnFileHashes()
        req.file_token = cdnToken
        req.offset = offset
        ConnectionsManager.getInstance(host.currentAccount).sendRequest(
            req,
            { response, error ->
                if (error != null) {
                    // On error requestingCdnOffsets stays set and the download is failed.
                    host.onFail(false, 0)
                    return@sendRequest
                }
                // New hashes overwrite any existing entry with the same offset.
                if (response is Vector) {
                    requestingCdnOffsets = false
                    if (!response.objects.isEmpty()) {
                        var hashes = this.cdnHashes
                        if (hashes == null) {
                            hashes = HashMap()
                            this.cdnHashes = hashes
                        }
                        var i = 0
                        val n = response.objects.size
                        while (i < n) {
                            val hash = response.objects[i] as TLRPC.TL_fileHash
                            hashes[hash.offset] = hash
                            i++
                        }
                    }
                    // Only the first delayed block that can be processed now is resumed. With
                    // range tracking (notLoadedBytesRanges non-null) any block qualifies. In
                    // sequential mode the block must start at downloadedBytes. The loop stops
                    // after one attempt whether processRequestResult succeeds or not. On failure
                    // the block's loaded response is freed.
                    val delayedBlocks = checkNotNull(host.delayedRequestInfos)
                    var i = 0
                    while (i < delayedBlocks.size) {
                        val delayedBlock = delayedBlocks[i] as FileLoadOperation.RequestInfo
                        if (host.notLoadedBytesRanges != null || host.downloadedBytes == delayedBlock.offset) {
                            delayedBlocks.removeAt(i)
                            if (!host.processRequestResult(delayedBlock, null)) {
                                delayedBlock.freeLoadedResponse()
                                break
                            }
                            break
                        }
                        i++
                    }
                }
            },
            null,
            null,
            0,
            host.datacenterId,
            1,
            true
        )
    }

    /**
     * The hashes from the redirect are merged first, whatever happens to the key material.
     */
    internal fun onCdnRedirect(res: TLRPC.TL_upload_fileCdnRedirect, requestInfo: FileLoadOperation.RequestInfo, requestNum: Int) {
        var hashes = res.file_hashes
        if (!hashes.isEmpty()) {
            var cdnHashMap = cdnHashes
            if (cdnHashMap == null) {
                cdnHashMap = HashMap()
                cdnHashes = cdnHashMap
            }
            var a = 0
            val N = hashes.size
            while (a < N) {
                val hash = hashes[a]
                cdnHashMap[hash.offset] = hash
                a++
            }
        }
        val encryptionIv = res.encryption_iv
        if (encryptionIv != null) {
            val encryptionKey = res.encryption_key
            if (encryptionKey != null) {
                val encryptionIv2 = res.encryption_iv
                    ?: throw NullPointerException("Java: res.encryption_iv is null (NPE)")
                // CDN mode is entered only with a 16-byte IV and a 32-byte key. Any other redirect
                // falls through to the synthetic 400 error below.
                if (encryptionIv2.size == 16) {
                    val encryptionKey2 = res.encryption_key
                        ?: throw NullPointerException("Java: res.encryption_key is null (NPE)")
                    if (encryptionKey2.size == 32) {
                        isCdn = true
                        // The unchecked-range list is created once. A later redirect reuses the
                        // existing one instead of resetting it.
                        if (notCheckedCdnRanges == null) {
                            notCheckedCdnRanges = ArrayList()
                            notCheckedCdnRanges!!.add(FileLoadOperation.Range.create(0, host.maxCdnParts))
                        }
                        cdnDatacenterId = res.dc_id
                        cdnIv = res.encryption_iv
                        cdnKey = res.encryption_key
                        cdnToken = res.file_token
                        // After the state is stored, the current request is cleared and request
                        // requestNum is restarted. By then effectiveDatacenterId already returns
                        // res.dc_id.
                        host.clearOperation(requestInfo, false, false)
                        host.startDownloadRequest(requestNum)
                        return
                    }
                }
            }
        }
        // A rejected redirect runs the request's cancel callback. It then reports a "bad redirect
        // response" error with code 400 through the normal result path.
        requestInfo.whenCancelled?.run()
        val error = TLRPC.TL_error()
        error.text = "bad redirect response"
        error.code = 400
        host.processRequestResult(requestInfo, error)
    }

    internal fun onReuploadNeeded(
        res: TLRPC.TL_upload_cdnFileReuploadNeeded,
        requestInfo: FileLoadOperation.RequestInfo,
        requestNum: Int
    ) {
        // Only one reupload runs at a time. While one is pending, further reupload-needed replies
        // are dropped.
        if (reuploadingCdn) {
            return
        }
        // The operation is cleared before the request is sent. The callback later restarts
        // requestNum, or fails the download.
        host.clearOperation(requestInfo, false, false)
        reuploadingCdn = true
        val req = TLRPC.TL_upload_reuploadCdnFile()
        req.file_token = cdnToken
        req.request_token = res.request_token
        ConnectionsManager.getInstance(host.currentAccount).sendRequest(
            req,
            { response, error ->
                reuploadingCdn = false
                if (response is Vector) {
                    if (!response.objects.isEmpty()) {
                        var cdnHashMap = cdnHashes
                        if (cdnHashMap == null) {
                            cdnHashMap = HashMap()
                            cdnHashes = cdnHashMap
                        }
                        var a = 0
                        val N = response.objects.size
                        while (a < N) {
                            val hash = response.objects[a] as TLRPC.TL_fileHash
                            cdnHashMap[hash.offset] = hash
                            a++
                        }
                    }
                    host.startDownloadRequest(requestNum)
                } else if (error != null) {
                    // A token error leaves CDN mode. effectiveDatacenterId then falls back to
                    // host.datacenterId, and the request is restarted from there. Any other error
                    // fails the download.
                    if (error.text == "FILE_TOKEN_INVALID" || error.text == "REQUEST_TOKEN_INVALID") {
                        isCdn = false
                        host.clearOperation(requestInfo, false, false)
                        host.startDownloadRequest(requestNum)
                    } else {
                        host.onFail(false, 0)
                    }
                }
            },
            null,
            null,
            0,
            host.datacenterId,
            1,
            true
        )
    }

    /**
     * Closes the channel and then the stream, logging failures. Nulling the field makes the next
     * verifyCdnChunk reopen the file and reallocate cdnCheckBytes.
     */
    internal fun closeReadStream() {
        try {
            if (fileReadStream == null) return
            try {
                checkNotNull(fileReadStream).channel.close()
            } catch (e: Exception) {
                FileLog.e(e)
            }
            checkNotNull(fileReadStream).close()
            fileReadStream = null
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }
}
