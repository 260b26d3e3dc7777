/*
 * Supplies the install-time slot for plugin packages by reading permission declarations from the
 * staged package's manifest.toml with a small line-based parser. An unreadable manifest yields no
 * slot, while an empty permission list still yields one. Entries come out in the order in which
 * each name first got a valid level.
 */
package org.sylelin.lua

import android.content.Context
import org.sylelin.packages.PackageLog
import org.sylelin.packages.ui.KindSlot
import org.sylelin.packages.ui.PackageKindUi
import org.sylelin.packages.ui.StagedPackage
import java.io.File

/**
 * Вид `plugin`: слот показывает разрешения, объявленные в manifest.toml пакета,
 * чтобы пользователь их подтвердил.
 */
object PluginKindUi : PackageKindUi {
    override val kind: String = "plugin"

    override fun slot(
        context: Context, sp: StagedPackage,
    ): KindSlot? {
        val entries = readPermissions(sp.dir) ?: return null
        return PluginPermissionSlot(context, sp, entries)
    }

    /** Читает разрешения из manifest.toml пакета; null, если файл не прочитан. */
    internal fun readPermissions(dir: File): List<PermissionEntry>? {
        val text = try {
            File(dir, "manifest.toml").readText()
        } catch (e: Throwable) {
            PackageLog.append(dir.name, "readPermissions: нет manifest.toml: ${e.message}")
            return null
        }
        return parsePermissions(text)
    }

    /** Разбирает секции `[permissions]` и `[permissions.<имя>]` манифеста. */
    internal fun parsePermissions(text: String): List<PermissionEntry> {
        // A LinkedHashMap keeps first-insertion order, so a later duplicate changes the level but
        // not the position; only names stored here reach the result.
        val required = LinkedHashMap<String, String>() // name -> level
        val optionalNames = HashMap<String, String>() // name -> reason
        var section = ""
        var optionalName: String? = null
        for (rawLine in text.lines()) {
            val line = stripComment(rawLine).trim()
            if (line.isEmpty()) continue
            if (line.startsWith("[")) {
                // A header without a closing bracket is skipped, and the current section stays in
                // force.
                if (!line.endsWith("]")) continue
                val header = line.substring(1, line.length - 1).trim()
                when {
                    header == "permissions" -> {
                        section = "permissions"
                        optionalName = null
                    }

                    header.startsWith("permissions.") -> {
                        section = "permissions-sub"
                        // For example, [permissions."net"] gives net; [permissions.] gives an
                        // empty name, so optionalName is null and that section's keys are skipped
                        // at the continue below.
                        val captured = unquote(header.substring("permissions.".length))
                        optionalName = captured.ifEmpty { null }
                    }

                    else -> {
                        // Any other table stops permission parsing until the next permissions
                        // header.
                        section = ""
                        optionalName = null
                    }
                }
                continue
            }
            // The split is at the first '=', so the value may contain '=' but the key may not; net
            // = "optional" gives key net and value optional.
            val eq = line.indexOf('=')
            if (eq < 0) continue
            val key = unquote(line.substring(0, eq).trim())
            val value = unquote(line.substring(eq + 1).trim())
            when (section) {
                "permissions" -> {
                    // Top-level form is name = "required" or "optional"; any other value is
                    // ignored.
                    if ((value == "required" || value == "optional") && key.isNotEmpty()) {
                        required[key] = value
                    }
                }

                "permissions-sub" -> {
                    val name = optionalName ?: continue
                    when (key) {
                        "level" -> if (value == "required" || value == "optional") {
                            required[name] = value
                        }

                        "reason" -> optionalNames[name] = value
                    }
                }

                else -> {}
            }
        }
        // A reason for a name that never got a valid level is dropped, and a name without a reason
        // gets an empty string.
        return required.map { (name, level) ->
            PermissionEntry(name, level == "required", optionalNames[name].orEmpty())
        }
    }

    private fun stripComment(s: String): String {
        var inQ = false
        for (i in s.indices) {
            val c = s[i]
            // Every double quote toggles the flag, so in a = "x#y" # note only the text from the
            // second '#' is cut.
            if (c == '"') inQ = !inQ
            if (c == '#' && !inQ) return s.substring(0, i)
        }
        return s
    }

    private fun unquote(s: String): String =
        if (s.length >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            // Escapes are undone only when the whole string is wrapped in quotes; for example
            // "a\"b" becomes a"b.
            s.substring(1, s.length - 1).replace("\\\"", "\"").replace("\\\\", "\\")
        } else {
            s
        }

    data class PermissionEntry(val name: String, val required: Boolean, val reason: String)
}
