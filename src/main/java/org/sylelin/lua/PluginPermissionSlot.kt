/*
 * Builds the install-confirmation view for a staged plugin: a vertical list with one text row per
 * permission entry, or a single info row when there are none. Optional rows start unchecked and
 * flip a per-name flag on each tap. onConfirm grants the required names plus the optional names
 * that are checked at that moment.
 */
package org.sylelin.lua

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.packages.PackageLog
import org.sylelin.packages.ui.KindSlot
import org.sylelin.packages.ui.StagedPackage

/**
 * Слот подтверждения разрешений плагина: обязательные показаны строкой,
 * необязательные переключаются нажатием.
 */
class PluginPermissionSlot(
    context: Context,
    private val staged: StagedPackage,
    private val entries: List<PluginKindUi.PermissionEntry>,
) : KindSlot {

    private val box = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
    }

    // нажатие на вариативное разрешение переключает его прямо в строке — без
    // чекбоксов: строка-с-меткой и кликабельна целиком
    private val optionalState = HashMap<String, Boolean>()

    override val view: View = box

    init {
        for (entry in entries) {
            if (entry.required) {
                box.addView(
                    TextView(box.context).apply {
                        text = permissionLine(entry.name, entry.reason, required = true)
                    })
            } else {
                // Seeding false means an optional name is granted only after an odd number of
                // taps.
                optionalState[entry.name] = false
                val line = TextView(box.context).apply {
                    text = permissionLine(entry.name, entry.reason, required = false)
                    isClickable = true
                    isFocusable = true
                    setOnClickListener {
                        val now = !(optionalState[entry.name] ?: false)
                        optionalState[entry.name] = now
                        // The row text is rebuilt on each tap so that the check mark follows the
                        // flag.
                        text = permissionLine(entry.name, entry.reason, required = false, checked = now)
                    }
                }
                box.addView(line)
            }
        }
        if (entries.isEmpty()) {
            box.addView(TextView(box.context).apply {
                text = LocaleController.getString(R.string.HeliPackageEmptyInfo)
            })
        }
    }

    private fun permissionLine(
        name: String, reason: String, required: Boolean,
        checked: Boolean = false,
    ): String {
        // The check-mark suffix belongs only to the else branch, so required rows never show it;
        // an optional row gains " ✓" after one tap and loses it after the next.
        val level = if (required) LocaleController.getString(R.string.HeliPluginRequiredHeader)
        else LocaleController.getString(R.string.HeliPluginOptionalHeader) +
                if (checked) " ✓" else ""
        // With a reason the line reads name — level: reason; without one, the colon part is left
        // out.
        return if (reason.isEmpty()) "$name — $level" else "$name — $level: $reason"
    }

    /** Передаёт ядру обязательные и отмеченные пользователем разрешения. */
    override fun onConfirm(): Boolean {
        val granted = entries
            .filter { it.required || optionalState[it.name] ?: false }
            .map { it.name }
        try {
            // The returned bytes are ignored, so a null result from a missing native library still
            // counts as success.
            LuaNative.setGrants(staged.id, granted)
            PackageLog.append(
                staged.id, "гранты установки: ${if (granted.isEmpty()) "—" else granted.joinToString(",")}",
            )
            return true
        } catch (e: IllegalStateException) {
            // This rethrow covers the debug-build main-thread check inside LuaNative.setGrants,
            // which throws IllegalStateException.
            throw e
        } catch (e: UnsatisfiedLinkError) {
            PackageLog.append(
                staged.id, "гранты установки: моста нет — только память процесса",
            )
            // A missing bridge still lets confirmation succeed; only the log records it.
            return true
        } catch (e: Throwable) {
            PackageLog.append(staged.id, "гранты установки: ${e.message}")
            // Any other failure returns false after logging the exception message.
            return false
        }
    }
}
