/*
 * Keeps developer-mode packages as subfolders of a private root directory and reloads them on
 * demand. reloadAllNow lists the valid subfolder ids and passes each one to reloadOne. reloadOne
 * reads manifest.toml once and pulls kind, id and version from the [package] table and required
 * permission names from the permissions tables, using a small line-based reader. It then runs the
 * store stages, hands grants to the Lua bridge and queries interest. Outcomes are written to
 * PackageLog rather than thrown, except an IllegalStateException from granting. The on/off flag
 * lives in the helipackages shared preferences, and toggling it re-syncs the broadcast receiver
 * that triggers reloads.
 */
package org.sylelin.packages

import android.content.Context
import org.sylelin.lua.LuaNative
import java.io.File

/**
 * Dev-режим пакетов: файлы пакета лежат в `filesDir/heli-dev/<id>/`,
 * broadcast [DevReloadReceiver] запускает [reloadAllNow] в фоне: manifest.toml
 * читается ТУТ (чистый Kotlin, без JNI), из него берётся список
 * `required`-разрешений, прогоняются stage-dev→install→activate, выдаются
 * гранты и объявляется интерес. Недоступные этапы пропускаются с записью
 * причины в лог.
 */
object DevPackages {

    /** Dev-режим выключен по умолчанию. */
    private const val PREF_DEV_MODE = "dev_mode"

    /**
     * Reads the flag from the same private preferences file that setDevMode writes; an unset flag
     * reads as false.
     */
    fun isDevMode(context: Context): Boolean =
        context.getSharedPreferences("helipackages", Context.MODE_PRIVATE)
            .getBoolean(PREF_DEV_MODE, false)

    /** Тумблер dev-режима с синком [DevReloadReceiver] (вкл — подписка). */
    fun setDevMode(context: Context, enabled: Boolean) {
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // the isDevMode check inside syncRegistration right below already sees the new value.
        context.getSharedPreferences("helipackages", Context.MODE_PRIVATE)
            .edit().putBoolean(PREF_DEV_MODE, enabled).apply()
        DevReloadReceiver.syncRegistration(context)
    }

    /** `filesDir/heli-dev/` — корень dev-режима (создаётся при обращении). */
    fun devRoot(context: Context): File = File(context.filesDir, "heli-dev").also { dir ->
        runCatching { dir.mkdirs() }
    }

    /**
     * Dev-папка пакета `id`; null, если id не проходит [isValidDevId].
     */
    fun devDir(context: Context, id: String): File? {
        // Validation comes first so an id like ../x never reaches File and cannot point outside
        // the dev root.
        if (!isValidDevId(id)) return null
        return File(devRoot(context), id)
    }

    /**
     * Id пакета = имя его подпапки. Несёт путь → строгий charset (буквы/цифры,
     * `_ - .`, хотя бы одна буква или цифра), иначе traversal вроде `../..`.
     */
    fun isValidDevId(id: String): Boolean {
        // Length is capped at 64 characters. Examples: ".." fails the letter-or-digit check, "a/b"
        // fails the charset check because of the slash, and "my.pkg-1" passes. isLetterOrDigit
        // also accepts non-Latin letters and digits.
        if (id.isEmpty() || id.length > 64) return false
        if (!id.any { it.isLetterOrDigit() }) return false
        return id.all { it.isLetterOrDigit() || it == '_' || it == '-' || it == '.' }
    }

    /**
     * Перезагрузка dev-пакетов (всех или только `onlyId`) в вызывающем потоке.
     * @return id пакетов, которые удалось загрузить.
     */
    internal fun reloadAllNow(context: Context, onlyId: String?): List<String> {
        // Диагностика: сырое содержимое корня dev-режима в лог.
        val root = devRoot(context)
        // The listing is wrapped so the log line is still written when listing fails: a null
        // listing logs <null>, and an exception logs EX: with its message.
        val diag = runCatching {
            val kids = root.listFiles()
            kids?.joinToString(";") { "${it.name}:dir=${it.isDirectory}" } ?: "<null>"
        }.getOrElse { "EX:${it.message}" }
        PackageLog.append(
            "packages",
            "reloadAll: root=${root.absolutePath} exists=${root.exists()} " +
                "onlyId=${onlyId ?: "<все>"} raw=$diag",
        )
        // With onlyId set, the filter keeps at most one id, and only if a valid folder of that
        // name exists; otherwise nothing is reloaded and an empty list is returned.
        val all = listDevIds(context)
        val targets = if (onlyId == null) all else all.filter { it == onlyId }
        PackageLog.append("packages", "reloadAll: найдено [${targets.joinToString(",")}]")
        val loaded = ArrayList<String>(targets.size)
        for (id in targets) {
            // devDir cannot return null here because listDevIds already kept only valid names. A
            // package counts as loaded once reloadOne returns true, even if some store stages
            // failed.
            if (reloadOne(id, devDir(context, id))) loaded.add(id)
        }
        return loaded
    }

    /**
     * Returns false only when the folder or manifest.toml is missing. After the manifest is read,
     * later stages only log and the result is true, unless granting throws an
     * IllegalStateException, which propagates.
     */
    private fun reloadOne(id: String, dir: File?): Boolean {
        if (dir == null) {
            PackageLog.append(id, "dev-перезагрузка запрошена: нет папки")
            return false
        }
        PackageLog.append(id, "dev-перезагрузка запрошена")

        // A missing or unreadable manifest.toml is logged and the package is skipped; the text is
        // kept so both parsers work from one read.
        val manifestText = runCatching { File(dir, "manifest.toml").readText() }
            .getOrElse { PackageLog.append(id, "нет manifest.toml — пропуск"); return false }

        val manifest = parseDevManifest(manifestText)
        // `[package] id` в manifest'е, если задан, должен совпадать с именем
        // папки — иное только логируем. Дальнейший прогон идёт по папке.
        if (manifest.id != null && manifest.id != id) {
            // The folder name stays authoritative: a differing manifest id is only logged, and the
            // folder id is used in the store arguments and grants.
            PackageLog.append(id, "id папки != manifest id (${manifest.id}) — гружу как $id")
        }
        // Missing fields fall back to ?, which is passed as-is into the install and activate
        // arguments.
        val version = manifest.version ?: "?"
        val kind = manifest.kind ?: "?"
        PackageLog.append(id, "dev-манифест: kind=$kind version=$version badge=dev")

        // `required`-разрешения из уже прочитанного manifest'а.
        val required = requiredGrantsOfText(manifestText)
        PackageLog.append(
            id,
            "разрешения required: ${if (required.isEmpty()) "—" else required.joinToString(",")}",
        )

        // stage-dev → store install → activate; без stage-dev остальные этапы
        // не вызываются, каждый этап сам отчитывается в лог.
        if (storeStep(id, "stage-dev", dir.absolutePath)) {
            // The results of install and activate are not checked, so activate runs even after a
            // failed install. For kind lib, id foo and version 1.0, install gets "lib foo" and
            // activate gets "lib foo 1.0".
            storeStep(id, "install", "$kind $id")
            storeStep(id, "activate", "$kind $id $version")
        } else {
            PackageLog.append(id, "stage-dev недоступен — install/activate отложены до среза Task 22")
        }

        // Выдать required-разрешения через LuaNative.setGrants.
        grantDevPermissions(id, required)

        // Интерес: LuaNative.interest(); null — рантайм ещё не запущен.
        try {
            // A null return is logged as a runtime not yet started, and an UnsatisfiedLinkError as
            // a missing bridge. Any other error logs its message; the reload still returns true.
            val interest = LuaNative.interest()
            if (interest == null) {
                PackageLog.append(id, "интерес: рантайм недоступен (ленивый старт)")
            } else {
                PackageLog.append(id, "интерес объявлен: ${interest.size} байт")
            }
        } catch (e: UnsatisfiedLinkError) {
            PackageLog.append(id, "интерес: моста LuaNative нет (ленивый старт)")
        } catch (e: Throwable) {
            PackageLog.append(id, "интерес: ${e.message}")
        }

        PackageLog.append(id, "dev-старт: $id $version")
        return true
    }

    /**
     * Выдать запрошенные `required`-разрешения рантайму —
     * `LuaNative.setGrants(id, required)` → `{"ok":true}`. Пустой список тоже
     * передаётся. Ошибка моста только логируется: пакет остаётся без грантов;
     * IllegalStateException пробрасывается дальше.
     *
     * @return true, если рантайм принял выдачу; false — отказ/нет моста.
     */
    fun grantDevPermissions(id: String, required: List<String>): Boolean {
        return try {
            // A null report is treated like a missing bridge: it is logged and false is returned.
            val report = LuaNative.setGrants(id, required)
            if (report == null) {
                PackageLog.append(id, "гранты: моста LuaNative нет — только память процесса")
                false
            } else {
                // Decodes the reply as UTF-8 and accepts it only if, after leading whitespace, it
                // begins with exactly {"ok":true}. A reply with inner spaces, such as {"ok":
                // true}, counts as a refusal, and so does a decoding error.
                val ok = runCatching { String(report, Charsets.UTF_8).trimStart().startsWith("{\"ok\":true}") }
                    .getOrDefault(false)
                if (ok) {
                    PackageLog.append(id, "гранты выданы: ${if (required.isEmpty()) "—" else required.joinToString(",")}")
                } else {
                    PackageLog.append(id, "гранты: отказ рантайма")
                }
                ok
            }
        } catch (e: IllegalStateException) {
            // IllegalStateException is rethrown before the catch-all below can swallow it, so it
            // reaches reloadOne and reloadAllNow uncaught.
            throw e
        } catch (e: UnsatisfiedLinkError) {
            PackageLog.append(id, "гранты: моста LuaNative нет — только память процесса")
            false
        } catch (e: Throwable) {
            PackageLog.append(id, "гранты: ${e.message}")
            false
        }
    }

    /**
     * Прочитать `required`-разрешения из manifest.toml папки пакета (чистый
     * Kotlin, без JNI). Читает обе формы: `[permissions] <имя> = required` и
     * `[permissions.<имя>] level = required`, не парся TOML в целом.
     */
    fun requiredGrantsOf(dir: File): List<String> {
        // A missing or unreadable manifest gives an empty list, not an error.
        val text = runCatching { File(dir, "manifest.toml").readText() }.getOrElse { return emptyList() }
        return requiredGrantsOfText(text)
    }

    /** `required`-разрешения из текста manifest.toml (без побочных эффектов). */
    internal fun requiredGrantsOfText(text: String): List<String> {
        // LinkedHashSet drops duplicate names while keeping them in first-seen order.
        val out = LinkedHashSet<String>()
        // section tracks which table the current line belongs to; any other header resets it to
        // empty, so keys under that header are ignored.
        var section = ""          // "" | "permissions" | "permissions-sub"
        var subName: String? = null
        for (raw in text.lines()) {
            val line = stripTomlComment(raw).trim()
            if (line.isEmpty()) continue
            if (line.startsWith("[")) {
                // A header line without a closing bracket is skipped and leaves the current
                // section unchanged.
                if (!line.endsWith("]")) continue
                val head = line.substring(1, line.length - 1).trim()
                if (head == "permissions") {
                    section = "permissions"; subName = null
                } else if (head.startsWith("permissions.")) {
                    section = "permissions-sub"
                    // For [permissions."camera"] the suffix is unquoted to camera; an empty suffix
                    // leaves subName null, so that table adds nothing.
                    subName = unquoteToml(head.substring("permissions.".length))
                        .ifEmpty { null }
                } else {
                    section = ""
                }
                continue
            }
            // Splits at the first =, so a value may itself contain =; lines without = are ignored.
            val eq = line.indexOf('=')
            if (eq < 0) continue
            val key = unquoteToml(line.substring(0, eq).trim())
            val value = unquoteToml(line.substring(eq + 1).trim())
            // The value must equal required after unquoting, so both required and "required" match
            // but Required does not.
            if (value != "required") continue
            when {
                // Example: under [permissions], camera = "required" adds camera; under
                // [permissions.net], level = required adds net, and other keys in that table are
                // ignored.
                section == "permissions" && key.isNotEmpty() -> out += key
                section == "permissions-sub" && key == "level" && subName != null -> out += subName!!
            }
        }
        return out.toList()
    }

    /** Срез того, что нам нужно от dev-manifest'а (не полный TOML). */
    data class DevManifest(val kind: String?, val id: String?, val version: String?)

    /** Минимальный парсер: читает `kind`/`id`/`version` из `[package]` manifest.toml. */
    internal fun parseDevManifest(text: String): DevManifest {
        /**
         * Only lines between an exact [package] header and the next header are read. Any other
         * header, including [package.x], stops reading, a repeated key keeps its last value, and
         * absent keys stay null.
         */
        var inPackage = false
        var kind: String? = null
        var id: String? = null
        var version: String? = null
        for (raw in text.lines()) {
            val line = stripTomlComment(raw).trim()
            if (line.isEmpty()) continue
            if (line.startsWith("[")) {
                // Only surrounding whitespace is trimmed, so a header written as [ package ] with
                // inner spaces is not recognised.
                inPackage = line == "[package]"
                continue
            }
            if (!inPackage) continue
            val eq = line.indexOf('=')
            if (eq < 0) continue
            val key = unquoteToml(line.substring(0, eq).trim())
            val value = unquoteToml(line.substring(eq + 1).trim())
            when (key) {
                "kind" -> kind = value
                "id" -> id = value
                "version" -> version = value
            }
        }
        return DevManifest(kind, id, version)
    }

    /** Отрезать `#`-комментарий вне строки в кавычках. */
    private fun stripTomlComment(s: String): String {
        // Each double quote flips the in-string state, so the # inside "a#b" is kept, while the
        // first # outside quotes cuts off the rest of the line.
        var inString = false
        for (i in s.indices) {
            val c = s[i]
            if (c == '"') inString = !inString
            else if (c == '#' && !inString) return s.substring(0, i)
        }
        return s
    }

    /** Снять кавычки и простые escape'ы (`\"`, `\\`). */
    private fun unquoteToml(raw: String): String = if (raw.length >= 2 && raw.startsWith("\"") && raw.endsWith("\"")) {
        // Only a value wrapped in double quotes at both ends is unescaped: \" becomes a quote and
        // \\ a single backslash. Single-quoted or bare values come back unchanged.
        raw.substring(1, raw.length - 1).replace("\\\"", "\"").replace("\\\\", "\\")
    } else raw

    /** Id dev-пакетов: подпапки корня с валидным именем, по алфавиту. */
    fun listDevIds(context: Context): List<String> {
        val root = devRoot(context)
        // listFiles returns null when the root is missing or cannot be listed, and that yields an
        // empty list.
        val entries = root.listFiles()
        if (entries == null) {
            return emptyList()
        }
        // Plain files and invalid names are dropped; sorting by name fixes the reload order.
        return entries
            .filter { it.isDirectory && isValidDevId(it.name) }
            .map { it.name }
            .sorted()
    }

    /**
     * Этап установки через [PackageNative.store], с честным отчётом. Возвращает
     * true только при OK; любой сбой (мост/исключение/ошибка op) пишется
     * в PackageLog и не пробрасывается.
     */
    private fun storeStep(id: String, op: String, arg: String): Boolean {
        // Three paths return false: an exception from the store call, a null result meaning no
        // bridge, and a reply that is not an OK report.
        val bytes = runCatching { PackageNative.store(op, arg) }.getOrElse { e ->
            PackageLog.append(id, "$op: ${e.message}")
            return false
        } ?: run {
            PackageLog.append(id, "$op: мост хранилища недоступен")
            return false
        }
        // An unparseable reply becomes null and is logged as not a report; otherwise the report's
        // error and optional detail are logged.
        val report = runCatching { PackageReport.parse(bytes) }.getOrNull()
        if (report?.status == PackageReport.Status.OK) {
            PackageLog.append(id, "$op: ok")
            return true
        }
        val tail = report?.error ?: "не отчёт"
        val detail = report?.errorDetail?.let { ": $it" }.orEmpty()
        PackageLog.append(id, "$op: $tail$detail")
        return false
    }
}
