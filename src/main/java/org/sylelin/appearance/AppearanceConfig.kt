/*
 * Keeps the app's appearance settings in a private preferences file called "sylelin_appearance"
 * and caches each cached setting in a volatile field, so getters never touch storage. Each setter
 * writes its cache field first and then persists with apply(). The init block fills the caches
 * when the object is first used, and reload repeats that read later. Drawable ids are resolved
 * through per-pack lookup tables. The Material 3 switch is derived from three flags. The
 * system-font and emoji settings also write to SharedConfig and to the shared "mainconfig"
 * preferences file.
 */
package org.sylelin.appearance

import android.content.Context
import android.content.SharedPreferences
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.R
import org.sylelin.messenger.SharedConfig

/**
 * Appearance settings, persisted in their own SharedPreferences and cached in memory.
 * Loaded once when the object is initialised; [reload] re-reads them.
 */
object AppearanceConfig {

    /**
     * The file is opened lazily, but the init block reads it at once, so the first touch of this
     * object opens the file and needs ApplicationLoader.applicationContext to be available by
     * then.
     */
    private val prefs: SharedPreferences by lazy {
        ApplicationLoader.applicationContext.getSharedPreferences("sylelin_appearance", Context.MODE_PRIVATE)
    }

    /**
     * Shared by the init block and reload. Each default passed here equals the matching field
     * initialiser, so a missing key leaves that setting at its initial value instead of changing
     * it.
     */
    private fun loadBooleans() {
        hideStatusCache = prefs.getBoolean("hide_status", false)
        centerTitleCache = prefs.getBoolean("center_title", false)
        hideStoriesCache = prefs.getBoolean("hide_stories", false)
        hideFloatingButtonCache = prefs.getBoolean("hide_fab", true)
        hideSearchBarCache = prefs.getBoolean("hide_search", false)
        senderMiniAvatarsCache = prefs.getBoolean("sender_mini_avatars", false)
        storyCameraButtonCache = prefs.getBoolean("story_camera_fab", false)
        contactsInChatListCache = prefs.getBoolean("contacts_in_chat_list", false)
    }

    /** Re-reads every cached setting from the preferences. */
    @JvmStatic
    fun reload() {
        // Title text and the emoji flag are not cached, so this call leaves them alone. Every
        // other cached field is overwritten with what the file holds now, and that includes writes
        // to the file that bypassed these setters.
        loadBooleans()
        // The stored int is not clamped on read. A stored 7 makes avatarCornersIndex return 7, and
        // avatarRadiusFraction treats 7 as diamond.
        avatarCornersCache = prefs.getInt("avatar_corners", 2)
        singleCornerRadiusCache = prefs.getBoolean("single_corner", false)
        folderTitleModeCache = prefs.getInt("folder_title", 1)
        notificationCounterCache = prefs.getBoolean("notif_counter", true)
        hideAllChatsTabCache = prefs.getBoolean("hide_all_chats", false)
        iconPackCache = prefs.getInt("icon_pack", 1)
        useSystemFontsCache = prefs.getBoolean("use_system_fonts", false)
        separateHeadersCache = prefs.getBoolean("separate_headers", true)
        disableDividersCache = prefs.getBoolean("disable_dividers", false)
        gooeyAvatarCache = prefs.getBoolean("gooey_avatar", true)
        customThemesInChatsCache = prefs.getBoolean("custom_themes", true)
        glareOnElementsCache = prefs.getBoolean("glare", true)
        forceBlurCache = prefs.getBoolean("force_blur", false)
    }

    /**
     * Every volatile cache plus getter/setter pair below follows one pattern. The field is
     * volatile so that a value set on one thread is visible to getters on other threads.
     */
    @Volatile private var hideStatusCache: Boolean = false
    @JvmStatic
    fun hideStatus(): Boolean = hideStatusCache
    /**
     * The cache is assigned before apply() starts the background write, so hideStatus returns the
     * new value immediately, even before the write reaches disk.
     */
    @JvmStatic
    fun setHideStatus(v: Boolean) { hideStatusCache = v; prefs.edit().putBoolean("hide_status", v).apply() }

    @Volatile private var centerTitleCache: Boolean = false
    @JvmStatic
    fun centerTitle(): Boolean = centerTitleCache
    @JvmStatic
    fun setCenterTitle(v: Boolean) { centerTitleCache = v; prefs.edit().putBoolean("center_title", v).apply() }

    @Volatile private var hideStoriesCache: Boolean = false
    @JvmStatic
    fun hideStories(): Boolean = hideStoriesCache
    @JvmStatic
    fun setHideStories(v: Boolean) { hideStoriesCache = v; prefs.edit().putBoolean("hide_stories", v).apply() }

    /**
     * This setting is the only one in loadBooleans whose default is true. With no stored key, the
     * floating button is hidden.
     */
    @Volatile private var hideFloatingButtonCache: Boolean = true
    @JvmStatic
    fun hideFloatingButton(): Boolean = hideFloatingButtonCache
    @JvmStatic
    fun setHideFloatingButton(v: Boolean) { hideFloatingButtonCache = v; prefs.edit().putBoolean("hide_fab", v).apply() }

    @Volatile private var hideSearchBarCache: Boolean = false
    @JvmStatic
    fun hideSearchBar(): Boolean = hideSearchBarCache
    @JvmStatic
    fun setHideSearchBar(v: Boolean) { hideSearchBarCache = v; prefs.edit().putBoolean("hide_search", v).apply() }

    @Volatile private var senderMiniAvatarsCache: Boolean = false
    @JvmStatic
    fun senderMiniAvatars(): Boolean = senderMiniAvatarsCache
    @JvmStatic
    fun setSenderMiniAvatars(v: Boolean) { senderMiniAvatarsCache = v; prefs.edit().putBoolean("sender_mini_avatars", v).apply() }

    /** Show the story camera floating button. OFF by default. */
    @Volatile private var storyCameraButtonCache: Boolean = false
    @JvmStatic
    fun storyCameraButton(): Boolean = storyCameraButtonCache
    @JvmStatic
    fun setStoryCameraButton(v: Boolean) { storyCameraButtonCache = v; prefs.edit().putBoolean("story_camera_fab", v).apply() }

    /** Contacts in chat list. OFF by default. */
    @Volatile private var contactsInChatListCache: Boolean = false
    @JvmStatic
    fun contactsInChatList(): Boolean = contactsInChatListCache
    @JvmStatic
    fun setContactsInChatList(v: Boolean) { contactsInChatListCache = v; prefs.edit().putBoolean("contacts_in_chat_list", v).apply() }

    /** Custom header text; when it is empty, [appName] is returned. */
    @JvmStatic
    fun titleText(appName: String): String =
        prefs.getString("title_text", "")?.trim().orEmpty().ifEmpty { appName }

    /**
     * The text is stored trimmed, and titleText trims again on read. Passing "" or only spaces
     * therefore makes titleText fall back to appName. Example: storing "  " reads back as "", so
     * appName is returned. Title text is read from the file on every call, not from a cache.
     */
    @JvmStatic
    fun setTitleText(text: String) {
        prefs.edit().putString("title_text", text.trim()).apply()
    }

    // ---- avatar corners ----
    // 0 rounded (18%), 1 circle, 2 diamond.
    @Volatile private var avatarCornersCache: Int = 2
    /**
     * Worked example for dialogAvatarRadiusPx: if dp(sizeDp) is 112 px, half of it is 56. Mode 0
     * gives 56 × 0.18 = 10.08, truncated to 10. Mode 1 gives 28, and mode 2 gives 56. The result
     * is never below 1, so a size of 0 still yields 1.
     */
    @JvmStatic
    fun avatarRadiusFraction(): Float = when (avatarCornersCache) {
        0 -> 0.18f
        1 -> 0.5f
        else -> 1f // diamond
    }
    @JvmStatic
    fun avatarCornersIndex(): Int = avatarCornersCache
    /**
     * The value is clamped before it is cached and stored: 5 becomes 2, and -1 becomes 0. The file
     * therefore only receives 0, 1 or 2 from this setter.
     */
    @JvmStatic
    fun setAvatarCorners(v: Int) { avatarCornersCache = v.coerceIn(0, 2); prefs.edit().putInt("avatar_corners", avatarCornersCache).apply() }

    /**
     * Clip pixel radius for an avatar square of [sizeDp] dp —
     * [avatarRadiusFraction] of the half-size (0.18 rounded, 0.5 circle, 1.0 diamond).
     */
    @JvmStatic
    fun dialogAvatarRadiusPx(sizeDp: Int): Int =
        (AndroidUtilities.dp(sizeDp.toFloat()) / 2 * avatarRadiusFraction()).toInt().coerceAtLeast(1)

    @Volatile private var singleCornerRadiusCache: Boolean = false
    @JvmStatic
    fun singleCornerRadius(): Boolean = singleCornerRadiusCache
    @JvmStatic
    fun setSingleCornerRadius(v: Boolean) { singleCornerRadiusCache = v; prefs.edit().putBoolean("single_corner", v).apply() }

    // ---- folder titles ----
    // 0 icon-only, 1 icon+text, 2 text-only.
    @Volatile private var folderTitleModeCache: Int = 1
    /**
     * No range check is applied here. Any int is cached and stored as given, so callers must pass
     * 0, 1 or 2 themselves.
     */
    @JvmStatic
    fun folderTitleMode(): Int = folderTitleModeCache
    @JvmStatic
    fun setFolderTitleMode(v: Int) { folderTitleModeCache = v; prefs.edit().putInt("folder_title", v).apply() }

    // ---- notification counter ----
    /** ON = count all messages; OFF = count only chats. */
    @Volatile private var notificationCounterCache: Boolean = true
    @JvmStatic
    fun notificationCounter(): Boolean = notificationCounterCache
    @JvmStatic
    fun setNotificationCounter(v: Boolean) { notificationCounterCache = v; prefs.edit().putBoolean("notif_counter", v).apply() }

    /** Drop the "All chats" tab from the folder list (taken globally, not per-account). */
    @Volatile private var hideAllChatsTabCache: Boolean = false
    @JvmStatic
    fun hideAllChatsTab(): Boolean = hideAllChatsTabCache
    @JvmStatic
    fun setHideAllChatsTab(v: Boolean) { hideAllChatsTabCache = v; prefs.edit().putBoolean("hide_all_chats", v).apply() }

    // ---- icon pack ----
    // 0 stock, 1 solar (the default), 2 remix.
    @Volatile private var iconPackCache: Int = 1
    /**
     * Like folderTitleMode, this is stored unclamped. resolveIconFor treats every value other than
     * 0 and 2 the same as 1, returning the solar id unchanged.
     */
    @JvmStatic
    fun iconPack(): Int = iconPackCache
    @JvmStatic
    fun setIconPack(v: Int) { iconPackCache = v; prefs.edit().putInt("icon_pack", v).apply() }

    /** Resolve a solar icon @DrawableRes through the active pack → replacement @DrawableRes. */
    @JvmStatic
    fun resolveIcon(res: Int): Int = resolveIconFor(iconPackCache, res)

    // Solar icon → stock icon.
    private val defaultIcons: Map<Int, Int> by lazy {
        // Keys are solar drawable ids, and values are the ids returned when pack 0 is active. The
        // table is built on the first lookup made with pack 0. Two solar icons map to the same
        // msg_download value.
        mapOf(
            R.drawable.heli_solar_widget     to R.drawable.msg_settings,
            R.drawable.heli_solar_brush      to R.drawable.msg_colors,
            R.drawable.heli_solar_chat       to R.drawable.msg_message,
            R.drawable.heli_solar_ghost      to R.drawable.heli_ic_ghost,
            R.drawable.heli_solar_incognito  to R.drawable.heli_ic_spy,
            R.drawable.heli_solar_filter     to R.drawable.heli_ic_filter,
            R.drawable.heli_solar_pallete    to R.drawable.msg_palette,
            R.drawable.heli_solar_widget_add to R.drawable.heli_ic_plugin,
            R.drawable.heli_solar_box        to R.drawable.msg_archive,
            R.drawable.heli_solar_hamburger  to R.drawable.heli_ic_menu,
            R.drawable.heli_solar_archive_up to R.drawable.msg_share,
            R.drawable.heli_solar_archive_down to R.drawable.msg_download,
            R.drawable.heli_solar_broom      to R.drawable.msg_delete,
            R.drawable.heli_solar_megaphone  to R.drawable.msg_channel,
            R.drawable.heli_solar_users      to R.drawable.msg_contacts,
            R.drawable.heli_solar_code       to R.drawable.msg_link,
            R.drawable.heli_solar_global     to R.drawable.msg_language,
            R.drawable.heli_solar_download   to R.drawable.msg_download,
            R.drawable.heli_solar_pulse      to R.drawable.heli_ic_diag
        )
    }

    /** Pack 0 maps through the stock icons, pack 2 through the remix icons; anything else keeps [res]. */
    @JvmStatic
    fun resolveIconFor(pack: Int, res: Int): Int {
        // The when has no else branch. A pack with no table, or a table lookup that misses, falls
        // through to return res. Example: with pack 0, heli_solar_broom becomes msg_delete. With
        // pack 2, heli_solar_broom has no entry and stays heli_solar_broom.
        when (pack) {
            0 -> defaultIcons[res]?.let { return it }
            2 -> remixIcons[res]?.let { return it }
        }
        return res
    }

    // Solar icon → remix replacement.
    private val remixIcons: Map<Int, Int> by lazy {
        // The remix table has only five entries. Under pack 2, any other solar id is returned as
        // is rather than its stock replacement.
        mapOf(
            R.drawable.heli_solar_hamburger to R.drawable.outline_gram_24,
            R.drawable.heli_solar_chat      to R.drawable.outline_profile_message_24,
            R.drawable.heli_solar_users     to R.drawable.outline_groups_24,
            R.drawable.heli_solar_filter    to R.drawable.outline_shield_plain_24,
            R.drawable.heli_solar_brush     to R.drawable.outline_profile_edit_24
        )
    }

    // ---- use system fonts everywhere ----
    // Drives SharedConfig.useSystemBoldFont and forces the mediumTypeface cache to rebuild.
    @Volatile private var useSystemFontsCache: Boolean = false
    @JvmStatic
    fun useSystemFonts(): Boolean = useSystemFontsCache
    @JvmStatic
    fun setUseSystemFonts(v: Boolean) {
        // The setter updates this object's cache and file, then the SharedConfig flag. It then
        // clears the cached medium typeface and writes the same flag to mainconfig. The two
        // apply() calls write to different files independently.
        useSystemFontsCache = v
        prefs.edit().putBoolean("use_system_fonts", v).apply()
        SharedConfig.useSystemBoldFont = v
        AndroidUtilities.mediumTypeface = null // next access picks the new face
        // The flag lives in the mainconfig prefs file; persist it there too.
        ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE)
            .edit().putBoolean("useSystemBoldFont", v).apply()
    }

    // ---- use device emoji ----
    // OFF = bundled emoji set; ON = the device's own emoji font.
    // Persists under mainconfig/useSystemEmoji.
    @JvmStatic
    fun useSystemEmoji(): Boolean = SharedConfig.useSystemEmoji
    /**
     * There is no local cache or key for this setting. The getter reads SharedConfig directly, so
     * reload and the init block never change it.
     */
    @JvmStatic
    fun setUseSystemEmoji(v: Boolean) {
        SharedConfig.useSystemEmoji = v
        ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE)
            .edit().putBoolean("useSystemEmoji", v).apply()
    }

    // ---- material 3 ----
    // On when separate headers and gooey avatar are on and dividers are not disabled;
    // setting it flips all three.
    @JvmStatic
    fun md3Enabled(): Boolean = separateHeadersCache && !disableDividersCache && gooeyAvatarCache
    /**
     * Three separate setters run here, each with its own apply(). Another thread reading
     * md3Enabled between them can see a mix of old and new flags. After the call completes,
     * md3Enabled() returns v in both cases: true sets all three parts on, and false turns both the
     * headers and gooey avatar off.
     */
    @JvmStatic
    fun setMd3Enabled(v: Boolean) {
        setSeparateHeaders(v)
        setDisableDividers(!v)
        setGooeyAvatar(v)
    }
    /**
     * With the initial values (headers true, dividers not disabled, gooey true), md3Enabled()
     * returns true before anything is stored.
     */
    @Volatile private var separateHeadersCache: Boolean = true
    @JvmStatic
    fun separateHeaders(): Boolean = separateHeadersCache
    @JvmStatic
    fun setSeparateHeaders(v: Boolean) { separateHeadersCache = v; prefs.edit().putBoolean("separate_headers", v).apply() }
    @Volatile private var disableDividersCache: Boolean = false
    @JvmStatic
    fun disableDividers(): Boolean = disableDividersCache
    @JvmStatic
    fun setDisableDividers(v: Boolean) { disableDividersCache = v; prefs.edit().putBoolean("disable_dividers", v).apply() }
    @Volatile private var gooeyAvatarCache: Boolean = true
    @JvmStatic
    fun gooeyAvatar(): Boolean = gooeyAvatarCache
    @JvmStatic
    fun setGooeyAvatar(v: Boolean) { gooeyAvatarCache = v; prefs.edit().putBoolean("gooey_avatar", v).apply() }

    // ---- custom themes in chats ----
    @Volatile private var customThemesInChatsCache: Boolean = true
    @JvmStatic
    fun customThemesInChats(): Boolean = customThemesInChatsCache
    @JvmStatic
    fun setCustomThemesInChats(v: Boolean) { customThemesInChatsCache = v; prefs.edit().putBoolean("custom_themes", v).apply() }

    // ---- glare on interactive elements ----
    @Volatile private var glareOnElementsCache: Boolean = true
    @JvmStatic
    fun glareOnElements(): Boolean = glareOnElementsCache
    @JvmStatic
    fun setGlareOnElements(v: Boolean) { glareOnElementsCache = v; prefs.edit().putBoolean("glare", v).apply() }

    // ---- force blur style ----
    @Volatile private var forceBlurCache: Boolean = false
    @JvmStatic
    fun forceBlur(): Boolean = forceBlurCache
    @JvmStatic
    fun setForceBlur(v: Boolean) { forceBlurCache = v; prefs.edit().putBoolean("force_blur", v).apply() }

    // Runs after every cache initialiser above, so the stored values win.
    init {
        // These reads repeat the ones in reload, so a new cached setting needs its load line in
        // both places, with the same default as its field initialiser.
        loadBooleans()
        avatarCornersCache = prefs.getInt("avatar_corners", 2)
        singleCornerRadiusCache = prefs.getBoolean("single_corner", false)
        folderTitleModeCache = prefs.getInt("folder_title", 1)
        notificationCounterCache = prefs.getBoolean("notif_counter", true)
        hideAllChatsTabCache = prefs.getBoolean("hide_all_chats", false)
        iconPackCache = prefs.getInt("icon_pack", 1)
        useSystemFontsCache = prefs.getBoolean("use_system_fonts", false)
        separateHeadersCache = prefs.getBoolean("separate_headers", true)
        disableDividersCache = prefs.getBoolean("disable_dividers", false)
        gooeyAvatarCache = prefs.getBoolean("gooey_avatar", true)
        customThemesInChatsCache = prefs.getBoolean("custom_themes", true)
        glareOnElementsCache = prefs.getBoolean("glare", true)
        forceBlurCache = prefs.getBoolean("force_blur", false)
    }

}
