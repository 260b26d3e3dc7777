/*
 * Shows the report of a package file and lets the user install it. createView either renders a
 * report that is already known, or shows a loading card while a daemon thread reads and parses the
 * file, then posts the result back to the UI thread. fillBody builds the body from top to bottom
 * and stops at the first warning that is not yet confirmed or at a blocking gate. Each
 * confirmation sets a flag and calls refreshBodyFor, which clears the container and rebuilds it.
 * The Install button runs runInstall on another worker thread, and every install attempt records
 * the source path in a companion map that stagedFileOf reads.
 */
package org.sylelin.packages.ui

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import org.sylelin.lua.StorePackageInstaller
import org.sylelin.lua.settings.PluginSettingsStore
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.packages.DevPackages
import org.sylelin.packages.PackageNative
import org.sylelin.packages.PackageReport
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme

/**
 * The package install/preview screen.
 *
 * It runs [PackageNative.openReport] on a background thread (never the UI thread),
 * parses the [PackageReport], determines the ordered UI steps via
 * [PackageInstallSteps.steps], and renders: the header; the unofficial
 * warning; the kind section via [PackageKinds]; the TOFU mismatch card; and one
 * bottom Install button that installs via the configured installer.
 *
 * Most calls are wrapped in try/catch(Throwable) so a native/IO fault never crashes
 * the host; the worker thread posts back to the UI thread.
 */
class PackageInstallActivity(private val filePath: String?) : BaseFragment() {

    companion object {
        /**
         * Builds the same fragment as calling the constructor directly.
         */
        fun forFile(path: String?): PackageInstallActivity = PackageInstallActivity(path)

        /**
         * Original file paths of installed packages, keyed by [stagedKey]; read back
         * through [stagedFileOf].
         */
        private val stagedFilePaths = ConcurrentHashMap<String, String>()

        /** Stable key for a staged package. */
        internal fun stagedKey(sp: StagedPackage): String =
            "${sp.kind}/${sp.id}/${sp.version}"

        /** The original file path for a staged package, if this screen recorded it. */
        fun stagedFileOf(sp: StagedPackage): String? = try {
            // The key joins kind, id and version, so kind "plugin", id "a" and version "1.0" give
            // "plugin/a/1.0". A later install with the same key overwrites the path, and a key
            // that was never recorded returns null.
            stagedFilePaths[stagedKey(sp)]
        } catch (_: Throwable) { null }
    }

    /** The install surface; defaults to the store installer. */
    private var installer: PackageInstallerPort? = StorePackageInstaller

    /** Report to render without opening the file. */
    private var presetReport: PackageReport? = null

    /**
     * Written on the UI thread, either from the worker's callback or from the preset, and read by
     * runInstall on the install worker thread.
     */
    private var report: PackageReport? = null
    /**
     * This flag and the next belong to the fragment instance, so they survive refreshBodyFor
     * rebuilds. Once set, they stay set for as long as this screen lives.
     */
    private var confirmedUnofficial: Boolean = false
    private var confirmedTofuMismatch: Boolean = false
    /**
     * Set by fillBody and cleared by refreshBodyFor before each rebuild. runInstall asks it to
     * confirm before installing.
     */
    private var kindSlot: KindSlot? = null

    override fun createView(context: Context): View {
        actionBar?.setBackButtonImage(org.sylelin.messenger.R.drawable.ic_ab_back)

        // Every card goes into this single vertical LinearLayout inside the ScrollView.
        val scroll = ScrollView(context)
        val lp = LinearLayout(context)
        lp.orientation = LinearLayout.VERTICAL
        lp.setPadding(dp(16), dp(12), dp(16), dp(24))
        scroll.addView(lp)

        // A report that is already loaded wins over the preset, so recreating the view reuses the
        // parsed result instead of reading the file again.
        val preset = report ?: presetReport
        if (preset != null) {
            report = preset
            fillBody(context, lp, preset)
            return scroll
        }

        // Loading state, then background parse.
        lp.addView(infoCard(context, str(org.sylelin.messenger.R.string.Loading)))
        // The path is copied into a local so the worker thread has its own reference.
        val pathSnapshot = filePath
        Thread({
            val parsed = loadReport(pathSnapshot)
            AndroidUtilities.runOnUIThread {
                // A null result keeps any existing report. The rebuild then falls back to
                // presetReport or, with neither, shows the failure card.
                if (parsed != null) report = parsed
                // The report is still stored, but no views are touched once the fragment has
                // finished.
                if (isFinished) return@runOnUIThread
                refreshBody(context, scroll, lp)
            }
        }, "heli-install").apply { isDaemon = true }.start()
        return scroll
    }

    /** Build the ordered body for the resolved report. */
    private fun fillBody(ctx: Context, container: LinearLayout, report: PackageReport?) {
        actionBar?.setTitle(reportTitle(report))
        // A missing report or any status other than OK ends the body after the failure card, with
        // no header and no Install button.
        if (report == null || report.status != PackageReport.Status.OK) {
            container.addView(failureCard(ctx, report))
            return
        }

        container.addView(headerCard(ctx, report))

        val steps = PackageInstallSteps.steps(report)

        // The checks run in a fixed order: unofficial warning, gate, TOFU mismatch, rotation
        // notice, kind slot, then the button. Each unconfirmed warning returns early, so later
        // parts appear only after the user confirms and the body is rebuilt.
        if (InstallStep.UnofficialWarning in steps && !confirmedUnofficial) {
            container.addView(unofficialCard(ctx, report) {
                confirmedUnofficial = true
                refreshBodyFor(container)
            })
            return
        }

        // A gate or failure step ends the body and offers no confirmation, so the Install button
        // is never shown in this case.
        val hasGate = InstallStep.GateFailure in steps || InstallStep.Failure in steps
        if (hasGate) {
            container.addView(gateCard(ctx, report))
            return
        }

        if (InstallStep.TofuMismatch in steps && !confirmedTofuMismatch) {
            container.addView(tofuMismatchCard(ctx, report) {
                confirmedTofuMismatch = true
                refreshBodyFor(container)
            })
            return
        }

        // The rotation notice is informational only and does not stop the rest of the body.
        if (InstallStep.TofuRotated in steps) {
            container.addView(infoCard(ctx, str(org.sylelin.messenger.R.string.HeliPackageTofuRotatedInfo)))
        }

        // Kind-specific section, if the kind provides one.
        val sp = stagedOf(report)
        // The section needs both a staged package and the KindSlot step. If the kind has no UI or
        // slot() throws, the section is left out, but the Install button is still added.
        if (sp != null && InstallStep.KindSlot in steps) {
            val ui = PackageKinds.uiFor(sp.kind)
            val slot = runCatching { ui?.slot(ctx, sp) }.getOrNull()
            kindSlot = slot
            if (slot != null) {
                container.addView(sectionTitle(ctx, sectionName(sp.kind)))
                container.addView(slot.view)
            }
        }

        // The button is added even when sp is null. In that case runInstall returns false and the
        // button is enabled again.
        container.addView(installButton(ctx, report, sp))
    }

    private fun reportTitle(report: PackageReport?): String {
        // An empty name counts as missing, so the generic install title is used.
        val name = report?.name?.takeIf { it.isNotEmpty() }
        return name ?: str(org.sylelin.messenger.R.string.HeliPackageInstallTitle)
    }

    /**
     * Kind, id, version and a non-empty staged directory are all required, otherwise this returns
     * null. A missing badge becomes "unofficial".
     */
    private fun stagedOf(report: PackageReport): StagedPackage? {
        val kind = report.kind ?: return null
        val id = report.id ?: return null
        val version = report.version ?: return null
        val dir = report.staged?.takeIf { it.isNotEmpty() } ?: return null
        return StagedPackage(kind, id, version, File(dir), report.badge ?: "unofficial")
    }

    private fun loadReport(path: String?): PackageReport? {
        // With no path, the preset report is returned, and it may itself be null.
        if (path.isNullOrEmpty()) return presetReport
        return try {
            val bytes = File(path).readBytes()
            // A null from openReport, a read failure or a parse exception all give null, which
            // later renders the parse-error failure card.
            val ok = PackageNative.openReport(bytes) ?: return null
            PackageReport.parse(ok)
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Only the "theme" kind gets the preview header; every other kind gets the permissions header.
     */
    private fun sectionName(kind: String): String = when (kind) {
        "theme" -> str(org.sylelin.messenger.R.string.HeliPackageThemePreviewHeader)
        else -> str(org.sylelin.messenger.R.string.HeliPackagePermissionsHeader)
    }

    // ---- cards ------------------------------------------------------------------

    private fun headerCard(ctx: Context, r: PackageReport): View {
        val card = LinearLayout(ctx)
        card.orientation = LinearLayout.VERTICAL
        card.setPadding(dp(16), dp(16), dp(16), dp(16))
        card.background = Theme.createRoundRectDrawable(dp(12), Theme.getColor(Theme.key_windowBackgroundWhite))

        val title = TextView(ctx)
        // For example, name "Foo" and version "1.2" give "Foo · 1.2". With no name, only "· 1.2"
        // remains.
        title.text = listOfNotNull(r.name, r.version?.let { "· $it" }).joinToString(" ")
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
        title.setTypeface(title.typeface, android.graphics.Typeface.BOLD)
        title.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        card.addView(title)

        val pub = TextView(ctx)
        pub.text = PackageInstallSteps.publisherLine(r.publisher, r.fingerprint, r.author)
        pub.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        pub.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText))
        card.addView(pub)

        val badge = TextView(ctx)
        badge.text = badgeLabel(r.badge)
        badge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        badge.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText))
        card.addView(badge)

        return padded(ctx, card)
    }

    private fun unofficialCard(ctx: Context, r: PackageReport, onContinue: () -> Unit): View {
        val card = LinearLayout(ctx)
        card.orientation = LinearLayout.VERTICAL
        card.setPadding(dp(16), dp(16), dp(16), dp(16))
        card.background = Theme.createRoundRectDrawable(dp(12), Theme.getColor(Theme.key_windowBackgroundWhite))

        val title = TextView(ctx)
        title.text = str(org.sylelin.messenger.R.string.HeliPackageUnofficialTitle)
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        title.setTypeface(title.typeface, android.graphics.Typeface.BOLD)
        title.setTextColor(Theme.getColor(Theme.key_text_RedRegular))
        card.addView(title)

        val body = TextView(ctx)
        // The author is used if it is non-empty, then the id, then an empty string. The name slot
        // falls back to the id the same way.
        val who = r.author?.takeIf { it.isNotEmpty() } ?: r.id ?: ""
        body.text = format(
            org.sylelin.messenger.R.string.HeliPackageUnofficialText,
            r.name ?: r.id.orEmpty(),
            who,
        )
        body.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        body.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        card.addView(body)

        // Cancel closes the whole screen, while the OK button runs the caller's callback, which
        // confirms and rebuilds.
        card.addView(rowButtons(ctx,
            cancel = str(org.sylelin.messenger.R.string.HeliPackageCancel),
            ok = str(org.sylelin.messenger.R.string.HeliPackageContinue),
            onOk = onContinue,
            onCancel = { finishFragment() },
        ))
        return padded(ctx, card)
    }

    private fun gateCard(ctx: Context, r: PackageReport): View {
        val msg = when {
            // The prefix is stripped and the rest trimmed to become the format argument, so
            // "needs-newer-app 2.0" gives "2.0". The prefix checks come before the exact
            // "unsupported" match.
            r.gate?.startsWith("needs-newer-app") == true ->
                format(org.sylelin.messenger.R.string.HeliPackageGateNewerApp, r.gate.removePrefix("needs-newer-app").trim())
            r.gate?.startsWith("package-too-old") == true ->
                format(org.sylelin.messenger.R.string.HeliPackageGateTooOld, r.gate.removePrefix("package-too-old").trim())
            r.gate == "unsupported" ->
                str(org.sylelin.messenger.R.string.HeliPackageGateUnsupported)
            // If the gate matches none of the known forms, the error and its detail are joined,
            // for example "err: detail". Otherwise the raw gate text, or an empty string, is
            // shown.
            r.error != null -> listOfNotNull(r.error, r.errorDetail).joinToString(": ")
            else -> r.gate ?: ""
        }
        return padded(ctx, infoCard(ctx, msg))
    }

    private fun failureCard(ctx: Context, r: PackageReport?): View {
        // When the error is present but its detail is null, only the error text is shown.
        val msg = if (r?.error != null) listOfNotNull(r.error, r.errorDetail).joinToString(": ")
            else str(org.sylelin.messenger.R.string.HeliPackageParseErrorInfo)
        return padded(ctx, infoCard(ctx, msg))
    }

    private fun tofuMismatchCard(ctx: Context, r: PackageReport, onContinue: () -> Unit): View {
        val card = LinearLayout(ctx)
        card.orientation = LinearLayout.VERTICAL
        card.setPadding(dp(16), dp(16), dp(16), dp(16))
        card.background = Theme.createRoundRectDrawable(dp(12), Theme.getColor(Theme.key_windowBackgroundWhite))

        val title = TextView(ctx)
        title.text = str(org.sylelin.messenger.R.string.HeliPackageTofuMismatchTitle)
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        title.setTypeface(title.typeface, android.graphics.Typeface.BOLD)
        title.setTextColor(Theme.getColor(Theme.key_text_RedRegular))
        card.addView(title)

        val body = TextView(ctx)
        body.text = str(org.sylelin.messenger.R.string.HeliPackageTofuMismatchInfo)
        body.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        body.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        card.addView(body)

        card.addView(rowButtons(ctx,
            cancel = str(org.sylelin.messenger.R.string.HeliPackageCancel),
            ok = str(org.sylelin.messenger.R.string.HeliPackageReinstall),
            onOk = onContinue,
            onCancel = { finishFragment() },
        ))
        return padded(ctx, card)
    }

    private fun installButton(ctx: Context, report: PackageReport, sp: StagedPackage?): View {
        // The enabled state is computed once, when the button is built.
        val canInstall = PackageInstallSteps.canInstall(report) &&
            confirmedTofuMismatchOrUnneeded(report)

        val btn = Button(ctx)
        btn.text = str(org.sylelin.messenger.R.string.HeliPackageInstall)
        btn.isEnabled = canInstall
        btn.setOnClickListener {
            // The conditions are checked again on click. Disabling the button keeps repeated taps
            // from starting a second install while the worker runs.
            if (!PackageInstallSteps.canInstall(report) || !confirmedTofuMismatchOrUnneeded(report)) return@setOnClickListener
            btn.isEnabled = false
            Thread({
                val ok = runInstall(sp)
                AndroidUtilities.runOnUIThread {
                    if (isFinished) return@runOnUIThread
                    // Success closes the screen; failure enables the button again under the same
                    // two conditions.
                    if (ok) finishFragment() else btn.isEnabled = PackageInstallSteps.canInstall(report) &&
                        confirmedTofuMismatchOrUnneeded(report)
                }
            }, "heli-install").apply { isDaemon = true }.start()
        }
        return padded(ctx, btn)
    }

    /**
     * Confirm the kind slot, then install via the installer. Runs on a worker thread.
     */
    private fun runInstall(sp: StagedPackage?): Boolean {
        // Kind-specific confirmation first.
        val slot = kindSlot
        // The kind slot confirms first, on the worker thread. An exception counts as not confirmed
        // and stops the install.
        if (slot != null) {
            val confirmed = runCatching { slot.onConfirm() }.getOrDefault(false)
            if (!confirmed) return false
        }
        // A null installer falls back to the store installer.
        val target = installer ?: StorePackageInstaller
        val pkg = sp ?: return false
        // Without a context, the install stops before the source path is recorded.
        val ctx = runCatching { parentActivityProperty() }.getOrNull() ?: return false
        // Record the original file path for stagedFileOf.
        filePath?.let { path -> runCatching { stagedFilePaths[stagedKey(pkg)] = path } }
        val ok = runCatching { target.install(ctx, pkg) }.getOrDefault(false)
        // A failed or throwing install returns false and skips all of the follow-up steps below.
        if (!ok) return false
        // Dev packages get their declared permissions granted; best-effort.
        if (pkg.badge == "dev") {
            runCatching {
                val required = DevPackages.requiredGrantsOf(pkg.dir)
                DevPackages.grantDevPermissions(pkg.id, required)
            }
        }
        // Remember the fingerprint of an installed plugin; best-effort.
        runCatching {
            val fingerprint = report?.fingerprint?.takeIf { it.isNotEmpty() }
            // The fingerprint is stored only for the "plugin" kind and only when it is non-empty.
            if (fingerprint != null && pkg.kind == "plugin") {
                PluginSettingsStore.noteInstalledFingerprint(pkg.id, fingerprint)
            }
        }
        // Notify the kind's runtime; best-effort.
        runCatching {
            // A failure while notifying the kind's runtime does not change the true result.
            PackageKinds.runtimeFor(pkg.kind)?.onActivated(pkg.id, pkg.version)
        }
        return true
    }

    private fun confirmedTofuMismatchOrUnneeded(report: PackageReport): Boolean {
        val t = report.tofu
        // Only a tofu value starting with "mismatch" needs confirmation; a null or any other value
        // passes.
        return if (t?.startsWith("mismatch") == true) confirmedTofuMismatch else true
    }

    /**
     * A null or unknown badge shows the unofficial label.
     */
    private fun badgeLabel(badge: String?): String = when (badge) {
        "official" -> str(org.sylelin.messenger.R.string.HeliPackageBadgeOfficial)
        "verified" -> str(org.sylelin.messenger.R.string.HeliPackageBadgeVerified)
        "dev" -> str(org.sylelin.messenger.R.string.HeliPackageBadgeDev)
        else -> str(org.sylelin.messenger.R.string.HeliPackageBadgeUnofficial)
    }

    // ---- tiny view helpers ------------------------------------------------------

    private fun infoCard(ctx: Context, text: String): View {
        // This card adds no outer spacing of its own; callers wrap it with padded when they need
        // it, while the loading card is added unwrapped.
        val card = LinearLayout(ctx)
        card.orientation = LinearLayout.VERTICAL
        card.setPadding(dp(16), dp(16), dp(16), dp(16))
        card.background = Theme.createRoundRectDrawable(dp(12), Theme.getColor(Theme.key_windowBackgroundWhite))
        val tv = TextView(ctx)
        tv.text = text
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        tv.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        card.addView(tv)
        return card
    }

    private fun sectionTitle(ctx: Context, text: String): View {
        val tv = TextView(ctx)
        tv.text = text
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        tv.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText))
        tv.setPadding(dp(16), dp(12), dp(16), dp(4))
        return tv
    }

    private fun padded(ctx: Context, child: View): View {
        val wrap = LinearLayout(ctx)
        wrap.orientation = LinearLayout.VERTICAL
        // Only vertical spacing is added, 6dp above and below, so cards stay aligned with the
        // container's side padding.
        wrap.setPadding(0, dp(6), 0, dp(6))
        wrap.addView(child)
        return wrap
    }

    private fun rowButtons(
        ctx: Context,
        cancel: String,
        ok: String,
        onOk: () -> Unit,
        onCancel: () -> Unit,
    ): View {
        val row = LinearLayout(ctx)
        row.orientation = LinearLayout.HORIZONTAL
        // Buttons are aligned to the end, with cancel placed before OK.
        row.gravity = Gravity.END
        val cancelBtn = Button(ctx)
        cancelBtn.text = cancel
        cancelBtn.setOnClickListener { onCancel() }
        row.addView(cancelBtn)
        val okBtn = Button(ctx)
        okBtn.text = ok
        okBtn.setOnClickListener { onOk() }
        row.addView(okBtn)
        return row
    }

    /** Re-render the whole body. */
    private fun refreshBody(context: Context, scroll: ScrollView, container: LinearLayout) =
        refreshBodyFor(container)

    private fun refreshBodyFor(container: LinearLayout) {
        // Returns without changes if the container has no context; with no report the body shows the
        // parse error card.
        val ctx = runCatching { container.context }.getOrNull() ?: return
        // This uses the same fallback as createView, so a preset still renders when no report was
        // parsed.
        val r = report ?: presetReport
        // The slot is cleared before the rebuild, so a slot from the previous body is never asked
        // to confirm. fillBody sets it again only if it adds a new one.
        container.removeAllViews()
        kindSlot = null
        fillBody(ctx, container, r)
    }

    /**
     * Converts density-independent units to pixels through the shared utility.
     */
    private fun dp(v: Int): Int = AndroidUtilities.dp(v.toFloat())
    private fun str(id: Int): String = org.sylelin.messenger.LocaleController.getString(id)
    private fun format(id: Int, vararg args: Any?): String =
        org.sylelin.messenger.LocaleController.formatString(id, *args)
}
