/*
 * A lazily made, process-wide viewer that holds at most one dialog. isVisible reports whether that
 * dialog is showing, and closePhoto dismisses it and drops it.
 */
package org.sylelin.ui

import android.app.Dialog

/** The viewer of self-destructing photos and videos; it covers the app while such a message is open. */
class SecretMediaViewer private constructor() {

    private var dialog: Dialog? = null

    fun isVisible(): Boolean = dialog?.isShowing == true

    /** Closes the viewer ([byDelete]: the media timed out). */
    fun closePhoto(animated: Boolean, byDelete: Boolean) {
        // A failing dismiss is caught, and the dialog is dropped in either case. The animated and
        // byDelete flags do not change what happens here.
        dialog?.let { runCatching { it.dismiss() } }
        dialog = null
    }

    companion object {
        @Volatile
        private var instance: SecretMediaViewer? = null

        @JvmStatic
        fun hasInstance(): Boolean = instance != null

        @JvmStatic
        fun getInstance(): SecretMediaViewer = instance ?: synchronized(this) {
            instance ?: SecretMediaViewer().also { instance = it }
        }
    }
}
