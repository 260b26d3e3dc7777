/*
 * Lists the device's storage as rows in a scrolling column and hands the path of a tapped file to
 * the parent alert's documents delegate. showDir rebuilds the whole list on each navigation and
 * records the folder in currentDir; null is the start page, which offers the storage root and the
 * system picker. A file picked in the system picker comes back through onActivityResultFragment,
 * is copied into the cache by copyToCache, and is sent the same way. LaunchActivity also calls
 * copyToCache for streams other apps share.
 */
package org.sylelin.ui.Components

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.widget.LinearLayout
import android.widget.ScrollView
import java.io.File
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.TextDetailSettingsCell

/**
 * The file page: the folders and files of the device's storage, and the system picker. A tapped
 * file goes to the chat as a document.
 */
class ChatAttachAlertDocumentLayout(alert: ChatAttachAlert, context: Context) : ChatAttachAlert.AttachAlertLayout(alert, context) {

    /** Takes the files picked on this page. */
    fun interface DocumentSelectActivityDelegate {
        /**
         * On this page notify is always true and scheduleDate is always 0.
         */
        fun didSelectFiles(files: ArrayList<String>, caption: CharSequence?, notify: Boolean, scheduleDate: Int)
    }

    @JvmField val listLayout = LinearLayout(context)
    /**
     * Null while the start page is shown.
     */
    @JvmField var currentDir: File? = null

    init {
        listLayout.orientation = LinearLayout.VERTICAL
        val scroll = ScrollView(context)
        scroll.addView(listLayout)
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Every new page opens on the start page.
        showDir(null)
    }

    /**
     * Each call appends a row to listLayout; the callback runs on every tap.
     */
    private fun row(title: CharSequence?, value: CharSequence?, onClick: () -> Unit) {
        val cell = TextDetailSettingsCell(context, parentAlert.attachResourcesProvider)
        cell.setTextAndValue(title, value, true)
        cell.setOnClickListener { onClick() }
        listLayout.addView(cell)
    }

    /** Lists [dir]; null is the start: the storage root and the system picker. */
    fun showDir(dir: File?) {
        currentDir = dir
        // Old rows are removed first, so each call shows exactly one folder.
        listLayout.removeAllViews()
        if (dir == null) {
            row(LocaleController.getString(R.string.InternalStorage), Environment.getExternalStorageDirectory().absolutePath) { showDir(Environment.getExternalStorageDirectory()) }
            row(LocaleController.getString(R.string.BrowseFiles), LocaleController.getString(R.string.BrowseFilesInfo)) { openSystemPicker() }
            return
        }
        // Going up from the storage root, into an unreadable parent, or from a folder without a
        // parent returns to the start page, because each of these cases passes null.
        row("..", dir.parentFile?.absolutePath) { showDir(dir.parentFile?.takeIf { it.canRead() && dir != Environment.getExternalStorageDirectory() }) }
        // listFiles gives null for a folder it cannot read, which becomes an empty list. Hidden
        // entries are dropped, and folders sort first (false before true), each group by lowercase
        // name, for example Docs, a.txt, B.pdf.
        val files = dir.listFiles()?.filter { !it.isHidden }?.sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase() })).orEmpty()
        for (file in files) {
            if (file.isDirectory) row(file.name, LocaleController.getString(R.string.Folder)) { showDir(file) }
            else row(file.name, AndroidUtilities.formatFileSize(file.length())) { sendFiles(arrayListOf(file.absolutePath)) }
        }
    }

    private fun sendFiles(paths: ArrayList<String>) {
        parentAlert.documentsDelegate.didSelectFiles(paths, null, true, 0)
        // The alert closes right after the paths are handed over.
        parentAlert.dismiss()
    }

    private fun openSystemPicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
        val fragment = parentAlert.baseFragment
        // The alert's fragment comes first so the result reaches it; otherwise the owner activity,
        // or the context if it is an Activity. With none of these, nothing opens.
        if (fragment != null) fragment.startActivityForResult(intent, REQUEST_PICK_FILE)
        else (parentAlert.ownerActivity ?: context as? Activity)?.startActivityForResult(intent, REQUEST_PICK_FILE)
    }

    /** The system picker's file: copied into the app's cache under its own name, then sent. */
    fun onActivityResultFragment(data: Intent?) {
        // A result without a URI sends nothing.
        val uri: Uri = data?.data ?: return
        val target = copyToCache(context, uri) ?: return
        sendFiles(arrayListOf(target.absolutePath))
    }

    override fun onShow(previous: ChatAttachAlert.AttachAlertLayout?) {
        setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
    }

    companion object {
        const val REQUEST_PICK_FILE = 21

        /** The document of a content provider at [uri], copied into the app's cache under its own name; null when it can't be read. */
        @JvmStatic
        fun copyToCache(context: Context, uri: Uri): File? = try {
            val resolver = context.contentResolver
            // The URI's last segment, cut after any slash, is the fallback name; it is "file" when
            // the URI has no segment.
            var name = uri.lastPathSegment?.substringAfterLast('/') ?: "file"
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
                if (c.moveToFirst()) c.getString(0)?.substringAfterLast('/')?.takeIf { it.isNotEmpty() && it != "." && it != ".." }?.let { name = it }
            }
            val dir = File(context.cacheDir, "sharing").also { it.mkdirs() }
            // A file of the same name already in the folder is overwritten.
            val target = File(dir, name)
            // Null when the provider gives no stream. Any exception is logged and also yields
            // null.
            resolver.openInputStream(uri)?.use { input -> target.outputStream().use { input.copyTo(it) } }?.let { target }
        } catch (e: Exception) {
            FileLog.e(e)
            null
        }
    }
}
