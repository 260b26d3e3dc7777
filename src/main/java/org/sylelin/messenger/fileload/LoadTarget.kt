/*
 * Turns a photo, document, secure file or web file into the download identity of a
 * FileLoadOperation, then into the cache file names for that identity. Each apply method writes
 * the location, datacenter ids, size, type code, extension and any key or iv into the shared host;
 * only the fields a branch touches are written. fileNames later reads those host fields back,
 * including ext, key, encryptFile and notLoadedBytesRanges, so an apply method and the host's
 * encryption settings must be in place before names are built. prepareEncryptKey separately loads
 * or creates the 48 bytes of key and iv used when the host encrypts its cache file.
 */
package org.sylelin.messenger.fileload

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.FileLoadOperation
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.ImageLoader
import org.sylelin.messenger.ImageLocation
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.SecureDocument
import org.sylelin.messenger.SharedConfig
import org.sylelin.messenger.Utilities
import org.sylelin.messenger.WebFile
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_stories
import org.sylelin.ui.LaunchActivity

/**
 * Fills a [FileLoadOperation]'s load identity from a photo, document, secure file or web file:
 * the remote location and datacenters, the expected size/type/extension metadata and the
 * encryption material. Also maps all of that to the local cache file names, checked by
 * [DownloadPathGuard].
 */
internal class LoadTarget {

    /**
     * The operation whose fields every method here reads and writes; this class keeps no state of
     * its own.
     */
    private val host: FileLoadOperation

    constructor(host: FileLoadOperation) {
        this.host = host
    }

    /**
     * Picks the location type by the first case that matches, in this order: encrypted, peer
     * photo, sticker set thumb, thumb size (photo if photoId is nonzero, else document), else a
     * plain file location. Throws if imageLocation.location is null, or if the location is
     * encrypted and its iv is null. The size comes from originalSize, not from the location.
     */
    internal fun applyImageLocation(
        imageLocation: ImageLocation, parentObject: Object?, targetFileExt: String?, originalSize: Long,
    ) {
        host.parentObject = parentObject
        host.isStory = parentObject is TL_stories.TL_storyItem
        host.fileMetadata = FileLoader.getFileMetadataFromParent(host.currentAccount, parentObject)
        // imageType 2 also enables out-of-order saving in the photo thumb branch below.
        host.stream = imageLocation.imageType == 2
        val photoSize = requireNotNull(imageLocation.location)
        if (imageLocation.isEncrypted) {
            val encryptedFileLocation = TLRPC.TL_inputEncryptedFileLocation()
            encryptedFileLocation.id = photoSize.volume_id
            encryptedFileLocation.volume_id = photoSize.volume_id
            encryptedFileLocation.local_id = photoSize.local_id
            encryptedFileLocation.access_hash = imageLocation.access_hash
            host.location = encryptedFileLocation
            // Copies exactly the first 32 bytes into a new array, so an iv shorter than 32 bytes
            // throws and a longer one is cut; the host does not hold the caller's array.
            val iv = ByteArray(32)
            val imageLocationIV = requireNotNull(imageLocation.iv)
            System.arraycopy(imageLocationIV, 0, iv, 0, 32)
            host.iv = iv
            host.key = imageLocation.key
        }
        else if (imageLocation.photoPeer != null) {
            val inputPeerPhotoFileLocation = TLRPC.TL_inputPeerPhotoFileLocation()
            inputPeerPhotoFileLocation.id = photoSize.volume_id
            inputPeerPhotoFileLocation.volume_id = photoSize.volume_id
            inputPeerPhotoFileLocation.local_id = photoSize.local_id
            inputPeerPhotoFileLocation.photo_id = imageLocation.photoId
            // big is true only for photoPeerType 0; any other value sets it false.
            inputPeerPhotoFileLocation.big = imageLocation.photoPeerType == 0
            inputPeerPhotoFileLocation.peer = imageLocation.photoPeer
            host.location = inputPeerPhotoFileLocation
        }
        else if (imageLocation.stickerSet != null) {
            val inputStickerSetThumb = TLRPC.TL_inputStickerSetThumb()
            inputStickerSetThumb.id = photoSize.volume_id
            inputStickerSetThumb.volume_id = photoSize.volume_id
            inputStickerSetThumb.local_id = photoSize.local_id
            inputStickerSetThumb.thumb_version = imageLocation.thumbVersion
            inputStickerSetThumb.stickerset = imageLocation.stickerSet
            host.location = inputStickerSetThumb
        }
        else if (imageLocation.thumbSize != null) {
            // A photoId of 0 sends the thumb request through a document location instead, and
            // documentId is then also stored on the host.
            if (imageLocation.photoId != 0L) {
                val fileLocation = TLRPC.TL_inputPhotoFileLocation()
                fileLocation.id = imageLocation.photoId
                fileLocation.volume_id = photoSize.volume_id
                fileLocation.local_id = photoSize.local_id
                fileLocation.access_hash = imageLocation.access_hash
                fileLocation.file_reference = imageLocation.file_reference
                fileLocation.thumb_size = imageLocation.thumbSize
                if (imageLocation.imageType == 2) {
                    host.allowDisordererFileSave = true
                }
                host.location = fileLocation
            }
            else {
                val fileLocation = TLRPC.TL_inputDocumentFileLocation()
                fileLocation.id = imageLocation.documentId
                host.documentId = imageLocation.documentId
                fileLocation.volume_id = photoSize.volume_id
                fileLocation.local_id = photoSize.local_id
                fileLocation.access_hash = imageLocation.access_hash
                fileLocation.file_reference = imageLocation.file_reference
                fileLocation.thumb_size = imageLocation.thumbSize
                host.location = fileLocation
            }
            // A missing file_reference is replaced by an empty array, so either thumb location
            // always carries a byte array.
            if (host.location != null && host.location?.file_reference == null) {
                host.location?.file_reference = ByteArray(0)
            }
        }
        else {
            val fileLocation = TLRPC.TL_inputFileLocation()
            fileLocation.volume_id = photoSize.volume_id
            fileLocation.local_id = photoSize.local_id
            // This plain location takes access_hash in its secret field.
            fileLocation.secret = imageLocation.access_hash
            fileLocation.file_reference = imageLocation.file_reference
            if (fileLocation.file_reference == null) {
                fileLocation.file_reference = ByteArray(0)
            }
            host.allowDisordererFileSave = true
            host.location = fileLocation
        }
        // image types 1 and 3 arrive gzipped
        host.ungzip = imageLocation.imageType == 3 || imageLocation.imageType == 1
        host.initialDatacenterId = imageLocation.dc_id
        host.datacenterId = imageLocation.dc_id
        // Every branch above gets the photo type code and the datacenter from the image location.
        host.currentType = 16777216 // photo
        host.totalBytesCount = originalSize
        // Falls back to "jpg" when no target extension is given; fileNames appends the sanitized
        // value to the final name.
        host.ext = DownloadPathGuard.sanitizeExtension(targetFileExt ?: "jpg")
    }

    /**
     * Throws if secureFile is null. Sets datacenterId but not initialDatacenterId, so the latter
     * keeps the host's previous value, and sets no key or iv.
     */
    internal fun applySecureDocument(secureDocument: SecureDocument) {
        val secureFile = requireNotNull(secureDocument.secureFile)
        val fileLocation = TLRPC.TL_inputSecureFileLocation()
        fileLocation.id = secureFile.id
        fileLocation.access_hash = secureFile.access_hash
        host.location = fileLocation
        host.datacenterId = secureFile.dc_id
        host.totalBytesCount = secureFile.size
        host.allowDisordererFileSave = true
        host.currentType = 67108864 // file
        host.ext = DownloadPathGuard.sanitizeExtension(".jpg")
    }

    /**
     * The account is stored first because the datacenter comes from that account's
     * MessagesController, not from the file. Throws if mime_type or url is null.
     */
    internal fun applyWebFile(currentAccount: Int, webFile: WebFile) {
        host.currentAccount = currentAccount
        host.webFile = webFile
        host.webLocation = webFile.location
        host.totalBytesCount = webFile.size
        val datacenterId = MessagesController.getInstance(currentAccount).webFileDatacenterId
        host.initialDatacenterId = datacenterId
        host.datacenterId = datacenterId
        val type = requireNotNull(webFile.mime_type)
        // The mime part serves only as the fallback argument to getHttpUrlExtension. The type code
        // below matches "image/" and "video/" by prefix, but audio only for exactly "audio/ogg",
        // so "audio/mpeg" gets the file code.
        var defaultExt = FileLoader.getMimeTypePart(type)
        // photo, audio, video, file
        host.currentType =
            if (type.startsWith("image/")) 16777216
            else if (type == "audio/ogg") 50331648
            else if (type.startsWith("video/")) 33554432
            else 67108864
        host.allowDisordererFileSave = true
        host.ext = DownloadPathGuard.sanitizeExtension(ImageLoader.getHttpUrlExtension(requireNotNull(webFile.url), defaultExt))
    }

    /**
     * Only TL_documentEncrypted and TL_document set a location, datacenters, key or preloading.
     * Any other Document subclass still gets ungzip, size, extension and type code.
     */
    internal fun applyDocument(document: TLRPC.Document, parentObject: Object?) {
        host.parentObject = parentObject
        host.isStory = parentObject is TL_stories.TL_storyItem
        host.fileMetadata = FileLoader.getFileMetadataFromParent(host.currentAccount, parentObject)
        if (document is TLRPC.TL_documentEncrypted) {
            val fileLocation = TLRPC.TL_inputEncryptedFileLocation()
            fileLocation.id = document.id
            fileLocation.access_hash = document.access_hash
            host.location = fileLocation
            host.initialDatacenterId = document.dc_id
            host.datacenterId = document.dc_id
            // Same fixed 32-byte copy as in applyImageLocation; an iv shorter than 32 bytes
            // throws.
            val iv = ByteArray(32)
            val documentIV = requireNotNull(document.iv)
            System.arraycopy(documentIV, 0, iv, 0, 32)
            host.iv = iv
            host.key = document.key
        }
        else if (document is TLRPC.TL_document) {
            val fileLocation = TLRPC.TL_inputDocumentFileLocation()
            fileLocation.id = document.id
            host.documentId = document.id
            fileLocation.access_hash = document.access_hash
            fileLocation.file_reference = document.file_reference
            // The empty thumb_size names no thumbnail size, unlike the thumb branches in
            // applyImageLocation.
            fileLocation.thumb_size = ""
            if (fileLocation.file_reference == null) {
                fileLocation.file_reference = ByteArray(0)
            }
            host.location = fileLocation
            host.initialDatacenterId = document.dc_id
            host.datacenterId = document.dc_id
            host.allowDisordererFileSave = true
            // Only the first video attribute counts: it turns preloading on, copies its prefix
            // size, and the loop stops.
            for (i in document.attributes.indices) {
                val attribute = document.attributes[i]
                if (attribute is TLRPC.TL_documentAttributeVideo) {
                    host.supportsPreloading = true
                    host.preloadPrefixSize = attribute.preload_prefix_size
                    break
                }
            }
        }

        val mime = document.mime_type
        // Only the sticker and wallpaper-pattern mime types are gunzipped; any other mime, null
        // included, sets ungzip false.
        host.ungzip = "application/x-tgsticker" == mime || "application/x-tgwallpattern" == mime

        host.totalBytesCount = document.size
        // With a key, the size is rounded up to a multiple of 16 and the added amount is kept in
        // bytesCountPadding. For example, 1000 % 16 = 8 gives padding 8 and a total of 1008, while
        // 1024 is left unchanged.
        if (host.key != null) {
            if (host.totalBytesCount % 16 != 0L) {
                host.bytesCountPadding = 16 - host.totalBytesCount % 16
                host.totalBytesCount += host.bytesCountPadding
            }
        }

        // The extension runs from the last dot inclusive: "clip.final.mp4" gives ".mp4", and a
        // name without a dot, or no name, gives "".
        val documentName = FileLoader.getDocumentFileName(document)
        var idx = documentName?.lastIndexOf('.') ?: -1
        var ext = if (documentName == null || idx == -1) {
            ""
        }
        else {
            documentName.substring(idx)
        }
        host.ext = DownloadPathGuard.sanitizeExtension(ext)

        // audio, video, file
        host.currentType =
            if ("audio/ogg" == mime) 50331648
            else if (FileLoader.isVideoMimeType(mime)) 33554432
            else 67108864

        // An extension of length 0 or 1, such as "" or ".", is replaced by the mime-derived one; a
        // null ext is left as it is.
        if (host.ext != null && host.ext!!.length <= 1) {
            host.ext = FileLoader.getExtensionByMimeType(mime)
        }
    }

    // Local cache file names for the current web or file location; a failed result when no name
    // can be derived or a name is rejected by DownloadPathGuard.
    internal fun fileNames(): FileNames {
        var names: FileNames
        // Web files come first. Their names derive from the MD5 of the URL, so one URL always maps
        // to the same cache names, and no parts or preload name is produced.
        if (host.webLocation != null) {
            val md5 = Utilities.MD5(requireNotNull(requireNotNull(host.webFile).url))
            val tempName: String
            val finalName: String
            if (host.encryptFile) {
                tempName = "$md5.temp.enc"
                finalName = "$md5.${host.ext}.enc"
            }
            else {
                tempName = "$md5.temp"
                finalName = "$md5.${host.ext}"
            }
            // An iv file name exists only when a key is set, with .enc added when the cache file
            // is encrypted.
            var keyName: String? = null
            if (host.key != null) {
                if (host.encryptFile) {
                    keyName = "${md5}_64.iv.enc"
                }
                else {
                    keyName = "${md5}_64.iv"
                }
            }
            names = FileNames(finalName, tempName, null, null, keyName, false)
        }
        else if (requireNotNull(host.location).volume_id != 0L && host.location!!.local_id != 0) {
            // Volume-based names need a datacenter that is neither 0 nor Int.MIN_VALUE and a
            // volume id other than Int.MIN_VALUE; otherwise the result is an empty failed set. For
            // example, volume 12345 and local 67 give base "12345_67", with a dot inserted before
            // the extension.
            if (host.datacenterId != Integer.MIN_VALUE && host.location!!.volume_id != Integer.MIN_VALUE.toLong() && host.datacenterId != 0) {
                names = locationNames("${host.location!!.volume_id}_${host.location!!.local_id}", true)
            }
            else {
                names = FileNames("", "", null, null, null, true)
            }
        }
        else if (host.datacenterId != 0 && host.location!!.id != 0L) {
            // Falls back to datacenter and id, with no dot added. For example, dc 2, id 987 and
            // ext ".mp4" give "2_987.mp4".
            names = locationNames("${host.datacenterId}_${host.location!!.id}", false)
        }
        else {
            names = FileNames("", "", null, null, null, true)
        }
        return verified(names)
    }

    /**
     * A failed set passes through unchanged. Otherwise every non-null name must pass
     * isSafeSegment, and a single rejection replaces the whole set with an empty failed one rather
     * than dropping just that name.
     */
    private fun verified(names: FileNames): FileNames {
        if (names.fail) {
            return names
        }

        if (!DownloadPathGuard.isSafeSegment(names.finalName)
            || !DownloadPathGuard.isSafeSegment(names.tempName)
            || (names.partsName != null && !DownloadPathGuard.isSafeSegment(names.partsName))
            || (names.preloadName != null && !DownloadPathGuard.isSafeSegment(names.preloadName))
            || (names.ivName != null && !DownloadPathGuard.isSafeSegment(names.ivName))
        ) {
            return FileNames("", "", null, null, null, true)
        }

        return names
    }

    private fun locationNames(locationFileName: String, addExtension: Boolean): FileNames {
        val tempName: String
        val finalName: String
        val ivName: String?
        val parts: String?
        val preload: String?
        val exHash = if (addExtension) ".${host.ext}" else host.ext
        // exHash carries a leading dot only when addExtension is set. Encrypted names end in .enc,
        // and the iv name exists only when a key is set.
        if (host.encryptFile) {
            tempName = "$locationFileName.temp.enc"
            finalName = "$locationFileName$exHash.enc"
            ivName = if (host.key != null) "${locationFileName}_64.iv.enc" else null
        }
        else {
            tempName = "$locationFileName.temp"
            finalName = "$locationFileName$exHash"
            ivName = if (host.key != null) "${locationFileName}_64.iv" else null
        }
        // Parts and preload names exist only for unencrypted files. The parts name also needs
        // notLoadedBytesRanges to be set at call time, so calling earlier yields no parts name.
        parts = if (!host.encryptFile && host.notLoadedBytesRanges != null) "${locationFileName}_64.pt" else null
        preload = if (!host.encryptFile) "${locationFileName}_64.preload" else null
        return FileNames(finalName, tempName, parts, preload, ivName, false)
    }

    /**
     * Keeps key and iv in "<fileName>.key" inside the internal cache directory, resolved through
     * DownloadPathGuard. Returns true only when new material was written. Any exception, including
     * a rejected name, is logged and gives false, possibly after encryptKey and encryptIv were
     * already replaced. path is used only for the storage check on a read-only error.
     */
    internal fun prepareEncryptKey(fileName: String, path: File): Boolean {
        var keyName = "$fileName.key"
        var isJustCreated = false
        try {
            val keyFile = DownloadPathGuard.resolveInside(FileLoader.getInternalCacheDir(), keyName)
                ?: throw IOException("key file name rejected by DownloadPathGuard")
            // Opening in "rws" mode creates a missing file before its length is read, so a new key
            // file reports length 0.
            val randomAccessFile = RandomAccessFile(keyFile, "rws")
            val len = keyFile.length()
            host.encryptKey = ByteArray(32)
            host.encryptIv = ByteArray(16)
            // A valid file is a positive multiple of 48 bytes (32 key + 16 iv). For example, 48 or
            // 96 bytes reuses the first 48, while 0 or 50 bytes regenerates both, writing from
            // offset 0.
            if (len <= 0 || len % 48 != 0L) {
                Utilities.random.nextBytes(host.encryptKey)
                Utilities.random.nextBytes(host.encryptIv)
                randomAccessFile.write(host.encryptKey)
                randomAccessFile.write(host.encryptIv)
                isJustCreated = true
            }
            else {
                randomAccessFile.read(host.encryptKey, 0, 32)
                randomAccessFile.read(host.encryptIv, 0, 16)
            }
            try {
                // A failure closing the channel is logged on its own, so the file itself is still
                // closed.
                randomAccessFile.channel.close()
            } catch (e: Exception) {
                FileLog.e(e)
            }
            randomAccessFile.close()
        }
        catch (e: Exception) {
            val error = e

            // Out-of-space errors trigger a free-disk-space check and read-only file system errors
            // a check of the storage holding path. Both log with the two-argument call, other
            // errors with the plain one.
            if (AndroidUtilities.isENOSPC(error)) {
                LaunchActivity.checkFreeDiscSpaceStatic(1)
                FileLog.e(error, false)
            }
            else if (AndroidUtilities.isEROFS(error)) {
                SharedConfig.checkSdCard(path)
                FileLog.e(error, false)
            }
            else {
                FileLog.e(error)
            }
        }
        return isJustCreated
    }

}
