package org.sylelin.lua

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import org.sylelin.lua.ui.LuaUiHost
import org.sylelin.lua.ui.UiPatchDecoder
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.FileLog
import org.sylelin.ui.LaunchActivity

/**
 * Runs the host commands the engine sends through [LuaHostBridge]. A command is a packet
 * `heli/<name>/1`, then its fields, each after a '\n':
 * - `timer-schedule` key, interval in ms: [PluginTimers.schedule];
 * - `timer-cancel` key: [PluginTimers.cancel];
 * - `timer-cancel-plugin` plugin id: [PluginTimers.cancelForPlugin];
 * - `ui-patch` surface, then the `heli_ui_ops` bytes: decoded and handed to the surface's host on the
 *   main thread;
 * - `export` task id, file name, then the file's bytes: the user picks where to save it (the picker's
 *   result comes back through [onExportPicked]) and the engine gets the outcome by
 *   [LuaNative.onHostResult].
 * Unknown or malformed commands are logged and dropped.
 */
object HostCommandExecutor {
    private const val REQUEST_EXPORT = 27754

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** The export waiting for the picker: task id and bytes. */
    @Volatile
    private var pendingExport: Pair<Long, ByteArray>? = null

    fun dispatch(packet: ByteArray) {
        val headerEnd = packet.indexOf('\n'.code.toByte()).let { if (it < 0) packet.size else it }
        val header = String(packet, 0, headerEnd, Charsets.US_ASCII)
        val name = header.removePrefix("heli/").removeSuffix("/1")
        if (name.length + 7 != header.length) return unknown(header)
        val body = if (headerEnd < packet.size) packet.copyOfRange(headerEnd + 1, packet.size) else ByteArray(0)
        when (name) {
            "timer-schedule" -> {
                val f = fields(body)
                val interval = f.getOrNull(1)?.toLongOrNull() ?: return unknown(header)
                PluginTimers.schedule(f[0], interval)
            }
            "timer-cancel" -> PluginTimers.cancel(fields(body)[0])
            "timer-cancel-plugin" -> PluginTimers.cancelForPlugin(fields(body)[0])
            "ui-patch" -> {
                val split = body.indexOf('\n'.code.toByte())
                if (split < 0) return unknown(header)
                val surface = String(body, 0, split, Charsets.UTF_8)
                val ops = UiPatchDecoder.decodeOps(body.copyOfRange(split + 1, body.size)) ?: return unknown(header)
                mainHandler.post { LuaUiHost.PluginUiPatchSink.apply(surface, ops) }
            }
            "export" -> {
                val f = body.splitAt(2) ?: return unknown(header)
                val task = String(f.first[0], Charsets.UTF_8).toLongOrNull() ?: return unknown(header)
                val name = String(f.first[1], Charsets.UTF_8)
                pendingExport = task to f.second
                mainHandler.post {
                    val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("application/octet-stream").putExtra(Intent.EXTRA_TITLE, name)
                    val fragment = LaunchActivity.lastFragment
                    if (fragment == null) onExportPicked(REQUEST_EXPORT, null)
                    else fragment.startActivityForResult(intent, REQUEST_EXPORT)
                }
            }
            else -> unknown(header)
        }
    }

    /**
     * The picker's answer to an `export` command: writes the bytes to [uri] (null: cancelled) and
     * tells the engine. False when [requestCode] is not the export's.
     */
    fun onExportPicked(requestCode: Int, uri: Uri?): Boolean {
        if (requestCode != REQUEST_EXPORT) return false
        val (task, bytes) = pendingExport ?: return true
        pendingExport = null
        Thread({
            val reply = try {
                if (uri == null) "{\"ok\":false,\"error\":\"cancelled\"}" else {
                    ApplicationLoader.applicationContext.contentResolver.openOutputStream(uri)!!.use { it.write(bytes) }
                    "{\"ok\":true}"
                }
            } catch (t: Throwable) {
                FileLog.e(t)
                "{\"ok\":false,\"error\":\"io-error\"}"
            }
            try {
                LuaNative.onHostResult(task, reply.toByteArray(Charsets.UTF_8))
            } catch (_: UnsatisfiedLinkError) {
                // нативная библиотека не загружена
            }
        }, "lua-export").start()
        return true
    }

    /** The first [n] '\n'-separated fields and the rest of the bytes; null when fields are missing. */
    private fun ByteArray.splitAt(n: Int): Pair<List<ByteArray>, ByteArray>? {
        val fields = ArrayList<ByteArray>(n)
        var start = 0
        while (fields.size < n) {
            var end = start
            while (end < size && this[end] != '\n'.code.toByte()) end++
            if (end >= size) return null
            fields.add(copyOfRange(start, end))
            start = end + 1
        }
        return fields to copyOfRange(start, size)
    }

    private fun fields(body: ByteArray): List<String> = String(body, Charsets.UTF_8).split('\n')

    private fun unknown(header: String) {
        FileLog.d("HeliLua: host command dropped: $header")
    }
}
