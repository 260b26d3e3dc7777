/*
 * Shows a settings hub built from registered providers: with an empty search query it lists the
 * provider categories, links and donation addresses, and otherwise it lists the matching setting
 * rows of every provider. The list view calls fillItems on each rebuild, and fillItems fills four
 * id-keyed maps that onItemClick later reads to find the object behind a tapped row. The query
 * field is written by the search listener, a delayed runnable rebuilds the list, and refresh
 * rebuilds it after any setting changes. Closing the fragment calls onScreenClosed on each
 * provider.
 */
package org.sylelin.ui

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.browser.Browser
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.BulletinFactory
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.SettingsActionBarTint
import org.sylelin.ui.Components.UItem
import org.sylelin.ui.Components.UniversalAdapter
import org.sylelin.ui.Components.UniversalRecyclerView

class HeliSettingsActivity : BaseFragment() {
    private var listView: UniversalRecyclerView? = null
    private var searchItem: ActionBarMenuItem? = null
    /**
     * Row id to setting, filled only while a search query is active; the other three maps are
     * filled only in hub mode.
     */
    private val dispatch = HashMap<Int, HeliSettingItem>()
    private val categoryDispatch = HashMap<Int, String>()
    private val linkDispatch = HashMap<Int, HeliHubCategories.HubLink>()
    private val donationDispatch = HashMap<Int, HeliHubCategories.DonationAddress>()
    /**
     * Rebuilds the list with update(false), while refresh passes true; it runs after the typing
     * delay.
     */
    private val searchRunnable = Runnable { (listView?.adapterProp as? UniversalAdapter)?.update(false) }
    private var query = ""

    override fun createView(context: Context): View {
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setAllowOverlayTitle(true)
        actionBar?.setTitle(LocaleController.getString(R.string.HeliSettings))
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Only id -1 closes the screen; the search item was added with id 0, so it never
                // reaches this branch.
                if (id == -1) finishFragment()
            }
        })
        val menu = actionBar?.createMenu()
        searchItem = menu?.addItem(0, R.drawable.outline_header_search, resourceProvider)
            ?.setIsSearchField(true)
            ?.setActionBarMenuItemSearchListener(object : ActionBarMenuItem.ActionBarMenuItemSearchListener() {
                override fun onSearchExpand() {}
                // Clearing the query rebuilds the list right away, which brings back the hub
                // layout.
                override fun onSearchCollapse() {
                    query = ""
                    refresh()
                }
                override fun onTextChanged(editText: EditText?) {
                    query = editText?.text?.toString().orEmpty()
                    // Debounce list rebuilds while the user is typing
                    AndroidUtilities.cancelRunOnUIThread(searchRunnable)
                    // Each keystroke cancels the pending rebuild, so only the last change within
                    // 150 ms rebuilds the list.
                    AndroidUtilities.runOnUIThread(searchRunnable, 150)
                }
            })
        searchItem?.setSearchFieldHint(LocaleController.getString(R.string.HeliSearchSettingsHint))

        val root = FrameLayout(context)
        root.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray, resourceProvider))
        fragmentView = root
        // The adapter calls fillItems on every update and sends taps to onItemClick.
        val view = UniversalRecyclerView(context, currentAccount, classGuid, false, this::fillItems, this::onItemClick, null, resourceProvider)
        listView = view
        view.setSections()
        root.addView(view, LayoutHelper.createFrameMatchParent())
        SettingsActionBarTint.attach(actionBar, view, resourceProvider)
        return root
    }

    private fun fillItems(items: ArrayList<UItem>, adapter: UniversalAdapter) {
        // Without a context, the maps keep the previous build's entries.
        val context = context ?: return
        // All four maps share one counter that restarts at 0, so each row id is unique within a
        // build and a tapped id resolves through at most one map.
        dispatch.clear(); categoryDispatch.clear(); linkDispatch.clear(); donationDispatch.clear()
        val q = query.trim()
        var id = 0
        if (q.isEmpty()) {
            HeliHubCategories.header(context)?.let { items.add(UItem.asCustomShadow(it)) }
            items.add(UItem.asHeader(LocaleController.getString(R.string.HeliCategoriesHeader)))
            adapter.whiteSectionStart()
            // A category with no registered provider is skipped and uses no id.
            HeliHubCategories.categories().forEach { category ->
                HeliSettingsProviders.provider(category.id)?.let { provider ->
                    categoryDispatch[++id] = category.id
                    items.add(HeliItemMapper.sectionLink(id, category.iconRes, LocaleController.getString(provider.titleRes), null))
                }
            }
            adapter.whiteSectionEnd()
            items.add(UItem.asHeader(LocaleController.getString(R.string.HeliLinksHeader)))
            adapter.whiteSectionStart()
            HeliHubCategories.links().forEach { link -> linkDispatch[++id] = link; items.add(HeliItemMapper.sectionLink(id, link.iconRes, link.title(context), link.value)) }
            adapter.whiteSectionEnd()
            items.add(UItem.asHeader(LocaleController.getString(R.string.HeliSupportHeader)))
            adapter.whiteSectionStart()
            HeliHubCategories.donations().forEach { donation ->
                donationDispatch[++id] = donation
                items.add(UItem.asButton(id, context.getDrawable(donation.iconRes), donation.network).keepIconColors().also {
                    it.textValue = donation.shortAddress
                })
            }
            adapter.whiteSectionEnd()
            // Id -1 is never put in a map, so tapping this footer does nothing; only its tagged
            // text opens a link.
            items.add(UItem.asShadow(-1, AndroidUtilities.replaceSingleTag(LocaleController.getString(R.string.HeliSupportInfo)) {
                Browser.openUrl(context, "https://t.me/example_channel")
            }))
            return
        }

        var anyResult = false
        // Items are created fresh on each rebuild, with refresh as the change callback, so the
        // rows always show the provider's current state.
        HeliSettingsProviders.all.forEach { provider ->
            val raw = provider.createItems(context, currentAccount) { refresh() }
            // A provider whose title or subtitle matches a query of 3+ characters shows all its items
            val providerMatches = q.length >= 3 && (
                    LocaleController.getString(provider.titleRes).contains(q, true) ||
                            LocaleController.getString(provider.subtitleRes).contains(q, true)
                    )
            // A title match needs at least 3 characters: a 2-character query such as "ab" filters
            // row by row even if the provider title contains it.
            val matches = if (providerMatches) raw else raw.filter { it.matches(q) }
            // Only these four kinds count and get rows; any other kind falls to the else branch
            // and is dropped.
            val settingCount = matches.count { it is HeliSettingItem.Check || it is HeliSettingItem.Action || it is HeliSettingItem.Group || it is HeliSettingItem.Link }
            // A provider with no matching setting row gets no header or section.
            if (settingCount == 0) return@forEach
            anyResult = true
            items.add(UItem.asHeader(LocaleController.getString(provider.titleRes)))
            adapter.whiteSectionStart()
            matches.forEach { item ->
                when (item) {
                    is HeliSettingItem.Check -> { dispatch[++id] = item; items.add(HeliItemMapper.check(id, item, false)) }
                    is HeliSettingItem.Action -> { dispatch[++id] = item; items.add(HeliItemMapper.action(id, item)) }
                    is HeliSettingItem.Group -> {
                        // When no child matches, for example when only the group title matched,
                        // the whole group is shown.
                        val filteredChildren = item.children.filter { providerMatches || it.title.contains(q, true) || it.subtitle?.contains(q, true) == true }
                        (filteredChildren.ifEmpty { item.children }).forEach { child -> dispatch[++id] = child; items.add(HeliItemMapper.check(id, child, false)) }
                    }
                    is HeliSettingItem.Link -> { dispatch[++id] = item; items.add(HeliItemMapper.sectionLink(id, item.iconRes, item.title, item.value)) }
                    else -> Unit
                }
            }
            adapter.whiteSectionEnd()
        }
        // The empty-results note appears only if no provider contributed a row.
        if (!anyResult) items.add(UItem.asShadow(LocaleController.getString(R.string.HeliSearchSettingsEmpty)))
    }

    /**
     * Case-insensitive substring test. A Group also matches through any child's title or subtitle,
     * and kinds other than these four never match.
     */
    private fun HeliSettingItem.matches(query: String): Boolean = when (this) {
        is HeliSettingItem.Check -> title.contains(query, true) || subtitle?.contains(query, true) == true
        is HeliSettingItem.Action -> title.contains(query, true) || value?.contains(query, true) == true
        is HeliSettingItem.Group -> title.contains(query, true) || children.any { it.title.contains(query, true) || it.subtitle?.contains(query, true) == true }
        is HeliSettingItem.Link -> title.contains(query, true) || subtitle?.contains(query, true) == true || value?.contains(query, true) == true
        else -> false
    }

    /**
     * Search rows are checked first through dispatch. Categories, donations and links are handled
     * only when the query is blank.
     */
    private fun onItemClick(item: UItem, view: View, position: Int, x: Float, y: Float) {
        val setting = dispatch[item.id]
        if (setting != null) {
            // Ids in dispatch can be stale once the hub layout is showing, so taps are ignored
            // unless a query is active.
            if (query.trim().isEmpty()) return
            // A disabled Check or Action still ends the handling here and does nothing.
            if (setting is HeliSettingItem.Check && setting.enabled) {
                // The provider stores the new value, then the rebuild recreates the items so the
                // row shows it.
                setting.onChange(!setting.checked)
                refresh()
            } else if (setting is HeliSettingItem.Action && setting.enabled) {
                // An exception from the action is swallowed, and the list is still rebuilt.
                runCatching { setting.onClick() }
                refresh()
            } else if (setting is HeliSettingItem.Link) {
                // A link only opens and does not rebuild the list.
                runCatching { setting.onClick(this) }
            }
            return
        }
        if (query.isNotBlank()) return
        val category = categoryDispatch[item.id]
        if (category != null) {
            HeliSettingsProviders.provider(category)?.let { presentFragment(HeliSectionActivity(it)) }
            return
        }
        donationDispatch[item.id]?.let { donation ->
            if (AndroidUtilities.addToClipboard(donation.address) && AndroidUtilities.shouldShowClipboardToast()) {
                BulletinFactory.of(this).createCopyBulletin(LocaleController.getString(R.string.HeliSupportAddressCopied)).show()
            }
            return
        }
        linkDispatch[item.id]?.let { runCatching { it.open(this) } }
    }

    override fun onResume() {
        super.onResume()
        // listView is null until createView runs. Rebuilding here shows settings that were changed
        // in a section screen.
        if (listView != null) refresh()
    }

    fun refresh() {
        (listView?.adapterProp as? UniversalAdapter)?.update(true)
    }

    override fun onBackPressed(closeSearch: Boolean): Boolean {
        val ab = actionBar
        // While the search field is visible, back returns false to keep the screen, and the field
        // closes only when closeSearch is true.
        if (ab != null && ab.isSearchFieldVisible) {
            if (closeSearch) ab.closeSearchField()
            return false
        }
        return super.onBackPressed(closeSearch)
    }

    override fun onFragmentDestroy() {
        // Every registered provider is notified, including ones whose section was never opened.
        HeliSettingsProviders.all.forEach { it.onScreenClosed() }
        super.onFragmentDestroy()
    }
}
