package org.sylelin.packages

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import java.io.File
import java.io.FileOutputStream
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.packages.ui.PackageNavigation
import org.sylelin.ui.ActionBar.BaseFragment

/**
 * Entry points for package files from app code: open a package file in the
 * install screen, and the system file-picker import flow.
 */
object PackageFiles {

    private const val REQUEST_IMPORT = 27753

    /** True for the two package extensions. */
    fun isPackageName(name: String): Boolean {
        val n = name.lowercase()
        return n.endsWith(".heliplugin") || n.endsWith(".helitheme")
    }

    /** True for the package MIME type. */
    fun isPackageMime(mime: String?): Boolean =
        mime == "application/vnd.sylelin.package"

    /** Resolve the host activity and start the install screen for [file]. */
    fun open(fragment: BaseFragment, file: File) {
        val context = fragment.parentActivityProperty() ?: return
        open(context, file)
    }

    fun open(context: Context, file: File) {
        try {
            // The install screen is a fragment of the launch activity.
            PackageNavigation.openInstallerForFile(context, file.absolutePath)
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }

    /**
     * Launch the system file picker for package import. Returns false if
     * no picker could be launched.
     */
    fun pickImport(fragment: BaseFragment): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "*/*"
                putExtra(
                    Intent.EXTRA_MIME_TYPES,
                    arrayOf(
                        "application/vnd.sylelin.package",
                        "application/zip",
                        "application/octet-stream"
                    )
                )
            }
            fragment.startActivityForResult(intent, REQUEST_IMPORT)
            true
        } catch (e: Exception) {
            FileLog.e(e)
            false
        }
    }

    /**
     * Handles the picker result. Returns true when the request was ours and
     * was consumed; copies the picked document into the package import cache
     * and hands the local path to the install screen.
     */
    fun onImportPicked(fragment: BaseFragment, requestCode: Int, uri: Uri?): Boolean {
        if (requestCode != REQUEST_IMPORT) return false
        if (uri == null) return true // user cancelled the picker
        val context = fragment.parentActivityProperty() ?: return true
        val path = copyToCache(context, uri) ?: return true
        if (!isPackageName(File(path).name)) {
            // Wrong file type: don't hand the trust engine an arbitrary file.
            try { File(path).delete() } catch (ignore: Throwable) {}
            Toast.makeText(
                context,
                LocaleController.getString(R.string.HeliPackageParseErrorInfo),
                Toast.LENGTH_SHORT
            ).show()
            return true
        }
        PackageNavigation.openInstallerForFile(context, path)
        return true
    }

    /** Copy a picked content:// document into cacheDir/heli-import/, returning its path. */
    private fun copyToCache(context: Context, uri: Uri): String? {
        return try {
            val resolver = context.contentResolver ?: return null
            val name = try {
                resolver.query(uri, null, null, null, null)?.use { cursor ->
                    val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
                }
            } catch (ignore: Throwable) {
                null
            }
            // Never use provider names verbatim for the path.
            val safeName = (name?.takeIf { it.isNotEmpty() } ?: "import.heliplugin")
                .replace('/', '_')
                .replace('\\', '_')
                .takeLast(80)
            val dir = File(context.cacheDir, "heli-import")
            dir.mkdirs()
            val out = File(dir, safeName)
            resolver.openInputStream(uri)?.use { input ->
                FileOutputStream(out).use { output -> input.copyTo(output) }
            } ?: return null
            out.absolutePath
        } catch (e: Exception) {
            FileLog.e(e)
            null
        }
    }
}
