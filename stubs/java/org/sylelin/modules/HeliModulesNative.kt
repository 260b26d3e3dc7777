// Stand-in for the app's native module assembler (no source of it is served): reports the host ABI
// version and turns a downloaded module artifact into the split APKs to install, in plain Kotlin.
package org.sylelin.modules

import java.io.File
import java.util.zip.ZipFile

/** The module assembler: host ABI version and split assembly. */
object HeliModulesNative {
    /** Version of the host interface modules are built against. */
    fun hostAbiVersion(): Long = 1L

    /**
     * Unpacks [artifact] into [outDir]: each `*.apk` entry of an archive becomes the split of that name;
     * an artifact without such entries is itself the split [moduleId]. Empty when nothing usable is there.
     */
    fun assemble(moduleId: String, artifact: File, outDir: File): List<SplitApk> {
        outDir.mkdirs()
        val splits = ArrayList<SplitApk>()
        try {
            ZipFile(artifact).use { zip ->
                for (entry in zip.entries()) {
                    val name = entry.name
                    if (entry.isDirectory || !name.endsWith(".apk") || name.contains('/')) continue
                    val out = File(outDir, name)
                    zip.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
                    splits += SplitApk(name.removeSuffix(".apk"), out)
                }
            }
        } catch (_: java.io.IOException) {
            return emptyList()
        }
        if (splits.isEmpty()) {
            val out = File(outDir, "$moduleId.apk")
            artifact.copyTo(out, overwrite = true)
            splits += SplitApk(moduleId, out)
        }
        return splits
    }
}
