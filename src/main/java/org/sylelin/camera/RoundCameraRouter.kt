package org.sylelin.camera

import org.sylelin.messenger.FileLoader
import java.io.File

/**
 * Holds the round camera listener and the directory captured notes are written to.
 */
object RoundCameraRouter {

    @Volatile
    var listener: RoundCameraListener? = null

    /** Returns the directory the caller should read captured notes from. */
    fun outputDir(): File? {
        // getDirectory may return null, in which case null is passed on to the caller.
        val dir = FileLoader.getDirectory(3)
        // make sure the directory exists before handing it out
        dir?.mkdirs()
        return dir
    }

}
