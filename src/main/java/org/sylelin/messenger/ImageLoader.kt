/*
 * A shared decoder and in-memory cache of bitmaps, plus a progress table for files being loaded.
 * loadFromFile looks in the cache under the caller's key, or under the file path, before decoding.
 * So a second request for the same key returns the same drawable without reading the disk. The
 * progress map is a ConcurrentHashMap, so setFileProgress and getFileProgress can be called from
 * any thread. createStripedBitmap decodes the inline preview bytes that FileLoader finds among
 * thumbnails.
 */
package org.sylelin.messenger

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import org.sylelin.tgnet.TLRPC
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/** Decodes images from disk for image receivers, keeps them in memory and tracks load progress. */
class ImageLoader private constructor() {

    private val memCache = LruCache<BitmapDrawable>(64)
    private val fileProgress = ConcurrentHashMap<String, Float>()

    /** The load progress (0..1) of [fileName], or null when it is not loading. */
    fun getFileProgress(fileName: String?): Float? = if (fileName == null) null else fileProgress[fileName]

    fun setFileProgress(fileName: String, progress: Float) {
        // Reaching 1 removes the entry, so a finished file reads as null, the same as one that is
        // not loading. For example, 0.5 is stored, and 1.0 clears it.
        if (progress >= 1f) fileProgress.remove(fileName) else fileProgress[fileName] = progress
    }

    /** The image of [file] from memory or decoded from disk; null when it is missing or not an image. */
    fun loadFromFile(file: File?, key: String?): BitmapDrawable? {
        if (file == null || !file.exists()) return null
        // The cache is keyed by key when given, so the same file under two different keys is
        // decoded twice.
        val cacheKey = key ?: file.absolutePath
        memCache.get(cacheKey)?.let { return it }
        // decodeFile gives null for a file it cannot read as an image, and then nothing is cached.
        val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return null
        val drawable = BitmapDrawable(ApplicationLoader.applicationContextOrNull()?.resources, bitmap)
        memCache.put(cacheKey, drawable)
        return drawable
    }

    companion object {
        private val shared by lazy { ImageLoader() }

        @JvmStatic
        fun getInstance(): ImageLoader = shared

        /** The extension of [url]'s last path part, else [defaultExt]. */
        @JvmStatic
        fun getHttpUrlExtension(url: String, defaultExt: String): String {
            // The query part is cut off first, so "a/photo.jpeg?s=1" gives "jpeg".
            val last = url.substringBefore('?').substringAfterLast('/')
            val dot = last.lastIndexOf('.')
            val ext = if (dot >= 0) last.substring(dot + 1) else ""
            // A missing extension or one longer than 4 characters falls back. For example,
            // "clip.mpeg4" and "a/file" both give defaultExt.
            return if (ext.isEmpty() || ext.length > 4) defaultExt else ext
        }

        /** The tiny inline preview ("stripped" size) among [thumbs], decoded; null when there is none or it can't be read. */
        @JvmStatic
        fun createStripedBitmap(thumbs: ArrayList<TLRPC.PhotoSize>?): BitmapDrawable? {
            val stripped = FileLoader.getStrippedPhotoSize(thumbs) ?: return null
            // A stripped size without bytes yields no bitmap.
            val bytes = stripped.bytes ?: return null
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
            return BitmapDrawable(ApplicationLoader.applicationContextOrNull()?.resources, bitmap)
        }
    }
}
