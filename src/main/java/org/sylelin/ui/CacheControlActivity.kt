/*
 * Measures, and can clear, six media and cache folders. createView builds a size row and a red
 * clear row, then starts a measurement. Both rows go through measure, which does the file work on
 * globalQueue and posts the total back to the main thread. The size row is kept in sizeCell so
 * that later callback can update it.
 */
package org.sylelin.ui

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import java.io.File
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.Utilities
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.TextSettingsCell

/**
 * The storage usage screen, opened from the chat list's options popup: how much the downloaded media and
 * files and the app's cache take on the device, and a row that deletes them (they download again when opened).
 */
class CacheControlActivity() : BaseFragment() {

    private var sizeCell: TextSettingsCell? = null

    override fun createView(context: Context): View {
        val root = createTitledScreen(context, LocaleController.getString(R.string.StorageUsage)) as FrameLayout
        val rows = LinearLayout(context)
        rows.orientation = LinearLayout.VERTICAL
        rows.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        root.addView(rows, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        val size = TextSettingsCell(context, resourceProvider)
        size.setText(LocaleController.getString(R.string.CacheSize), true)
        rows.addView(size)
        sizeCell = size
        val clear = TextSettingsCell(context, resourceProvider)
        clear.setText(LocaleController.getString(R.string.ClearCache), false)
        clear.setTextColor(getThemedColor(Theme.key_text_RedRegular))
        clear.setOnClickListener { measure(clear = true) }
        rows.addView(clear)
        // The size appears only after the first background pass; until then the row shows its
        // title alone.
        measure(clear = false)
        return root
    }

    /** Off the main thread: deletes the files first when [clear], then shows what the folders take. */
    private fun measure(clear: Boolean) {
        Utilities.globalQueue.postRunnable {
            val folders = MEDIA_DIRS.map { FileLoader.getDirectory(it) }
            // Only the folders' contents are deleted, not the folders themselves, so FileLoader's
            // directories stay in place; a folder that can't be listed is skipped.
            if (clear) folders.forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
            // The total counts regular files at any depth and is taken after any deletion, so
            // after a clear it shows whatever remains.
            val total = folders.sumOf { dir -> dir.walkTopDown().filter(File::isFile).sumOf(File::length) }
            AndroidUtilities.runOnUIThread {
                sizeCell?.setTextAndValue(LocaleController.getString(R.string.CacheSize), AndroidUtilities.formatFileSize(total), true)
            }
        }
    }

    private companion object {
        /** The folders of downloaded media and files, and the cache. */
        val MEDIA_DIRS = intArrayOf(FileLoader.MEDIA_DIR_IMAGE, FileLoader.MEDIA_DIR_AUDIO, FileLoader.MEDIA_DIR_VIDEO,
            FileLoader.MEDIA_DIR_DOCUMENT, FileLoader.MEDIA_DIR_FILES, FileLoader.MEDIA_DIR_CACHE)
    }
}
