/*
 * Shows a setup list of built-in modules grouped by ModuleGroup, lets the user tick which ones to
 * install or remove, and then applies that plan. Ticks live in a ModulesSetupSelection, while
 * status, size, version and errors come from the shared catalog. When the view is created, the
 * catalog is seeded, catalog entries are collected, and every module's manifest is resolved one by
 * one. Each toggle calls refresh, which rebuilds the rows and relabels the confirm button. While a
 * plan runs, a non-zero busyRes blocks every input path, including back and swipe. close hands
 * control to onFinished at most once, or finishes the fragment.
 */
package org.sylelin.ui

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.StringRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController.Companion.formatString
import org.sylelin.messenger.LocaleController.Companion.getString
import org.sylelin.messenger.R
import org.sylelin.messenger.coroutines.heliGlobalDispatcher
import org.sylelin.modules.BuiltInModuleEntry
import org.sylelin.modules.ModuleCatalogEntry
import org.sylelin.modules.ModuleCatalogSource
import org.sylelin.modules.ModuleGroup
import org.sylelin.modules.ModuleInstaller
import org.sylelin.modules.ModuleManager
import org.sylelin.modules.ModuleManifestResolver
import org.sylelin.modules.ModuleSetup
import org.sylelin.modules.ModuleStatus
import org.sylelin.modules.ModulesBootstrap
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.BulletinFactory
import org.sylelin.ui.Components.ButtonWithCounterView
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.SettingsActionBarTint
import org.sylelin.ui.Components.UItem
import org.sylelin.ui.Components.UniversalAdapter
import org.sylelin.ui.Components.UniversalRecyclerView

class ModulesSetupActivity : BaseFragment() {
    /**
     * Once set, this callback replaces finishFragment in close. While it is non-null, swipe-back
     * is disabled and back presses go through close.
     */
    private var onFinished: (() -> Unit)? = null
    private var listView: UniversalRecyclerView? = null
    private var confirmButton: ButtonWithCounterView? = null
    private var skipButton: ButtonWithCounterView? = null

    /**
     * Rows from the last fillItems call. onItemClick uses an item's id as an index into this list,
     * so it must be the list the adapter was filled from.
     */
    private var rows: List<HeliSettingItem> = emptyList()
    /**
     * Passed to HeliItemMapper on every fill. Nothing in this class adds keys to it.
     */
    private val expandedKeys = LinkedHashSet<String>()
    /**
     * String resource for the confirm button while a plan runs. Zero means idle, and busy is
     * derived from that.
     */
    @StringRes
    internal var busyRes: Int = 0
    private val busy: Boolean get() = busyRes != 0

    /**
     * Built on first use from every catalog-source id, including modules hidden from the list.
     * isInstalled reads the live catalog status, so PENDING_RESTART counts as installed.
     */
    internal val selection by lazy {
        ModulesSetupSelection(
            ModuleCatalogSource.all().map { it.id },
            isInstalled = { id -> isInstalledStatus(statusOf(id)) },
        )
    }
    /**
     * Resolved manifests keyed by module id, filled by fetchManifests. onConfirm can only plan an
     * install for an id found here.
     */
    private val ready = LinkedHashMap<String, ModuleManifestResolver.Outcome.Resolved>()
    private val catalog get() = ModulesBootstrap.catalog

    fun setOnFinished(action: () -> Unit) {
        onFinished = action
    }

    override fun createView(context: Context): View {
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setAllowOverlayTitle(true)
        actionBar?.setTitle(getString(R.string.HeliModulesSetupTitle))
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Menu clicks are ignored while busy. Only id -1 is handled, and it closes the
                // screen.
                if (busy) return
                if (id == -1) close()
            }
        })

        val content = FrameLayout(context).apply {
            setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray, resourceProvider))
        }
        fragmentView = content

        // The catalog is seeded before the list is created and before manifests are fetched.
        ModuleCatalogSource.seed(catalog)

        listView = UniversalRecyclerView(
            context,
            currentAccount,
            classGuid,
            false,
            ::fillItems,
            ::onItemClick,
            null,
            resourceProvider,
        ).apply {
            setSections()
        }
        listView?.let { SettingsActionBarTint.attach(actionBar, it, resourceProvider) }
        // The footer takes about 8 + 48 + 8 + 48 + 16 = 128dp. A 136dp bottom padding with
        // clipping off lets the last rows scroll clear of it.
        listView?.setPadding(0, 0, 0, AndroidUtilities.dp(136f))
        listView?.setClipToPadding(false)
        content.addView(listView, LayoutHelper.createFrameMatchParent())

        val footer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray, resourceProvider))
            setPadding(
                AndroidUtilities.dp(16f),
                AndroidUtilities.dp(8f),
                AndroidUtilities.dp(16f),
                AndroidUtilities.dp(16f),
            )
        }
        skipButton = ButtonWithCounterView(context, false, resourceProvider).apply {
            setText(getString(R.string.HeliModulesSetupSkip), false)
            setOnClickListener { onSkip() }
        }
        footer.addView(skipButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48))
        confirmButton = ButtonWithCounterView(context, resourceProvider).setRound().apply {
            setText(confirmText(), false)
            setOnClickListener { onConfirm() }
        }
        footer.addView(
            confirmButton,
            LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 0f, 8f, 0f, 0f),
        )
        content.addView(
            footer,
            LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM),
        )

        // collectLatest drops an unfinished handler when newer catalog entries arrive.
        fragmentScope.launch {
            catalog.entries.collectLatest(ModulesSetupActivityCreateViewClosure6x1(this@ModulesSetupActivity))
        }
        fetchManifests()

        return content
    }

    private fun fillItems(items: ArrayList<UItem>, adapter: UniversalAdapter) {
        // Rows are rebuilt on every fill, so the checked and enabled flags reflect the current
        // selection and busy state.
        rows = buildRows()
        HeliItemMapper.fill(items, adapter, rows, expandedKeys)
    }

    /**
     * The order is a top header and an all-modules row, then for each ModuleGroup in declaration
     * order a header, a group-wide row and one row per module. Groups with no visible modules add
     * nothing. Info rows come last, plus an extra note when everything is installed.
     */
    private fun buildRows(): List<HeliSettingItem> {
        val rows = mutableListOf<HeliSettingItem>()
        val modules = visibleModules()
        rows += HeliSettingItem.Header(getString(R.string.HeliModulesSetupHeader))
        rows += bulkRow(R.string.HeliModulesSetupAll, modules)
        rows += HeliSettingItem.Section

        ModuleGroup.values().forEach { group ->
            val groupModules = modules.filter { it.group == group }
            if (groupModules.isEmpty()) return@forEach
            rows += HeliSettingItem.Header(getString(group.titleRes))
            rows += bulkRow(R.string.HeliModulesSetupGroupAll, groupModules)
            groupModules.forEach { entry -> rows += moduleRow(entry) }
            rows += HeliSettingItem.Section
        }

        rows += HeliSettingItem.Info(getString(R.string.HeliModulesSetupInfo))
        if (allInstalled()) {
            rows += HeliSettingItem.Info(getString(R.string.HeliModulesSetupAllInstalled))
        }
        rows += HeliSettingItem.Section
        return rows
    }

    private fun visibleModules(): List<BuiltInModuleEntry> {
        // Entries without a group are hidden here but still take part in selection and manifest
        // fetching.
        return ModuleCatalogSource.all().filter { it.group != null }
    }

    private fun moduleRow(entry: BuiltInModuleEntry): HeliSettingItem.Check {
        val catalogEntry = catalog.find(entry.id)
        // A module with no catalog entry yet is treated as AVAILABLE.
        val status = catalogEntry?.status ?: ModuleStatus.AVAILABLE
        return HeliSettingItem.Check(
            title = getString(entry.titleRes),
            subtitle = getString(entry.summaryRes) + "\n" + statusTextOf(entry.id, catalogEntry, status),
            checked = selection.isChecked(entry.id),
            onChange = { value -> toggle(entry.id, value) },
            enabled = !busy,
            tile = entry.iconColor?.let { HeliTile(entry.iconRes, it) },
        )
    }

    private fun bulkRow(titleRes: Int, modules: List<BuiltInModuleEntry>): HeliSettingItem.Check {
        // checked uses all(), so an empty id list shows as checked. Tapping a bulk row sets every
        // id to the opposite of its current state.
        val ids = modules.map { it.id }
        return HeliSettingItem.Check(
            title = getString(titleRes),
            checked = ids.all { selection.isChecked(it) },
            onChange = { value -> setAll(ids, value) },
            enabled = !busy,
        )
    }

    private fun onItemClick(item: UItem, view: View, position: Int, x: Float, y: Float) {
        // Only Check rows react to taps, and only while enabled, which means not busy.
        val row = rows.getOrNull(item.id) as? HeliSettingItem.Check ?: return
        if (row.enabled) row.onChange(!row.checked)
    }

    internal fun refresh() {
        (listView?.adapterProp as? UniversalAdapter)?.update(true)
        updateConfirmButton()
    }

    /**
     * True for an empty visible list, which also hides the skip button.
     */
    private fun allInstalled(): Boolean = visibleModules().all { isInstalledStatus(statusOf(it.id)) }

    private fun updateConfirmButton() {
        confirmButton?.let {
            it.setText(confirmText(), false)
            it.isEnabled = !busy
            // Skip is hidden while busy and once every visible module counts as installed.
            skipButton?.visibility = if (busy || allInstalled()) View.GONE else View.VISIBLE
        }
    }

    private fun isInstalledStatus(status: ModuleStatus?): Boolean {
        return status == ModuleStatus.INSTALLED || status == ModuleStatus.PENDING_RESTART
    }

    private fun statusTextOf(
        id: String,
        entry: ModuleCatalogEntry?,
        status: ModuleStatus?,
    ): String {
        // The order of checks matters. Downloading shows a percentage. Next, an installed but
        // unticked module shows its error or "will remove". Then come the status texts. Finally,
        // an available module shows its error, "size · version" when the size is positive, or a
        // resolving note.
        if (status == ModuleStatus.DOWNLOADING) return percentOf(entry?.progress ?: 0f)
        if (isInstalledStatus(status) && !selection.isChecked(id)) {
            return entry?.error?.takeIf { it.isNotEmpty() } ?: getString(R.string.HeliModulesSetupWillRemove)
        }
        return when (status) {
            ModuleStatus.INSTALLED -> getString(R.string.HeliModulesSetupInstalled)
            ModuleStatus.PENDING_RESTART -> getString(R.string.HeliModulesSetupPendingRestart)
            ModuleStatus.SUSPENDED -> getString(R.string.HeliModulesSetupSuspended)
            else -> when {
                !entry?.error.isNullOrEmpty() -> entry?.error.orEmpty()
                entry != null && entry.sizeBytes > 0L ->
                    "${AndroidUtilities.formatFileSize(entry.sizeBytes)} \u00b7 ${entry.version}"
                else -> getString(R.string.HeliModulesSetupResolving)
            }
        }
    }

    private fun percentOf(fraction: Float): String {
        // For example, 0.456 gives 45.6, which truncates to "45%". Out-of-range values are
        // clamped, so 1.3 gives "100%".
        val percent = (fraction.coerceIn(0f, 1f) * 100f).toInt()
        return "$percent%"
    }

    private fun confirmText(): String {
        if (busy) return getString(busyRes)
        // The count and the Action come from the selection, and the Action picks which label the
        // count goes into.
        val count = selection.pendingCount()
        return when (selection.action()) {
            ModulesSetupSelection.Action.CONTINUE -> getString(R.string.Continue)
            ModulesSetupSelection.Action.INSTALL -> formatString(R.string.HeliModulesSetupConfirmCount, count)
            ModulesSetupSelection.Action.REMOVE -> formatString(R.string.HeliModulesSetupRemoveCount, count)
            ModulesSetupSelection.Action.APPLY -> formatString(R.string.HeliModulesSetupApplyCount, count)
        }
    }

    private fun fetchManifests() {
        // Manifests resolve one at a time in catalog-source order on heliGlobalDispatcher. A
        // failure is recorded on that module and the loop moves on to the next.
        fragmentScope.launch {
            for (entry in ModuleCatalogSource.all()) {
                when (val outcome = withContext(
                    heliGlobalDispatcher,
                    ModulesSetupActivityFetchManifestsOutcomeClosure1x1(entry, this@ModulesSetupActivity),
                )) {
                    is ModuleManifestResolver.Outcome.Resolved -> {
                        applyManifest(outcome)
                        // Stored after the catalog update, so onConfirm only plans installs whose
                        // manifest has already been applied.
                        ready[entry.id] = outcome
                    }
                    is ModuleManifestResolver.Outcome.Failed -> applyResolveFailure(entry.id, outcome.reason)
                }
            }
        }
    }

    internal fun installedVersionOf(id: String): String? {
        // Returns null when the manager does not report the module as installed, and also when the
        // catalog version is missing or empty.
        if (!ModuleManager.isInstalled(id)) return null
        return catalog.find(id)?.version?.takeIf { it.isNotEmpty() }
    }

    private fun applyManifest(resolved: ModuleManifestResolver.Outcome.Resolved) {
        val manifest = resolved.document.coreSpec
        // The stale error is cleared first. The upsert then keeps the existing title and status,
        // falls back to the existing group or "modules", and mirrors revisionCode into
        // remoteRevisionCode.
        catalog.clearError(manifest.moduleId)
        val existing = catalog.find(manifest.moduleId)
        catalog.upsert(
            ModuleCatalogEntry(
                manifest.moduleId,
                manifest.group ?: existing?.group ?: "modules",
                existing?.title.orEmpty(),
                manifest.publisher,
                manifest.version,
                manifest.revisionCode,
                manifest.size,
                manifest.trustLevel,
                manifest.capabilities,
                manifest.permissions,
                existing?.status ?: ModuleStatus.AVAILABLE,
                remoteRevisionCode = manifest.revisionCode,
            ),
        )
        catalog.refreshFromManager()
    }

    private fun applyResolveFailure(id: String, reason: String) {
        // Failures for ids with no catalog entry are dropped.
        val old = catalog.find(id) ?: return
        catalog.upsert(old.copy(error = reason))
    }

    private fun toggle(id: String, enabled: Boolean) {
        if (busy) return
        // A returned carrier conflict is shown as a bulletin naming both modules, and the list is
        // refreshed either way.
        selection.toggle(id, enabled)?.let { showCarrierRequired(it.carrier, it.dependent) }
        refresh()
    }

    private fun setAll(ids: List<String>, enabled: Boolean) {
        if (busy) return
        selection.setAll(ids, enabled)?.let { showCarrierRequired(it.carrier, it.dependent) }
        refresh()
    }

    private fun showCarrierRequired(carrier: String, dependent: String) {
        BulletinFactory.of(this).createSimpleBulletin(
            R.raw.fire_off,
            formatString(
                R.string.HeliModulesSetupCarrierRequired,
                titleOf(carrier),
                titleOf(dependent),
            ),
        ).show()
    }

    private fun onSkip() {
        if (busy) return
        // Skipping clears every tick and records that a choice was made, without installing or
        // removing anything.
        selection.clear()
        ModuleSetup.markChosen()
        close()
    }

    private fun onConfirm() {
        if (busy) return
        // Selected installs whose manifest has not resolved yet are left out of the plan.
        val installs = selection.installs().mapNotNull { id ->
            val outcome = ready[id] ?: return@mapNotNull null
            id to outcome
        }
        val removals = selection.removals()
        // With no removals the plan runs at once. Otherwise a dialog listing the module titles
        // must be confirmed first.
        if (removals.isEmpty()) {
            applyPlan(installs, removals)
            return
        }
        // Without a parent activity, no dialog can be shown and confirm does nothing.
        val owner = parentActivityProperty() ?: return
        val dialog = AlertDialog.Builder(owner, resourceProvider)
            .setTitle(getString(R.string.HeliModulesSetupRemoveTitle))
            .setMessage(formatString(R.string.HeliModulesSetupRemoveText, removals.joinToString(", ") { titleOf(it) }))
            .setPositiveButton(getString(R.string.Remove)) { _, _ -> applyPlan(installs, removals) }
            .setNegativeButton(getString(R.string.Cancel), null)
            .create()
        showDialog(dialog)
        dialog.redPositive()
    }

    private fun applyPlan(
        installs: List<Pair<String, ModuleManifestResolver.Outcome.Resolved>>,
        removals: List<String>,
    ) {
        // Re-checked here because the dialog's positive button can fire after another plan has
        // already started.
        if (busy) return
        // The choice is recorded even for an empty plan, which just closes the screen.
        ModuleSetup.markChosen()
        if (installs.isEmpty() && removals.isEmpty()) {
            close()
            return
        }
        // The "Removing" label wins whenever the plan contains any removal.
        busyRes = if (removals.isNotEmpty()) R.string.HeliModulesSetupRemoving else R.string.HeliModulesSetupInstalling
        refresh()
        fragmentScope.launch(block = ModulesSetupActivityApplyPlanClosure(removals, this, installs))
    }

    internal suspend fun applyOne(
        id: String,
        install: (ModuleInstaller) -> ModuleInstaller.Result,
    ): Boolean {
        // With no installer available, the module is marked failed with a not-ready message.
        // Otherwise the install runs on the IO dispatcher: PendingRestart yields true, and Failed
        // records the reason and yields false.
        val installer = ModulesBootstrap.installer
        if (installer == null) return markFailed(id, getString(R.string.HeliModulesErrorNotReady))
        val result = withContext(Dispatchers.IO, ModulesSetupActivityApplyOneResultClosure(install, installer))
        return when (result) {
            is ModuleInstaller.Result.PendingRestart -> true
            is ModuleInstaller.Result.Failed -> markFailed(id, result.reason)
        }
    }

    /**
     * Always returns false, so callers can return its result directly. An unknown id records
     * nothing.
     */
    internal fun markFailed(id: String, reason: String): Boolean {
        val old = catalog.find(id) ?: return false
        catalog.upsert(old.copy(error = reason))
        return false
    }

    // Relaunches the app from its launcher intent and kills the current process.
    internal fun restartClient() {
        val activity = parentActivityProperty() ?: return
        val launcher = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
        // The task is finished before the relaunch, and the relaunch uses NEW_TASK and CLEAR_TASK.
        // If there is no launcher intent, the process is still killed.
        activity.finishAffinity()
        if (launcher != null) {
            launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(launcher)
        }
        android.os.Process.killProcess(android.os.Process.myPid())
        System.exit(0)
    }

    override fun onFragmentDestroy() {
        // Views and the callback are released and cached manifests are cleared. The selection and
        // catalog are left untouched.
        super.onFragmentDestroy()
        listView = null
        confirmButton = null
        skipButton = null
        ready.clear()
        onFinished = null
    }

    private fun statusOf(id: String): ModuleStatus {
        return catalog.find(id)?.status ?: ModuleStatus.AVAILABLE
    }

    internal fun titleOf(id: String): String {
        // Falls back to the raw id when the catalog source does not know it.
        return ModuleCatalogSource.byId(id)?.let { entry -> getString(entry.titleRes) } ?: id
    }

    private fun close() {
        // The callback is cleared before it is invoked, so it runs at most once and any later
        // close calls finishFragment.
        val action = onFinished
        onFinished = null
        if (action != null) action() else finishFragment()
    }

    override fun onBackPressed(invoked: Boolean): Boolean {
        // Returning false blocks the default back handling. Back is blocked while busy. With a
        // callback set, an invoked back press goes through close instead.
        if (!super.onBackPressed(invoked)) return false
        if (busy) return false
        if (onFinished == null) return true
        if (invoked) close()
        return false
    }

    override fun isSwipeBackEnabled(event: MotionEvent): Boolean {
        // Swipe-back is allowed only when idle and when no finish callback is set.
        return !busy && onFinished == null
    }
}
