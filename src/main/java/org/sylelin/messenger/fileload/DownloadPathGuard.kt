package org.sylelin.messenger.fileload

import java.io.File
import java.io.IOException
import java.util.Objects

import org.sylelin.messenger.FileLog

/**
 * Validates path components before they are used to build files inside a directory.
 */
object DownloadPathGuard {
    private const val EXTENSION_MAX_LENGTH = 32

    /**
     * Returns the longest prefix of a document extension, at most 32 characters, made of
     * ASCII letters, digits, '.', '_', '+' and '-'. An empty or dots-only prefix yields "".
     */
    fun sanitizeExtension(raw: String?): String {
        if (raw.isNullOrEmpty()) return ""

        val maxLength = if (raw.length > EXTENSION_MAX_LENGTH) {
            EXTENSION_MAX_LENGTH
        } else {
            raw.length
        }
        var end = 0
        // Scanning stops at the first disallowed character. Example: "tar.gz/../x" gives "tar.gz".
        while (end < maxLength && isExtensionChar(raw[end])) {
            end += 1
        }
        val extension = raw.substring(0, end)

        // Dots-only results such as "..." are rejected.
        if (extension.isEmpty()) return ""
        var index = 0
        while (index < extension.length) {
            if (extension[index] != '.') return extension
            index += 1
        }
        return ""
    }

    /** True if [raw] is safe to use as a single path component (a plain file name). */
    fun isSafeSegment(raw: String?): Boolean {
        if (raw.isNullOrEmpty()) return false
        // "." and ".." would name the directory itself or its parent.
        if (raw == ".") return false
        if (raw == "..") return false
        var i = 0
        while (i < raw.length) {
            val c = raw[i]
            // NUL and both separators are rejected, so the segment cannot split into several
            // components.
            if (c == '\u0000' || c == '/' || c == '\\') return false
            i += 1
        }
        return true
    }

    /**
     * Resolves [segment] to a file inside [directory], or returns null if the segment is not a
     * single safe path component or its canonical path lies outside the directory. If a
     * canonical path cannot be computed, the file is returned unchecked.
     */
    fun resolveInside(directory: File?, segment: String?): File? {
        if (directory == null || !isSafeSegment(segment)) {
            return null
        }
        // Non-null here, since isSafeSegment rejected null.
        val file = File(directory, Objects.requireNonNull(segment))
        val base: String
        try {
            base = directory.canonicalPath
        } catch (e: IOException) {
            FileLog.e(e)
            return file
        }

        val resolved: String
        try {
            resolved = file.canonicalPath
        } catch (e: IOException) {
            FileLog.e(e)
            return file
        }

        // The separator is appended so a sibling such as "/data/dl2" is not taken as inside
        // "/data/dl".
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        // canonicalPath resolves symbolic links, so a segment linking outside the directory is
        // rejected.
        if (!resolved.startsWith(prefix)) {
            return null
        }
        return file
    }

    private fun isExtensionChar(value: Char): Boolean {
        return value in 'a'..'z' ||
            value in 'A'..'Z' ||
            value in '0'..'9' ||
            value == '.' ||
            value == '_' ||
            value == '+' ||
            value == '-'
    }
}
