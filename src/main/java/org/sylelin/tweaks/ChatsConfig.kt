/*
 * Holds chat-related settings from one SharedPreferences file and keeps a volatile in-memory copy
 * of each value, so reads do not go back to preferences each time. ensureLoaded fills every copy
 * once from the file and clamps integer indices to their valid ranges. Each getter calls it and
 * then returns the copy. Each setter calls it, updates the copy and queues an asynchronous write
 * with apply(). Helpers derive values such as scale factors, corner radii and skip lengths, and
 * two routines use the settings to classify a dialog and to filter and reorder a message context
 * menu.
 */
package org.sylelin.tweaks

import android.content.Context
import android.content.SharedPreferences

import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.MessagesController

object ChatsConfig {
    /**
     * Double-tap skip lengths in seconds; the stored skip index picks one entry, so index 0..3
     * maps to 5, 10, 15 or 30 seconds.
     */
    val SKIP_TIME_OPTIONS = intArrayOf(5, 10, 15, 30)

    /**
     * Opened on first access only, in private mode; later accesses reuse the same instance.
     */
    private val prefsLazy by lazy {
        ApplicationLoader.applicationContext.getSharedPreferences("sylelin_chats", Context.MODE_PRIVATE)
    }
    /**
     * Every read and write below goes through this accessor, so the file is not opened until
     * something first needs it.
     */
    private val prefs: SharedPreferences get() = prefsLazy

    /**
     * Read and written only inside the synchronized reload and ensureLoaded, which gives it
     * visibility across threads without being volatile.
     */
    private var loaded = false

    /**
     * Each initializer equals the default passed to the matching read in ensureLoaded, so a getter
     * called before loading succeeds returns the same value an empty preferences file would give.
     */
    @Volatile private var stickerSizeCache: Int = 1
    @Volatile private var hideTimeOnStickersCache: Boolean = true
    @Volatile private var repliesColorsCache: Boolean = true
    @Volatile private var repliesEmojiCache: Boolean = true
    @Volatile private var repliesBackgroundCache: Boolean = true
    @Volatile private var stickerShapeCache: Int = 1
    @Volatile private var unlimitedRecentsCache: Boolean = true
    @Volatile private var hideReactionsChannelsCache: Boolean = false
    @Volatile private var hideReactionsGroupsCache: Boolean = false
    @Volatile private var hideReactionsPrivateCache: Boolean = false
    @Volatile private var bottomButtonCache: Int = 0
    @Volatile private var quickSwipeChannelsCache: Boolean = true
    @Volatile private var quickSwipeTopicsCache: Boolean = true
    @Volatile private var hideKeyboardOnScrollCache: Boolean = true
    @Volatile private var commaAfterMentionCache: Boolean = true
    @Volatile private var hideSendAsCache: Boolean = false
    @Volatile private var removeTailCache: Boolean = true
    @Volatile private var hideShareCache: Boolean = true
    @Volatile private var menuCopyPhotoCache: Boolean = true
    @Volatile private var menuSaveCache: Boolean = false
    @Volatile private var menuRepeatCache: Boolean = false
    @Volatile private var menuClearCache: Boolean = true
    @Volatile private var menuHistoryCache: Boolean = true
    @Volatile private var menuReportCache: Boolean = true
    @Volatile private var menuDetailsCache: Boolean = false
    @Volatile private var groupMessageMenuCache: Boolean = true
    @Volatile private var cameraTypeCache: Int = 0
    @Volatile private var rememberLastCameraCache: Boolean = true
    @Volatile private var lastCameraFrontCache: Boolean = true
    @Volatile private var staticZoomCache: Boolean = false
    @Volatile private var hideInstantCameraTileCache: Boolean = false
    @Volatile private var skipTimeIdxCache: Int = 1
    @Volatile private var swipeToPipCache: Boolean = true
    @Volatile private var unmuteWithVolumeCache: Boolean = true
    @Volatile private var autopauseVideoCache: Boolean = true
    @Volatile private var autopauseVoiceCache: Boolean = false
    @Volatile private var autopauseRoundCache: Boolean = false

    /**
     * Clearing the flag before calling ensureLoaded makes it read every key again; the lock is
     * reentrant, so the nested synchronized call does not block.
     */
    @Synchronized
    fun reload() { loaded = false; ensureLoaded() }

    @Synchronized
    fun ensureLoaded() {
        // After the first complete pass this returns at once, which keeps the ensureLoaded call at
        // the top of every getter and setter cheap.
        if (loaded) return
        // Without an application context it returns without setting loaded, so the caches keep
        // their initial values and the next call tries again.
        if (ApplicationLoader.applicationContextOrNull() == null) return
        prefs.also { p ->
            stickerSizeCache = p.getInt("sticker_size_idx", 1).coerceIn(0, 2)
            hideTimeOnStickersCache = p.getBoolean("hide_time_on_stickers", true)
            repliesColorsCache = p.getBoolean("replies_colors", true)
            repliesEmojiCache = p.getBoolean("replies_emoji", true)
            repliesBackgroundCache = p.getBoolean("replies_background", true)
            stickerShapeCache = p.getInt("sticker_shape", 1).coerceIn(0, 2)
            unlimitedRecentsCache = p.getBoolean("unlimited_recent_stickers", true)
            hideReactionsChannelsCache = p.getBoolean("hide_reactions_channels", false)
            hideReactionsGroupsCache = p.getBoolean("hide_reactions_groups", false)
            hideReactionsPrivateCache = p.getBoolean("hide_reactions_private", false)
            bottomButtonCache = p.getInt("bottom_button", 0).coerceIn(0, 1)
            quickSwipeChannelsCache = p.getBoolean("quick_swipe_channels", true)
            quickSwipeTopicsCache = p.getBoolean("quick_swipe_topics", true)
            hideKeyboardOnScrollCache = p.getBoolean("hide_keyboard_on_scroll", true)
            commaAfterMentionCache = p.getBoolean("comma_after_mention", true)
            hideSendAsCache = p.getBoolean("hide_send_as_button", false)
            removeTailCache = p.getBoolean("remove_message_tail", true)
            hideShareCache = p.getBoolean("hide_side_share_button", true)
            menuCopyPhotoCache = p.getBoolean("menu_copy_photo", true)
            menuSaveCache = p.getBoolean("menu_save", false)
            menuRepeatCache = p.getBoolean("menu_repeat", false)
            menuClearCache = p.getBoolean("menu_clear", true)
            menuHistoryCache = p.getBoolean("menu_history", true)
            menuReportCache = p.getBoolean("menu_report", true)
            menuDetailsCache = p.getBoolean("menu_details", false)
            groupMessageMenuCache = p.getBoolean("group_message_menu", true)
            cameraTypeCache = p.getInt("camera_type", 0).coerceIn(0, 1)
            rememberLastCameraCache = p.getBoolean("remember_last_camera", true)
            lastCameraFrontCache = p.getBoolean("last_camera_front", true)
            staticZoomCache = p.getBoolean("static_zoom", false)
            hideInstantCameraTileCache = p.getBoolean("hide_instant_camera_tile", false)
            // The upper bound follows the options array length: 4 entries give 0..3. Adding or
            // removing an option also changes the accepted range.
            skipTimeIdxCache = p.getInt("double_tap_skip_idx", 1).coerceIn(0, SKIP_TIME_OPTIONS.size - 1)
            swipeToPipCache = p.getBoolean("swipe_to_pip", true)
            unmuteWithVolumeCache = p.getBoolean("unmute_with_volume", true)
            autopauseVideoCache = p.getBoolean("autopause_video", true)
            autopauseVoiceCache = p.getBoolean("autopause_voice", false)
            autopauseRoundCache = p.getBoolean("autopause_round", false)
        }
        // Set only after every field is filled, so an exception while reading leaves loaded false
        // and the next call reads again.
        loaded = true
    }

    /**
     * The getter and setter pairs below share one shape. The setter clamps the value where it is
     * an index and stores the result in the cache first, so following reads see it at once. It
     * then writes the key with apply(), which updates the preferences in memory and saves to disk
     * in the background.
     */
    @JvmStatic fun stickerSizeIndex(): Int { ensureLoaded(); return stickerSizeCache }
    /**
     * Clamps before storing, so both the cache and the file hold only 0..2; setStickerSizeIndex(9)
     * stores 2.
     */
    @JvmStatic fun setStickerSizeIndex(index: Int) { ensureLoaded(); stickerSizeCache = index.coerceIn(0, 2); prefs.edit().putInt("sticker_size_idx", stickerSizeCache).apply() }

    // 75% / 100% (стандарт) / 130%
    @JvmStatic fun stickerScale(): Float = when (stickerSizeIndex()) { 0 -> 0.75f; 1 -> 1.00f; 2 -> 1.30f; else -> 1.00f }

    @JvmStatic fun hideTimeOnStickers(): Boolean { ensureLoaded(); return hideTimeOnStickersCache }
    @JvmStatic fun setHideTimeOnStickers(v: Boolean) { ensureLoaded(); hideTimeOnStickersCache = v; prefs.edit().putBoolean("hide_time_on_stickers", v).apply() }

    @JvmStatic fun repliesColors(): Boolean { ensureLoaded(); return repliesColorsCache }
    @JvmStatic fun setRepliesColors(v: Boolean) { ensureLoaded(); repliesColorsCache = v; prefs.edit().putBoolean("replies_colors", v).apply() }

    @JvmStatic fun repliesEmoji(): Boolean { ensureLoaded(); return repliesEmojiCache }
    @JvmStatic fun setRepliesEmoji(v: Boolean) { ensureLoaded(); repliesEmojiCache = v; prefs.edit().putBoolean("replies_emoji", v).apply() }

    @JvmStatic fun repliesBackground(): Boolean { ensureLoaded(); return repliesBackgroundCache }
    @JvmStatic fun setRepliesBackground(v: Boolean) { ensureLoaded(); repliesBackgroundCache = v; prefs.edit().putBoolean("replies_background", v).apply() }

    // Радиус скругления: 0 = без скругления, 1 = 10dp (стандарт), 2 = 20dp.
    @JvmStatic fun stickerShape(): Int { ensureLoaded(); return stickerShapeCache }
    /**
     * Same clamp as the size index; the stored shape feeds stickerCornerDp.
     */
    @JvmStatic fun setStickerShape(v: Int) { ensureLoaded(); stickerShapeCache = v.coerceIn(0, 2); prefs.edit().putInt("sticker_shape", stickerShapeCache).apply() }

    /**
     * Index 1 gives 10 and 2 gives 20; 0, the only other value the clamped setting can hold, gives
     * 0.
     */
    @JvmStatic fun stickerCornerDp(): Int = when (stickerShape()) { 1 -> 10; 2 -> 20; else -> 0 }

    @JvmStatic fun unlimitedRecentStickers(): Boolean { ensureLoaded(); return unlimitedRecentsCache }
    @JvmStatic fun setUnlimitedRecentStickers(v: Boolean) { ensureLoaded(); unlimitedRecentsCache = v; prefs.edit().putBoolean("unlimited_recent_stickers", v).apply() }

    @JvmStatic fun hideReactionsChannels(): Boolean { ensureLoaded(); return hideReactionsChannelsCache }
    @JvmStatic fun setHideReactionsChannels(v: Boolean) { ensureLoaded(); hideReactionsChannelsCache = v; prefs.edit().putBoolean("hide_reactions_channels", v).apply() }

    @JvmStatic fun hideReactionsGroups(): Boolean { ensureLoaded(); return hideReactionsGroupsCache }
    @JvmStatic fun setHideReactionsGroups(v: Boolean) { ensureLoaded(); hideReactionsGroupsCache = v; prefs.edit().putBoolean("hide_reactions_groups", v).apply() }

    @JvmStatic fun hideReactionsPrivate(): Boolean { ensureLoaded(); return hideReactionsPrivateCache }
    @JvmStatic fun setHideReactionsPrivate(v: Boolean) { ensureLoaded(); hideReactionsPrivateCache = v; prefs.edit().putBoolean("hide_reactions_private", v).apply() }

    /**
     * Takes the codes produced by dialogChatType: 1 uses the channel setting and 2 the group
     * setting, while 0 or any other value falls back to the private setting.
     */
    @JvmStatic fun hideReactionsForType(chatType: Int): Boolean = when (chatType) {
        1 -> hideReactionsChannels()
        2 -> hideReactionsGroups()
        else -> hideReactionsPrivate()
    }

    @JvmStatic fun bottomButton(): Int { ensureLoaded(); return bottomButtonCache }
    /**
     * Clamped to 0..1, so setBottomButton(3) stores 1 and setBottomButton(-1) stores 0.
     */
    @JvmStatic fun setBottomButton(v: Int) { ensureLoaded(); bottomButtonCache = v.coerceIn(0, 1); prefs.edit().putInt("bottom_button", bottomButtonCache).apply() }

    @JvmStatic fun quickSwipeChannels(): Boolean { ensureLoaded(); return quickSwipeChannelsCache }
    @JvmStatic fun setQuickSwipeChannels(v: Boolean) { ensureLoaded(); quickSwipeChannelsCache = v; prefs.edit().putBoolean("quick_swipe_channels", v).apply() }

    @JvmStatic fun quickSwipeTopics(): Boolean { ensureLoaded(); return quickSwipeTopicsCache }
    @JvmStatic fun setQuickSwipeTopics(v: Boolean) { ensureLoaded(); quickSwipeTopicsCache = v; prefs.edit().putBoolean("quick_swipe_topics", v).apply() }

    // Разрешён ли быстрый свайп-переход в канал / топик с учётом настроек.
    @JvmStatic
    fun allowQuickSwipeTransition(isChannel: Boolean, isTopic: Boolean): Boolean {
        // Reads the caches directly after one load instead of going through the two getters.
        ensureLoaded()
        // A channel needs the channel flag and a topic needs the topic flag; when a dialog is
        // both, both must be on, and when it is neither the result is true. Example: isChannel
        // true and isTopic false gives true with channels on and false with channels off, whatever
        // the topic setting.
        if (isChannel && !quickSwipeChannelsCache) return false
        return !isTopic || quickSwipeTopicsCache
    }

    @JvmStatic fun hideKeyboardOnScroll(): Boolean { ensureLoaded(); return hideKeyboardOnScrollCache }
    @JvmStatic fun setHideKeyboardOnScroll(v: Boolean) { ensureLoaded(); hideKeyboardOnScrollCache = v; prefs.edit().putBoolean("hide_keyboard_on_scroll", v).apply() }

    @JvmStatic fun commaAfterMention(): Boolean { ensureLoaded(); return commaAfterMentionCache }
    @JvmStatic fun setCommaAfterMention(v: Boolean) { ensureLoaded(); commaAfterMentionCache = v; prefs.edit().putBoolean("comma_after_mention", v).apply() }

    // false по умолчанию (кнопку показываем).
    @JvmStatic fun hideSendAsButton(): Boolean { ensureLoaded(); return hideSendAsCache }
    @JvmStatic fun setHideSendAsButton(v: Boolean) { ensureLoaded(); hideSendAsCache = v; prefs.edit().putBoolean("hide_send_as_button", v).apply() }

    // Убрать хвостик у пузырей сообщений.
    @JvmStatic fun removeMessageTail(): Boolean { ensureLoaded(); return removeTailCache }
    @JvmStatic fun setRemoveMessageTail(v: Boolean) { ensureLoaded(); removeTailCache = v; prefs.edit().putBoolean("remove_message_tail", v).apply() }

    // Скрыть боковую кнопку «поделиться».
    @JvmStatic fun hideSideShareButton(): Boolean { ensureLoaded(); return hideShareCache }
    @JvmStatic fun setHideSideShareButton(v: Boolean) { ensureLoaded(); hideShareCache = v; prefs.edit().putBoolean("hide_side_share_button", v).apply() }

    // Пункты контекстного меню сообщений — каждый тумблер независим.
    @JvmStatic fun menuCopyPhoto(): Boolean { ensureLoaded(); return menuCopyPhotoCache }
    @JvmStatic fun setMenuCopyPhoto(v: Boolean) { ensureLoaded(); menuCopyPhotoCache = v; prefs.edit().putBoolean("menu_copy_photo", v).apply() }
    /**
     * When off, applyMessageMenuFilter drops four ids at once.
     */
    @JvmStatic fun menuSave(): Boolean { ensureLoaded(); return menuSaveCache }
    @JvmStatic fun setMenuSave(v: Boolean) { ensureLoaded(); menuSaveCache = v; prefs.edit().putBoolean("menu_save", v).apply() }
    @JvmStatic fun menuRepeat(): Boolean { ensureLoaded(); return menuRepeatCache }
    @JvmStatic fun setMenuRepeat(v: Boolean) { ensureLoaded(); menuRepeatCache = v; prefs.edit().putBoolean("menu_repeat", v).apply() }
    @JvmStatic fun menuClear(): Boolean { ensureLoaded(); return menuClearCache }
    @JvmStatic fun setMenuClear(v: Boolean) { ensureLoaded(); menuClearCache = v; prefs.edit().putBoolean("menu_clear", v).apply() }
    @JvmStatic fun menuHistory(): Boolean { ensureLoaded(); return menuHistoryCache }
    @JvmStatic fun setMenuHistory(v: Boolean) { ensureLoaded(); menuHistoryCache = v; prefs.edit().putBoolean("menu_history", v).apply() }
    @JvmStatic fun menuReport(): Boolean { ensureLoaded(); return menuReportCache }
    @JvmStatic fun setMenuReport(v: Boolean) { ensureLoaded(); menuReportCache = v; prefs.edit().putBoolean("menu_report", v).apply() }
    /**
     * When off, applyMessageMenuFilter drops two ids.
     */
    @JvmStatic fun menuDetails(): Boolean { ensureLoaded(); return menuDetailsCache }
    @JvmStatic fun setMenuDetails(v: Boolean) { ensureLoaded(); menuDetailsCache = v; prefs.edit().putBoolean("menu_details", v).apply() }
    /**
     * Controls only the reordering step of applyMessageMenuFilter, not which items are hidden.
     */
    @JvmStatic fun groupMessageMenu(): Boolean { ensureLoaded(); return groupMessageMenuCache }
    @JvmStatic fun setGroupMessageMenu(v: Boolean) { ensureLoaded(); groupMessageMenuCache = v; prefs.edit().putBoolean("group_message_menu", v).apply() }

    // 0 = камера heli (по умолчанию), 1 = другая.
    @JvmStatic fun cameraType(): Int { ensureLoaded(); return cameraTypeCache }
    /**
     * Clamped to 0..1, so setCameraType(-3) stores 0 and setCameraType(7) stores 1.
     */
    @JvmStatic fun setCameraType(v: Int) { ensureLoaded(); cameraTypeCache = v.coerceIn(0, 1); prefs.edit().putInt("camera_type", cameraTypeCache).apply() }
    /**
     * True only for type 0, the default.
     */
    @JvmStatic fun cameraTypeHeli(): Boolean = cameraType() == 0

    // Если включено, lastCameraFront возвращает сохранённую сторону камеры.
    @JvmStatic fun rememberLastCamera(): Boolean { ensureLoaded(); return rememberLastCameraCache }
    @JvmStatic fun setRememberLastCamera(v: Boolean) { ensureLoaded(); rememberLastCameraCache = v; prefs.edit().putBoolean("remember_last_camera", v).apply() }
    /**
     * When remembering is off, the caller's default is returned, although setLastCameraFront still
     * keeps recording the side.
     */
    @JvmStatic fun lastCameraFront(default: Boolean): Boolean {
        ensureLoaded(); return if (rememberLastCameraCache) lastCameraFrontCache else default
    }
    @JvmStatic fun setLastCameraFront(v: Boolean) { ensureLoaded(); lastCameraFrontCache = v; prefs.edit().putBoolean("last_camera_front", v).apply() }

    @JvmStatic fun staticZoom(): Boolean { ensureLoaded(); return staticZoomCache }
    @JvmStatic fun setStaticZoom(v: Boolean) { ensureLoaded(); staticZoomCache = v; prefs.edit().putBoolean("static_zoom", v).apply() }

    @JvmStatic fun hideInstantCameraTile(): Boolean { ensureLoaded(); return hideInstantCameraTileCache }
    @JvmStatic fun setHideInstantCameraTile(v: Boolean) { ensureLoaded(); hideInstantCameraTileCache = v; prefs.edit().putBoolean("hide_instant_camera_tile", v).apply() }

    // Шаг перемотки по двойному тапу: индекс в SKIP_TIME_OPTIONS (секунды);
    // doubleTapSkipMs переводит значение в миллисекунды.
    @JvmStatic fun skipTimeIndex(): Int { ensureLoaded(); return skipTimeIdxCache }
    /**
     * Clamped against the options array, so setSkipTimeIndex(10) stores 3.
     */
    @JvmStatic fun setSkipTimeIndex(v: Int) { ensureLoaded(); skipTimeIdxCache = v.coerceIn(0, SKIP_TIME_OPTIONS.size - 1); prefs.edit().putInt("double_tap_skip_idx", skipTimeIdxCache).apply() }
    /**
     * The index cannot leave the array because it is clamped on read and on write; the default
     * index 1 gives 10 * 1000 = 10000 ms.
     */
    @JvmStatic fun doubleTapSkipMs(): Long = SKIP_TIME_OPTIONS[skipTimeIndex()] * 1000L

    @JvmStatic fun swipeToPip(): Boolean { ensureLoaded(); return swipeToPipCache }
    @JvmStatic fun setSwipeToPip(v: Boolean) { ensureLoaded(); swipeToPipCache = v; prefs.edit().putBoolean("swipe_to_pip", v).apply() }

    @JvmStatic fun unmuteWithVolumeButtons(): Boolean { ensureLoaded(); return unmuteWithVolumeCache }
    @JvmStatic fun setUnmuteWithVolumeButtons(v: Boolean) { ensureLoaded(); unmuteWithVolumeCache = v; prefs.edit().putBoolean("unmute_with_volume", v).apply() }

    // Автопауза видео / голосовых / кружков.
    @JvmStatic fun autopauseVideo(): Boolean { ensureLoaded(); return autopauseVideoCache }
    @JvmStatic fun setAutopauseVideo(v: Boolean) { ensureLoaded(); autopauseVideoCache = v; prefs.edit().putBoolean("autopause_video", v).apply() }
    @JvmStatic fun autopauseVoice(): Boolean { ensureLoaded(); return autopauseVoiceCache }
    @JvmStatic fun setAutopauseVoice(v: Boolean) { ensureLoaded(); autopauseVoiceCache = v; prefs.edit().putBoolean("autopause_voice", v).apply() }
    @JvmStatic fun autopauseRound(): Boolean { ensureLoaded(); return autopauseRoundCache }
    @JvmStatic fun setAutopauseRound(v: Boolean) { ensureLoaded(); autopauseRoundCache = v; prefs.edit().putBoolean("autopause_round", v).apply() }

    // 0 = не чат / неизвестно, 1 = канал, 2 = группа.
    @JvmStatic
    fun dialogChatType(account: Int, dialogId: Long): Int {
        // An exception from loading or from the lookup yields 0 instead of reaching the caller.
        return try {
            ensureLoaded()
            // 0 returns before any lookup.
            if (dialogId == 0L) return 0
            // Looks the chat up under the negated dialog id, so dialog -100 is queried as chat
            // 100; a null result or an exception from the lookup gives 0.
            val chat = try { MessagesController.getInstance(account).getChat(-dialogId) } catch (_: Throwable) { null } ?: return 0
            // Only a channel whose megagroup flag is false counts as 1; every other chat found,
            // including megagroup channels, is 2.
            when { ChatObject.isChannel(chat) && !chat.megagroup -> 1; else -> 2 }
        } catch (_: Throwable) { 0 }
    }

    /**
     * Edits three parallel lists in place: list and icon hold the entries and arr their ids, and
     * entries at the same index belong together, so all three must have the same length. The menu
     * settings decide which ids are hidden; the photo copy id is hidden only when type is 4.
     */
    @JvmStatic
    fun applyMessageMenuFilter(list: MutableList<Any?>, arr: MutableList<Int>, icon: MutableList<Any?>, type: Int) {
        ensureLoaded()
        // Any exception is caught and dropped, leaving the lists in whatever state the edits had
        // reached.
        try {
            // Collects ids to drop; one disabled setting may add several ids.
            val hide = HashSet<Int>()
            if (!menuCopyPhotoCache && type == 4) hide.add(3)
            if (!menuSaveCache) { hide.add(4); hide.add(7); hide.add(10); hide.add(11) }
            if (!menuRepeatCache) hide.add(0)
            if (!menuClearCache) hide.add(24)
            if (!menuHistoryCache) hide.add(203)
            if (!menuReportCache) hide.add(23)
            if (!menuDetailsCache) { hide.add(28); hide.add(115) }
            // Skips the scan when nothing is to be hidden.
            if (hide.isNotEmpty()) {
                // Walks from the end so removing index k does not shift the indices still to be
                // checked; every occurrence of a hidden id is removed.
                var k = arr.size - 1
                while (k >= 0) { if (hide.contains(arr[k])) { arr.removeAt(k); list.removeAt(k); icon.removeAt(k) }; k-- }
            }
            // Moves ids 2 and then 1, when present, to the end in that order. Example: arr [0, 1,
            // 5, 2] becomes [0, 5] with taken [2, 1], then [0, 5, 2, 1]; list and icon move the
            // same way.
            if (groupMessageMenuCache) {
                // Перенос выбранных пунктов в конец меню.
                val order = listOf(2, 1)
                val tl = ArrayList<Any?>(); val ta = ArrayList<Int>(); val ti = ArrayList<Any?>()
                // Only the first occurrence of each id is moved, and the same index is removed
                // from all three lists so they stay aligned.
                for (id in order) { val idx = arr.indexOf(id); if (idx >= 0) { tl.add(list.removeAt(idx)); ta.add(arr.removeAt(idx)); ti.add(icon.removeAt(idx)) } }
                list.addAll(tl); arr.addAll(ta); icon.addAll(ti)
            }
        } catch (_: Throwable) {}
    }

    /**
     * Names the preferences files this module treats as its own; the first is the file this object
     * reads and writes, and this object opens none of the others.
     */
    @JvmStatic
    fun ownedPrefsNames(): List<String> = listOf(
        "sylelin_chats", "sylelin_tweaks", "heli_plugins", "sylelin_filters", "sylelin_menuextras",
        "heli_camera_settings", "sylelin_appearance", "sylelin_general", "sylelin_keeper", "sylelin_ghost", "sylelin_search",
    )
}
