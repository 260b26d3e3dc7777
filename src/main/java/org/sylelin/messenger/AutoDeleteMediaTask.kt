/*
 * Reads the keep_media setting on the caller's thread, turns it into a cut-off time, and posts one
 * job to the global queue that deletes older files in five media directories.
 */
package org.sylelin.messenger

import java.io.File

/** Deletes cached media older than the "keep media" setting (days; 0 keeps all) on the global queue. */
object AutoDeleteMediaTask {
    @JvmStatic
    fun run() {
        val days = MessagesController.getGlobalMainSettings().getInt("keep_media", 0)
        if (days <= 0) return
        // days is widened to Long before multiplying: 30 days is 2,592,000,000 ms, beyond Int
        // range.
        val limit = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000
        Utilities.globalQueue.postRunnable {
            for (type in intArrayOf(FileLoader.MEDIA_DIR_CACHE, FileLoader.MEDIA_DIR_IMAGE, FileLoader.MEDIA_DIR_VIDEO,
                FileLoader.MEDIA_DIR_AUDIO, FileLoader.MEDIA_DIR_DOCUMENT)) {
                deleteOld(FileLoader.getDirectory(type), limit)
            }
        }
    }

    private fun deleteOld(dir: File, limit: Long) {
        // Only direct files are checked and subfolders are left alone; an unlistable directory
        // yields null and is skipped.
        dir.listFiles()?.forEach { if (it.isFile && it.lastModified() < limit) it.delete() }
    }
}
