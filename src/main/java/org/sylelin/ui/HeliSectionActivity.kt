/*
 * Hosts one settings screen: the provider supplies the rows and menu items, and this fragment
 * shows them in a sectioned recycler list and sends taps back to them. fillItems, passed to the
 * list as its fill callback, rebuilds rows from the provider and maps them through HeliItemMapper
 * along with the set of expanded group keys. Clicks, long presses, reorders and menu actions find
 * the tapped item in the current rows by id, run that row's callback, then refresh so the list is
 * rebuilt from the provider's new state.
 */
package org.sylelin.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import org.sylelin.lua.HostCommandExecutor
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.modules.privacy.Privacy
import org.sylelin.packages.PackageFiles
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.SettingsActionBarTint
import org.sylelin.ui.Components.UItem
import org.sylelin.ui.Components.UniversalAdapter
import org.sylelin.ui.Components.UniversalRecyclerView

/**
 * Generic screen host for a Sylelin settings section. One activity displays any
 * [HeliSettingsProvider] via the shared item model — every screen is a list of
 * [HeliSettingItem] values, rendered by [HeliItemMapper] into a [UniversalRecyclerView].
 */
class HeliSectionActivity(
    private val provider: HeliSettingsProvider,
    private val pluginSeq: Long = -1L,
) : BaseFragment() {

    /**
     * Null until createView runs, so refresh and onResume do nothing before the view exists.
     */
    private var listView: UniversalRecyclerView? = null
    /**
     * Replaced on every fill; a parent item's id is an index into this list, so lookups only match
     * the latest fill.
     */
    private var rows: List<HeliSettingItem> = emptyList()
    /**
     * Keys of the open Group rows, kept across refreshes so expansion survives each rebuild.
     */
    private val expanded = HashSet<String>()

    override fun createView(context: Context): View {
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setAllowOverlayTitle(true)
        actionBar?.setTitle(LocaleController.getString(provider.titleRes))
        for ((id, icon) in provider.menuItems()) {
            actionBar?.createMenu()?.addItem(id, icon)
        }
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // -1 is treated as the back button; any other id goes to the provider, which
                // returns true when the list should be rebuilt.
                if (id == -1) {
                    finishFragment()
                } else if (provider.onMenuItem(id, currentAccount)) {
                    refresh()
                }
            }
        })

        val fl = FrameLayout(context)
        fl.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray, resourceProvider))
        fragmentView = fl

        val rv = UniversalRecyclerView(
            context, currentAccount, classGuid, false,
            { items, adapter -> fillItems(items, adapter) },
            { item, view, index, x, y -> onItemClick(item, view, index, x, y) },
            { item, view, index, x, y -> onItemLongClick(item, view, index, x, y) },
            resourceProvider,
        )
        listView = rv
        rv.setSections()
        rv.listenReorder { _, items -> onReordered(items) }
        fl.addView(rv, LayoutHelper.createFrameMatchParent())
        SettingsActionBarTint.attach(actionBar, rv, resourceProvider)
        return fl
    }

    /**
     * Reorder gesture finished: map the list's items back to the source rows by id,
     * skipping flattened child rows, and hand the new order to the provider.
     */
    private fun onReordered(items: ArrayList<UItem>) {
        val ordered = ArrayList<HeliSettingItem>()
        for (it in items) {
            if (HeliItemMapper.childFor(it) != null) continue // child rows are not reordered
            // Items whose id is not a valid index into rows are dropped from the new order.
            val row = rows.getOrNull(it.id)
            if (row != null) ordered.add(row)
        }
        provider.onReorder(currentAccount, ordered)
        refresh()
    }

    private fun fillItems(items: ArrayList<UItem>, adapter: UniversalAdapter) {
        // With no context the fill is skipped, leaving the items empty and the previous rows in
        // place.
        val ctx = context ?: return
        // refresh is handed to the provider so it can ask for a rebuild on its own.
        rows = provider.createItems(ctx, currentAccount) { refresh() }
        // Dragging is enabled only when the rows contain a ReorderStart marker.
        listView?.allowReorder(rows.any { it is HeliSettingItem.ReorderStart })
        HeliItemMapper.fill(items, adapter, rows, expanded)
    }

    private fun onItemClick(item: UItem, view: View, index: Int, x: Float, y: Float) {
        // A flattened child row maps to its own Check.
        HeliItemMapper.childFor(item)?.let { child ->
            if (child.enabled) {
                // The provider gets the negated value; the refresh then redraws the row from the
                // provider's state.
                child.onChange(!child.checked)
                refresh()
            }
            // Return here so a child's id is never used as an index into rows.
            return
        }
        // A parent row's id is its index in `rows`.
        val id = item.id
        // Negative ids do not index rows, so such items ignore taps.
        if (id < 0) return
        val row = rows.getOrNull(id) ?: return
        when (row) {
            is HeliSettingItem.Check -> {
                if (row.enabled) {
                    row.onChange(!row.checked)
                    refresh()
                }
            }
            is HeliSettingItem.Group -> {
                // remove returns false when the key is absent, so one line toggles: the first tap
                // adds the key, and a second tap removes it.
                if (!expanded.remove(row.key)) expanded.add(row.key)
                refresh()
            }
            is HeliSettingItem.Link -> row.onClick(this)
            is HeliSettingItem.Action -> if (row.enabled) {
                row.onClick()
                refresh()
            }
            // Other rows are non-interactive.
            else -> {}
        }
    }

    private fun onItemLongClick(item: UItem, view: View, index: Int, x: Float, y: Float): Boolean {
        HeliItemMapper.childFor(item)?.let { child ->
            val onLongPress = child.onLongPress ?: return false
            if (!child.enabled) return false
            onLongPress()
            refresh()
            return true
        }
        val id = item.id
        if (id < 0) return false
        // Among parent rows, only Check rows take long presses.
        val row = rows.getOrNull(id) as? HeliSettingItem.Check ?: return false
        val onLongPress = row.onLongPress ?: return false
        if (!row.enabled) return false
        onLongPress()
        refresh()
        return true
    }

    internal fun refresh() {
        (listView?.adapterProp as? UniversalAdapter)?.update(true)
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds on return, so changes made on other screens show up.
        if (listView != null) refresh()
    }

    override fun onActivityResultFragment(requestCode: Int, resultCode: Int, data: Intent?) {
        // Picker results are routed to export, then package import, then the privacy keeper.
        if (HostCommandExecutor.onExportPicked(requestCode, if (resultCode == Activity.RESULT_OK) data?.data else null)) {
            refresh()
        } else if (PackageFiles.onImportPicked(this, requestCode, if (resultCode == Activity.RESULT_OK) data?.data else null)) {
            refresh()
        } else if (context?.let { Privacy.hooks().onKeeperActivityResult(it, requestCode, resultCode, data) } == true) {
            refresh()
        } else {
            super.onActivityResultFragment(requestCode, resultCode, data)
        }
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // Tells the provider the screen is gone after the base teardown.
        provider.onScreenClosed()
    }
}
