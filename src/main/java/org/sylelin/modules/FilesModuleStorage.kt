/*
 * Keeps each module in its own directory under filesDir/modules. A download writes or appends to
 * the partial file, and finalizeArtifact renames it to the artifact, so a complete artifact only
 * appears once the download ends.
 */
package org.sylelin.modules

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream

/** [ModuleStorage] in the app's files: `modules/<id>/artifact.part` while downloading, then `artifact`. */
class FilesModuleStorage(context: Context) : ModuleStorage {
    /**
     * Falls back to the given context when it has no application context.
     */
    private val root = File((context.applicationContext ?: context).filesDir, "modules")

    /**
     * Creates the directory on every call, so the file helpers below always point into an existing
     * folder.
     */
    override fun moduleDir(moduleId: String): File = File(root, moduleId).apply { mkdirs() }

    private fun partial(moduleId: String) = File(moduleDir(moduleId), "artifact.part")

    private fun artifact(moduleId: String) = File(moduleDir(moduleId), "artifact")

    override fun partialLength(moduleId: String): Long = partial(moduleId).let { if (it.isFile) it.length() else 0L }

    @Throws(FileNotFoundException::class)
    override fun openPartialForWrite(moduleId: String): OutputStream = FileOutputStream(partial(moduleId), false)

    @Throws(FileNotFoundException::class)
    override fun openPartialForAppend(moduleId: String): OutputStream = FileOutputStream(partial(moduleId), true)

    override fun finalizeArtifact(moduleId: String): File {
        val target = artifact(moduleId)
        // File.renameTo may not replace an existing file, so the old artifact goes first. A failed
        // rename, e.g. with no partial file, throws.
        target.delete()
        if (!partial(moduleId).renameTo(target)) throw FileNotFoundException("artifact of $moduleId not finalized")
        return target
    }

    override fun deleteModule(moduleId: String) {
        // Builds the path directly rather than through moduleDir, so the folder isn't recreated
        // before removal.
        File(root, moduleId).deleteRecursively()
    }

    override fun artifactFile(moduleId: String): File? = artifact(moduleId).takeIf { it.isFile }
}
