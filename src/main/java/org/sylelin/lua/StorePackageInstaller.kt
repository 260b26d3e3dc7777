package org.sylelin.lua

import android.content.Context
import java.io.File
import org.sylelin.packages.PackageLog
import org.sylelin.packages.ui.PackageInstallActivity
import org.sylelin.packages.ui.PackageInstallerPort
import org.sylelin.packages.ui.StagedPackage

/**
 * Порт установки пакета в Lua-рантайм поверх JNI-фасада [LuaNative].
 *
 * ПОСЛЕДОВАТЕЛЬНОСТЬ:
 *  1. читаем байты пакета из staged-файла (PackageInstallActivity.stagedFileOf(sp));
 *  2. LuaNative.installGated(id, bytes) — строго на не-main потоке;
 *  3. ответ рантайма должен начинаться с `{"ok":true}`, иначе отказ;
 *  4. LuaNative.interest() — пишем размер интереса в лог;
 *  5. на успехе — PackageLog «установка: … ok» → true; на отказе — лог причины → false.
 *
 * Отсутствие нативной либы (UnsatisfiedLinkError) на шаге установки = явный return false
 * + PackageLog «install: моста LuaNative нет — установка отложена».
 */
object StorePackageInstaller : PackageInstallerPort {

    /**
     * Устанавливает staged-пакет в рантайм. Возвращает true на успех; false на отказ
     * (нет байт / нет моста / отказ рантайма / ошибка).
     */
    override fun install(context: Context, sp: StagedPackage): Boolean {
        // The staged-file read and the native install both block, so this guard must stay first.
        LuaNative.checkNotMainThread("StorePackageInstaller.install")
        val id = sp.id

        // Шаг 1: байты пакета из staged-файла. null → нет байт → явный отказ.
        val bytes = readStagedPayload(context, sp)
        if (bytes == null) {
            PackageLog.append(id, "install: нет байтов пакета (файл недоступен)")
            return false
        }

        // Шаги 2-3: gate-install + проверка ответа рантайма.
        val installed = try {
            val ok = LuaNative.installGated(id, bytes)
            if (ok == null) {
                PackageLog.append(id, "install: моста LuaNative нет — установка отложена")
                // This returns from install itself, not just from the try expression. A null reply
                // is treated the same as a missing native bridge.
                return false
            }
            // Успех только при ответе {"ok":true}; иной ответ = явный провал.
            manageOk(ok, id)
        } catch (e: UnsatisfiedLinkError) {
            PackageLog.append(id, "install: моста LuaNative нет — установка отложена")
            return false
        } catch (e: Throwable) {
            PackageLog.append(id, "install: ${e.message}")
            return false
        }
        // A runtime rejection has already been logged inside manageOk, so no second log line is
        // written here.
        if (!installed) return false

        // Шаг 4: интерес после установки. Отсутствие моста здесь не считается отказом.
        try {
            val interest = LuaNative.interest()
            PackageLog.append(id, "установка: интерес ${interest?.size ?: "—"} байт")
        } catch (e: UnsatisfiedLinkError) {
            // A missing bridge at this step still counts as success. Any other failure here
            // returns false, even though the runtime has already accepted the package.
            PackageLog.append(id, "установка: моста нет (ленивый старт)")
        } catch (e: Throwable) {
            PackageLog.append(id, "установка: ${e.message}")
            return false
        }
        PackageLog.append(id, "установка: ${sp.version} ok")
        return true
    }

    /** Истина успеха install по ответу рантайма: ожидаем `{"ok":true}`. Любой иной
     *  ответ = явный отказ, пишется в лог (первые 200 символов). */
    internal fun manageOk(raw: ByteArray, id: String): Boolean {
        val text = try { String(raw, Charsets.UTF_8) } catch (_: Throwable) { return false }
        // Only leading whitespace is tolerated. The prefix includes the closing brace, so
        // `{"ok":true,"x":1}` or `{"ok": true}` counts as a refusal.
        return text.trimStart().startsWith("""{"ok":true}""").also { ok ->
            if (!ok) PackageLog.append(id, "install: отказ рантайма: ${text.take(200)}")
        }
    }

    /** Байты staged-файла пакета; null, если файла нет или он не читается. */
    internal fun readStagedPayload(context: Context, sp: StagedPackage): ByteArray? {
        return try {
            val path = PackageInstallActivity.stagedFileOf(sp)
            if (path.isNullOrEmpty()) {
                null
            } else {
                // A missing path, a directory, or an unreadable file all give null. Step 1 turns
                // that into a refusal.
                File(path).takeIf { it.isFile }?.readBytes()
            }
        } catch (_: Throwable) {
            null
        }
    }
}
