/*
 * Holds the shared PhotoViewer references in volatile fields: the main viewer, a second viewer and
 * a picture-in-picture viewer. The main viewer is created on first demand, can be moved into the
 * picture-in-picture slot and back, and is dropped by identity through clear.
 */
package org.sylelin.ui.photoviewer

import org.sylelin.ui.PhotoViewer

class PhotoViewerTransaction {
    @Volatile
    private var Instance: PhotoViewer? = null

    @Volatile
    private var Instance2: PhotoViewer? = null

    @Volatile
    private var PipInstance: PhotoViewer? = null

    fun peekInstance(): PhotoViewer? {
        return this.Instance
    }

    fun peekPipInstance(): PhotoViewer? {
        return this.PipInstance
    }

    /**
     * The volatile read skips the lock once a viewer exists. The null check is repeated under the
     * lock so two threads cannot each create a viewer.
     */
    fun getInstance(): PhotoViewer {
        return this.Instance ?:
        // Double checked locking
        synchronized(PhotoViewer::class.java) {
            Instance ?: run {
                val pv = PhotoViewer()
                Instance = pv
                pv
            }
        }
    }

    fun destroyPipInstance() {
        PipInstance?.destroyPhotoViewer()
    }

    /**
     * After this the main slot is null, so the next getInstance builds a fresh viewer. This swap
     * takes no lock.
     */
    fun moveCurrentToPip() {
        PipInstance = Instance
        Instance = null

    }

    fun moveFromPip() {
        Instance = PipInstance
        PipInstance = null
    }

    /**
     * Slots are matched by reference, and a viewer held in several slots is cleared from each of
     * them.
     */
    fun clear(photoViewer: PhotoViewer?) {
        if (photoViewer === PipInstance) {
            PipInstance = null
        }
        if (photoViewer === Instance) {
            Instance = null
        }
        if (photoViewer === Instance2) {
            Instance2 = null
        }
    }
}
