package org.sylelin.lua

import android.net.Uri
import android.os.Handler
import android.os.Looper
import org.sylelin.lua.ui.LuaUiHost
import org.sylelin.lua.ui.UiPatchDecoder
import org.sylelin.messenger.FileLog

/**
 * Runs the host commands the engine sends through [LuaHostBridge]. A command is a packet
 * `heli/<name>/1`, then its fields, each after a '\n':
 * - `timer-schedule` key, interval in ms: [PluginTimers.schedule];
 * - `timer-cancel` key: [PluginTimers.cancel];
 * - `timer-cancel-plugin` plugin id: [PluginTimers.cancelForPlugin];
 * - `ui-patch` surface, then the `heli_ui_ops` bytes: decoded and handed to the surface's host on the
 *   main thread.
 * Unknown or malformed commands are logged and dropped.
 */
object HostCommandExecutor {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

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
            else -> unknown(header)
        }
    }

    /** Hands a document picker's result to a waiting export; no host command starts an export picker, so none is ours. */
    fun onExportPicked(requestCode: Int, uri: Uri?): Boolean = false

    private fun fields(body: ByteArray): List<String> = String(body, Charsets.UTF_8).split('\n')

    private fun unknown(header: String) {
        FileLog.d("HeliLua: host command dropped: $header")
    }
}
