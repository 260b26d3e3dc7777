package org.sylelin.packages.ui

import org.sylelin.packages.PackageReport

/**
 * Install-sheet policy: which sections to show in which order,
 * whether the install button may enable, and which publisher line to print.
 */
object PackageInstallSteps {
    fun steps(r: PackageReport): List<InstallStep> {
        // Any status other than OK shows the failure section alone, before the gate or badge is
        // looked at.
        if (r.status != PackageReport.Status.OK) return listOf(InstallStep.Failure)
        // A failed gate blocks the install: only the warning (if any) and the gate failure show.
        if (r.gate != null && r.gate != "ok") {
            val out = ArrayList<InstallStep>()
            if (r.badge == "unofficial" || r.badge == "dev") out.add(InstallStep.UnofficialWarning)
            out.add(InstallStep.GateFailure)
            return out
        }
        val out = ArrayList<InstallStep>()
        if (r.badge == "unofficial" || r.badge == "dev") out.add(InstallStep.UnofficialWarning)
        val tofu = r.tofu
        when {
            // Only the prefix is compared, so a mismatch or rotation note may carry more text
            // after it; mismatch wins if both could apply.
            tofu != null && tofu.startsWith("mismatch") -> out.add(InstallStep.TofuMismatch)
            tofu != null && tofu.startsWith("rotated") -> out.add(InstallStep.TofuRotated)
        }
        out.add(InstallStep.KindSlot)
        out.add(InstallStep.Confirm)
        return out
    }

    /** The button enables only when nothing blocks the install. */
    fun canInstall(r: PackageReport): Boolean {
        val tofu = r.tofu
        return r.status == PackageReport.Status.OK &&
            (r.gate == null || r.gate == "ok") &&
            (tofu == null || !tofu.startsWith("mismatch"))
    }

    /** Publisher line: name when known, else the first 16 characters of the fingerprint. */
    fun publisherLine(name: String?, fingerprint: String?, locSuffix: String?): String {
        // An empty name counts as unknown and falls through to the fingerprint.
        if (!name.isNullOrEmpty()) return name
        val fp = fingerprint?.take(16).orEmpty()
        // With no fingerprint and no suffix this returns an empty string; with a suffix only it
        // returns " · suffix".
        return if (locSuffix.isNullOrEmpty()) fp else "$fp · $locSuffix"
    }
}
