/*
 * Declares the file port for modules: a directory per module, a partial download that can be
 * opened fresh or for append, and finalizing it into an artifact file.
 */
package org.sylelin.modules

import java.io.File
import java.io.FileNotFoundException
import java.io.OutputStream

interface ModuleStorage {
    fun moduleDir(moduleId: String): File

    fun partialLength(moduleId: String): Long

    @Throws(FileNotFoundException::class)
    fun openPartialForWrite(moduleId: String): OutputStream

    @Throws(FileNotFoundException::class)
    fun openPartialForAppend(moduleId: String): OutputStream

    fun finalizeArtifact(moduleId: String): File

    fun deleteModule(moduleId: String)

    /** Файл артефакта; null, если его нет. */
    fun artifactFile(moduleId: String): File?
}
