/*
 * Watches free space in the media cache directory and shows a free-space dialog when space is low
 * or a check is forced. Each check first records the time and triggers media auto-delete and log
 * cleanup, then measures the disk on the global queue after 2 s. The dialog is shown on the UI
 * thread. The shown flag prevents stacked dialogs and is cleared on dismiss.
 */
package org.sylelin.ui.launch

import android.os.Build
import android.os.StatFs
import kotlin.math.abs
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.AutoDeleteMediaTask
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.SharedConfig
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.Utilities
import org.sylelin.ui.Components.AlertsCreator
import org.sylelin.ui.LaunchActivity

class DiscSpaceAlert(private val host: LaunchActivity) {

    private var forcedAt: Long = 0
    private var lastAlert: Long = 0
    private var shown: Boolean = false

    /**
     * locationType above 0 forces an alert regardless of free space; 0 or below alerts only when
     * space is low.
     */
    fun check(locationType: Int) {
        lastAlert = System.currentTimeMillis()
        AutoDeleteMediaTask.run()
        SharedConfig.checkLogsToDelete()
        // On API 26 and later, a locationType of 0 stops after cleanup.
        if (Build.VERSION.SDK_INT >= 26 && locationType == 0) return
        if (shown) return
        Utilities.globalQueue.postRunnable({
            if (UserConfig.getInstance(host.componentAccount).isClientActivated) {
                try {
                    val preferences = MessagesController.getGlobalMainSettings()
                    val fileLoaderDirectory = FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE)
                    // The check proceeds when it is forced more than 4 minutes after the last
                    // forced alert, or when 72 hours have passed since the stored
                    // last_space_check; a second forced call 3 minutes later is skipped unless 72
                    // hours have also passed.
                    if (fileLoaderDirectory != null &&
                        (locationType > 0 && abs(forcedAt - System.currentTimeMillis()) > 4 * 60 * 1000L ||
                            abs(preferences.getLong("last_space_check", 0) - System.currentTimeMillis()) >= 72 * 60 * 60 * 1000L)
                    ) {
                        val statFs = StatFs(fileLoaderDirectory.absolutePath)
                        // Free bytes are available blocks times block size: 10,000 blocks of 4096
                        // bytes is 40,960,000 bytes, below the 52,428,800-byte (50 MiB) threshold.
                        val free = statFs.availableBlocksLong * statFs.blockSizeLong
                        if (locationType <= 0) {
                            // With enough space, the method returns without storing
                            // last_space_check, so the next check measures again.
                            if (free >= 50 * 1024 * 1024L) return@postRunnable
                        } else {
                            forcedAt = System.currentTimeMillis()
                        }
                        // commit writes synchronously, which is acceptable here because this runs
                        // on the background queue.
                        preferences.edit().putLong("last_space_check", System.currentTimeMillis()).commit()
                        AndroidUtilitiesBridge.runUi {
                            // shown is checked again on the UI thread because the earlier check
                            // happened before the 2 s delay.
                            if (shown) return@runUi
                            try {
                                val alertDialog =
                                    AlertsCreator.createFreeSpaceDialog(host)
                                alertDialog.setOnDismissListener { shown = false }
                                // The flag is set before show; the dismiss listener is its only
                                // reset.
                                shown = true
                                alertDialog.show()
                            } catch (e: Throwable) {
                                FileLog.e(e)
                            }
                        }
                    }
                } catch (e: Throwable) {
                    FileLog.e(e)
                }
            }
        }, 2000L)
    }

    fun isShown(): Boolean = shown

    fun forcedAt(): Long = forcedAt

    /**
     * Returns when check was last called, not when an alert was last shown.
     */
    fun lastCheckAt(): Long = lastAlert

    // Runs the given block on the UI thread.
    private object AndroidUtilitiesBridge {
        fun runUi(block: () -> Unit) {
            AndroidUtilities.runOnUIThread { block() }
        }
    }
}
