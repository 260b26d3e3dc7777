/*
 * Describes an image source in one of three shapes, each built by a factory: a photo size of a
 * photo, a whole document or one of its thumbnails, or a web file. Each factory copies the ids,
 * access hash, file reference and size from its source and leaves the other fields at their
 * defaults. getKey turns whichever source is set into the name FileLoader stores it under, so
 * loads and caches agree on one key.
 */
package org.sylelin.messenger

import org.sylelin.tgnet.TLRPC

/** Where an image comes from: a photo size of a photo or document, or a web file. */
class ImageLocation {
    @JvmField var dc_id = 0
    @JvmField var file_reference: ByteArray? = null
    @JvmField var key: ByteArray? = null
    @JvmField var iv: ByteArray? = null
    @JvmField var access_hash = 0L
    @JvmField var location: TLRPC.FileLocation? = null
    @JvmField var photoSize: TLRPC.PhotoSize? = null
    @JvmField var photo: TLRPC.Photo? = null
    @JvmField var document: TLRPC.Document? = null
    @JvmField var webFile: WebFile? = null
    @JvmField var photoId = 0L
    @JvmField var documentId = 0L
    @JvmField var thumbSize: String? = null
    @JvmField var photoPeer: TLRPC.InputPeer? = null
    @JvmField var photoPeerType = 0
    @JvmField var stickerSet: TLRPC.InputStickerSet? = null
    @JvmField var thumbVersion = 0
    /** 2 for a streamed video. */
    @JvmField var imageType = 0
    /**
     * The size copied from the photo size, document or web file; the image loadFile passes it to
     * FileLoadOperation.
     */
    @JvmField var currentSize = 0L

    /**
     * Only getForDocument(document) copies a key, so only whole-document locations can count as
     * encrypted.
     */
    val isEncrypted: Boolean get() = key != null

    /** The cache key: the file name the loader keeps this image under. */
    fun getKey(): String? = when {
        // The photo size is checked first, so a document thumbnail is keyed by the thumbnail's
        // name, such as "5_9.jpg", not by the document's. A photo location whose size is stripped
        // has no document or web file here, so it gets null.
        photoSize != null && photoSize !is TLRPC.TL_photoStrippedSize -> FileLoader.getAttachFileName(photoSize)
        document != null -> FileLoader.getAttachFileName(document)
        // A web file is keyed by the MD5 of its URL; a null URL gives null.
        webFile != null -> webFile!!.url?.let { Utilities.MD5(it) }
        else -> null
    }

    companion object {
        /** [photoSize] of [photo]; null when either is missing. */
        @JvmStatic
        fun getForPhoto(photoSize: TLRPC.PhotoSize?, photo: TLRPC.Photo?): ImageLocation? {
            if (photoSize == null || photo == null) return null
            return ImageLocation().also {
                it.photoSize = photoSize
                it.photo = photo
                it.location = photoSize.location
                it.dc_id = photo.dc_id
                it.photoId = photo.id
                it.access_hash = photo.access_hash
                it.file_reference = photo.file_reference
                it.thumbSize = photoSize.type
                // The photo size's Int size is widened to Long.
                it.currentSize = photoSize.size.toLong()
            }
        }

        /** The whole [document]. */
        @JvmStatic
        fun getForDocument(document: TLRPC.Document?): ImageLocation? {
            document ?: return null
            return ImageLocation().also {
                it.document = document
                it.dc_id = document.dc_id
                it.documentId = document.id
                it.access_hash = document.access_hash
                it.file_reference = document.file_reference
                // Only the whole-document factory copies key and iv.
                it.key = document.key
                it.iv = document.iv
                it.currentSize = document.size
            }
        }

        /** The thumbnail [photoSize] of [document]. */
        @JvmStatic
        fun getForDocument(photoSize: TLRPC.PhotoSize?, document: TLRPC.Document?): ImageLocation? {
            if (photoSize == null || document == null) return null
            return ImageLocation().also {
                it.photoSize = photoSize
                it.document = document
                it.location = photoSize.location
                it.dc_id = document.dc_id
                it.documentId = document.id
                it.access_hash = document.access_hash
                it.file_reference = document.file_reference
                it.thumbSize = photoSize.type
                it.currentSize = photoSize.size.toLong()
            }
        }

        @JvmStatic
        fun getForWebFile(webFile: WebFile?): ImageLocation? {
            webFile ?: return null
            // Only the web file and its size are set; the ids and the access hash stay 0.
            return ImageLocation().also { it.webFile = webFile; it.currentSize = webFile.size.toLong() }
        }
    }
}
