/*
 * Holds a fixed list of built-in module descriptors and copies them into a module catalog. all()
 * returns the list, and byId and byIdIn search it by id. seed walks a list of descriptors and
 * merges each one's string resources with whatever the catalog already stores for that id. It
 * upserts the merged entry, then refreshes the catalog from a status source once, after all the
 * upserts are done. Every seed parameter has a default, so a caller can supply its own catalog,
 * status source, list or logger.
 */
package org.sylelin.modules

import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.R
import org.sylelin.ui.Components.IconBackgroundColors

object ModuleCatalogSource {
    /**
     * Built on first access and then reused, so every call to all() returns the same list
     * instance. Ids must be unique, because lookups return the first match.
     */
    private val entries: List<BuiltInModuleEntry> by lazy {
        listOf(
            BuiltInModuleEntry("calls", R.string.module_calls_title, R.string.HeliModuleCallsAbout, ModuleGroup.CHATS, R.drawable.heli_ic_mod_calls, IconBackgroundColors.GREEN),
            BuiltInModuleEntry("translate", R.string.module_translate_title, R.string.HeliModuleTranslateAbout, ModuleGroup.CHATS, R.drawable.heli_ic_mod_translate, IconBackgroundColors.BLUE_DEEP),
            BuiltInModuleEntry("secret_chats", R.string.module_secret_chats_title, R.string.HeliModuleSecretChatsAbout, ModuleGroup.CHATS, R.drawable.heli_ic_mod_secret_chats, IconBackgroundColors.GREEN),
            BuiltInModuleEntry("rich_editor", R.string.module_rich_editor_title, R.string.HeliModuleRichEditorAbout, ModuleGroup.CHATS, R.drawable.heli_ic_mod_rich_editor, IconBackgroundColors.CYAN),
            BuiltInModuleEntry("stories", R.string.module_stories_title, R.string.HeliModuleStoriesAbout, ModuleGroup.CONTENT, R.drawable.heli_ic_mod_stories, IconBackgroundColors.PURPLE),
            BuiltInModuleEntry("boosts", R.string.module_boosts_title, R.string.HeliModuleBoostsAbout, ModuleGroup.CONTENT, R.drawable.heli_ic_mod_boosts, IconBackgroundColors.PURPLE),
            BuiltInModuleEntry("themes", R.string.module_themes_title, R.string.HeliModuleThemesAbout, ModuleGroup.CONTENT, R.drawable.heli_ic_mod_themes, IconBackgroundColors.ORANGE),
            BuiltInModuleEntry("gifts", R.string.module_gifts_title, R.string.HeliModuleGiftsAbout, ModuleGroup.PAYMENTS, R.drawable.heli_ic_mod_gifts, IconBackgroundColors.RED),
            BuiltInModuleEntry("stars", R.string.module_stars_title, R.string.HeliModuleStarsAbout, ModuleGroup.PAYMENTS, R.drawable.heli_ic_mod_stars, IconBackgroundColors.ORANGE),
            BuiltInModuleEntry("mini_apps", R.string.module_mini_apps_title, R.string.HeliModuleMiniAppsAbout, ModuleGroup.TOOLS, R.drawable.heli_ic_mod_mini_apps, IconBackgroundColors.CYAN),
            BuiltInModuleEntry("business", R.string.module_business_title, R.string.HeliModuleBusinessAbout, ModuleGroup.TOOLS, R.drawable.heli_ic_mod_business, IconBackgroundColors.ORANGE_DEEP),
            BuiltInModuleEntry("passport", R.string.module_passport_title, R.string.HeliModulePassportAbout, ModuleGroup.TOOLS, R.drawable.heli_ic_mod_passport, IconBackgroundColors.GRAY),
            BuiltInModuleEntry("browser", R.string.module_browser_title, R.string.HeliModuleBrowserAbout, ModuleGroup.TOOLS, R.drawable.heli_ic_mod_browser, IconBackgroundColors.BLUE),
            BuiltInModuleEntry("rtc", R.string.module_rtc_title, R.string.HeliModuleRtcAbout),
            BuiltInModuleEntry("privacy", R.string.module_privacy_title, R.string.HeliModulePrivacyAbout)
        )
    }

    /**
     * seed uses this list when no other list is passed in.
     */
    fun all(): List<BuiltInModuleEntry> = entries

    fun byId(id: String): BuiltInModuleEntry? = byIdIn(all(), id)

    /**
     * Linear search where the first match wins. For example, byIdIn(all(), "stars") returns the
     * ninth descriptor, and an id that is not in the list returns null.
     */
    internal fun byIdIn(list: List<BuiltInModuleEntry>, id: String): BuiltInModuleEntry? =
        list.firstOrNull { it.id == id }

    /**
     * Calling seed again with the same list keeps the metadata already in the catalog and only
     * rewrites titleRes and summaryRes, so repeated seeding does not lose catalog data.
     */
    fun seed(
        catalog: ModuleCatalog = moduleCatalogInstance,
        source: ModuleStatusSource = ModuleManagerStatusSource,
        list: List<BuiltInModuleEntry> = all(),
        log: ModuleCatalogResolver.CatalogLog = ModuleCatalogResolver.CatalogLog { FileLog.d(it) }
    ) {
        for (entry in list) {
            // Progress, error and installed revision are reset for every seeded entry.
            val existing = catalog.find(entry.id)
            // With no existing entry the result has group "modules", an empty title and version,
            // size 0, empty capability and permission lists, status AVAILABLE and the descriptor's
            // two resource ids. With an existing entry, its stored fields are carried over and
            // only titleRes and summaryRes come from the descriptor.
            catalog.upsert(
                ModuleCatalogEntry(
                    moduleId = entry.id,
                    group = existing?.group ?: "modules",
                    title = existing?.title.orEmpty(),
                    publisher = existing?.publisher,
                    version = existing?.version.orEmpty(),
                    revisionCode = existing?.revisionCode,
                    sizeBytes = existing?.sizeBytes ?: 0L,
                    trustLevel = existing?.trustLevel,
                    capabilities = existing?.capabilities ?: emptyList(),
                    permissions = existing?.permissions ?: emptyList(),
                    status = existing?.status ?: ModuleStatus.AVAILABLE,
                    summary = existing?.summary,
                    iconSha256 = existing?.iconSha256,
                    titleRes = entry.titleRes,
                    summaryRes = entry.summaryRes,
                    manifest = existing?.manifest,
                    artifactUrl = existing?.artifactUrl,
                    remoteRevisionCode = existing?.remoteRevisionCode
                )
            )
        }
        // Runs once, after the loop, so it sees every seeded entry.
        catalog.refreshFromManager(source)
        if (BuildVars.LOGS_ENABLED) {
            // Reports the size of the list passed in, not how many catalog entries were actually
            // changed.
            log.d("heli-modules: встроенный реестр — ${list.size} модулей")
        }
    }
}
