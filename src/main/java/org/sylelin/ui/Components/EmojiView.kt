/*
 * A vertical panel with a tab row, a search field that starts hidden, and an 8-column scrolling
 * grid. A single fillPage rebuilds the grid from currentPage and the allow, ban and search state.
 * Every setter that changes that state refills the grid afterwards. Taps in the grid go to the
 * delegate, and vertical drags on the tab row go to the drag listener. The chosen page and the
 * recent emoji are stored in the global emoji settings.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme

/**
 * The panel under the input bar with three pages: emoji (recent ones first), the installed stickers
 * and the saved GIFs. A tap hands the pick to the [EmojiViewDelegate]; dragging the tab row up or down
 * tells the [DragListener] (the input bar expands the sticker panel with it). The page shown last is
 * kept in the emoji settings ("selected_page"), the recent emoji too ("recent_emoji").
 */
open class EmojiView(
    @JvmField val fragment: BaseFragment?,
    @JvmField val needAnimatedEmoji: Boolean,
    needStickers: Boolean,
    needGif: Boolean,
    context: Context,
    @JvmField val needSearch: Boolean,
    @JvmField val info: TLRPC.ChatFull?,
    @JvmField val parentSizeNotifierLayout: ViewGroup?,
    private var shouldDrawBackground: Boolean,
    @JvmField val resourcesProvider: Theme.ResourcesProvider?,
    @JvmField val frozen: Boolean,
    newHeightControl: Boolean,
) : LinearLayout(context) {

    /** What the chat does with what is picked in the panel. */
    interface EmojiViewDelegate {
        /**
         * Every method has a default body, so a host overrides only the callbacks it needs.
         */
        fun onBackspace(): Boolean = false
        fun onEmojiSelected(emoji: String?) {}
        fun onCustomEmojiSelected(documentId: Long, document: TLRPC.Document?, emoticon: String?, isRecent: Boolean) {}
        fun onAnimatedEmojiUnlockClick() {}
        fun onStickerSelected(view: View?, document: TLRPC.Document, query: String?, parent: Any?, sendAnimationData: MessageObject.SendAnimationData?, notify: Boolean, scheduleDate: Int, scheduleRepeatPeriod: Int) {}
        fun onStickersSettingsClick() {}
        fun onEmojiSettingsClick(namesArray: ArrayList<*>) {}
        fun onStickersGroupClick(chatId: Long) {}
        fun onGifSelected(view: View?, `object`: Any?, query: String?, parent: Any?, notify: Boolean, scheduleDate: Int, queryId: Int) {}
        fun onGifSelectedForAddCaption(view: View?, `object`: Any?, query: String?, parent: Any?, notify: Boolean, scheduleDate: Int, queryId: Int) {}
        fun onTabOpened(type: Int) {}
        fun onClearEmojiRecent() {}
        fun onShowStickerSet(stickerSet: TLRPC.StickerSet?, inputStickerSet: TLRPC.InputStickerSet?, emoji: Boolean) {}
        fun onStickerSetAdd(stickerSet: TLRPC.StickerSetCovered?) {}
        fun onStickerSetRemove(stickerSet: TLRPC.StickerSetCovered?) {}
        fun onSearchOpenClose(type: Int) {}
        fun isSearchOpened(): Boolean = false
        fun isExpanded(): Boolean = false
        fun canSchedule(): Boolean = false
        fun isInScheduleMode(): Boolean = false
        fun getDialogId(): Long = 0
        fun getThreadId(): Int = 0
        fun showTrendingStickersAlert(layout: TrendingStickersLayout?) {}
        fun invalidateEnterView() {}
        fun getProgressToSearchOpened(): Float = 0f
        fun isUserSelf(): Boolean = false
        fun canAddCaptionToGif(document: TLRPC.Document?): Boolean = false
    }

    /** Hears the tab row dragged up (negative offsets) or down. */
    interface DragListener {
        fun onDragStart()
        /**
         * The velocity is in pixels per second along y, and negative upward. It is 0 when no
         * tracker was kept.
         */
        fun onDragEnd(velocity: Float)
        fun onDragCancel()
        fun onDrag(offset: Int)
    }

    /** The account whose stickers and GIFs the panel shows; the input bar rebuilds the panel after a switch. */
    @JvmField val currentAccount = UserConfig.selectedAccount
    /**
     * Read only while the sticker page is filled. A change appears at the next refill.
     */
    @JvmField var shouldDrawStickerSettings = false
    @JvmField var shouldLightenBackground = true
    @JvmField var isNewHeightControl = newHeightControl
    private var delegate: EmojiViewDelegate? = null
    private var dragListener: DragListener? = null
    private var allowStickers = needStickers
    private var allowGifs = needGif
    private var allowEmoji = true
    /**
     * A banned page shows a notice in place of its items.
     */
    private var emojiBanned = false
    private var stickersBanned = false
    private var bannedChatId = 0L
    /**
     * The last value given to setShowing. It lets a refill happen only when the panel goes from
     * hidden to shown.
     */
    private var showing = false

    /** 0 emoji, 1 stickers, 2 GIFs. */
    var currentPage = MessagesController.getGlobalEmojiSettings().getInt("selected_page", 0)
        private set

    private val tabs = TabRow(context)
    /**
     * Holds the three page tabs by page number so that setAllow can hide them. The Search tab is
     * not in it.
     */
    private val tabViews = arrayOfNulls<TextView>(3)
    /** The sticker search: a typed emoji keeps the stickers whose emoji it is. */
    private val searchField = EditText(context)
    private val pageScroll = ScrollView(context)
    /**
     * fillPage removes all the grid's children and refills it every time.
     */
    private val grid = GridLayout(context)

    init {
        orientation = VERTICAL
        tabs.orientation = HORIZONTAL
        val titles = intArrayOf(R.string.Emoji, R.string.Stickers, R.string.Gifs)
        // The loop index is the page number, so tapping a tab calls setPage with that page.
        for (i in 0..2) {
            val tab = TextView(context)
            tab.text = LocaleController.getString(titles[i])
            tab.gravity = Gravity.CENTER
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            tab.setOnClickListener { setPage(i) }
            // && binds tighter than ||, so a tab is hidden when its own page is not allowed.
            if (i == 1 && !allowStickers || i == 2 && !allowGifs) tab.visibility = GONE
            tabViews[i] = tab
            tabs.addView(tab, LayoutParams(0, AndroidUtilities.dp(40f), 1f))
        }
        // Added after the three page tabs, so the Search tab is child 3 of the row.
        if (needSearch) {
            val search = TextView(context)
            search.text = LocaleController.getString(R.string.Search)
            search.gravity = Gravity.CENTER
            search.setPadding(AndroidUtilities.dp(8f), 0, AndroidUtilities.dp(8f), 0)
            search.setOnClickListener { openSearch() }
            tabs.addView(search, LayoutParams(LayoutParams.WRAP_CONTENT, AndroidUtilities.dp(40f)))
        }
        addView(tabs, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        searchField.hint = LocaleController.getString(R.string.Search)
        searchField.visibility = GONE
        searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit refills the grid, so the sticker filter follows each keystroke. The
            // setText("") in closeSearch also lands here.
            override fun afterTextChanged(s: Editable?) = fillPage()
        })
        addView(searchField, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        grid.columnCount = 8
        pageScroll.addView(grid)
        // Height 0 with weight 1 gives the scroll view all the height left below the tabs and the
        // search field.
        addView(pageScroll, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        // The fallback to the emoji page is not written back to the settings.
        if (currentPage !in 0..2 || currentPage == 1 && !allowStickers || currentPage == 2 && !allowGifs) currentPage = 0
        updateColors()
        // Fills the grid once, after the page check, so a disallowed page is never shown.
        fillPage()
    }

    fun setDelegate(delegate: EmojiViewDelegate?) {
        this.delegate = delegate
    }

    fun setDragListener(listener: DragListener?) {
        dragListener = listener
    }

    /** Which pages the chat allows; a page that is not allowed falls back to the emoji page. */
    fun setAllow(stickers: Boolean, gifs: Boolean, emoji: Boolean) {
        allowStickers = stickers
        allowGifs = gifs
        allowEmoji = emoji
        tabViews[1]?.visibility = if (stickers) VISIBLE else GONE
        tabViews[2]?.visibility = if (gifs) VISIBLE else GONE
        // The fallback bypasses setPage, so it is neither saved nor reported through onTabOpened.
        if (currentPage == 1 && !stickers || currentPage == 2 && !gifs) currentPage = 0
        fillPage()
    }

    /** The chat bans plain text ([emoji]) or [stickers] (for chat [chatId]): those pages say so instead of their content. */
    fun setStickersBanned(emoji: Boolean, stickers: Boolean, chatId: Long) {
        emojiBanned = emoji
        stickersBanned = stickers
        bannedChatId = chatId
        fillPage()
    }

    /** The panel comes into view (true): its content is read again, sticker sets and GIFs may have changed. */
    fun setShowing(showing: Boolean) {
        val wasShowing = this.showing
        this.showing = showing
        // Refills only on a hidden-to-shown change; repeated true calls do not rebuild.
        if (showing && !wasShowing) fillPage()
    }

    fun setShouldDrawBackground(value: Boolean) {
        shouldDrawBackground = value
        updateColors()
    }

    /** Colours from the current theme (the panel's background only where it draws one). */
    fun updateColors() {
        // The background is null where the host draws its own.
        if (shouldDrawBackground) setBackgroundColor(Theme.getColor(Theme.key_chat_emojiPanelBackground, resourcesProvider)) else background = null
        // The page tabs, then the Search tab.
        for (i in 0 until tabs.childCount) {
            (tabs.getChildAt(i) as TextView).setTextColor(Theme.getColor(if (i == currentPage) Theme.key_chat_emojiPanelIconSelected else Theme.key_chat_emojiPanelIcon, resourcesProvider))
        }
    }

    /**
     * True when any installed image sticker set has at least one document. Empty sets do not
     * count.
     */
    fun areThereAnyStickers(): Boolean =
        MediaDataController.getInstance(currentAccount).getStickerSets(MediaDataController.TYPE_IMAGE).any { it.documents.isNotEmpty() }

    fun clearRecentEmoji() {
        // With the key gone, getRecentEmoji reads "" and returns an empty list.
        MessagesController.getGlobalEmojiSettings().edit().remove("recent_emoji").apply()
        fillPage()
    }

    /** The recent emoji, newest first. */
    fun getRecentEmoji(): List<String> =
        MessagesController.getGlobalEmojiSettings().getString("recent_emoji", "")!!.split('\u0001').filter { it.isNotEmpty() }

    private fun addRecentEmoji(emoji: String) {
        // Moves a pick to the front without duplicates. Recent [A, B, C] plus a pick of B gives
        // [B, A, C].
        val recent = ArrayList(getRecentEmoji())
        recent.remove(emoji)
        recent.add(0, emoji)
        // Drops the oldest entries beyond MAX_RECENT (24).
        while (recent.size > MAX_RECENT) recent.removeAt(recent.size - 1)
        MessagesController.getGlobalEmojiSettings().edit().putString("recent_emoji", recent.joinToString("\u0001")).apply()
    }

    private fun openSearch() {
        // An open search is left as is, and the delegate is not told again.
        if (searchField.visibility == VISIBLE) return
        // Search from the emoji page moves to stickers. Through setPage, that also saves the page
        // and reports onTabOpened(3).
        if (currentPage == 0 && allowStickers) setPage(1)
        searchField.visibility = VISIBLE
        searchField.requestFocus()
        // Search type 1 is the sticker search, 2 the GIF search.
        delegate?.onSearchOpenClose(if (currentPage == 2) 2 else 1)
    }

    /** Closes the sticker search; with [stickerSetId] the panel then shows that set's stickers first. */
    fun closeSearch(animated: Boolean, stickerSetId: Long) {
        // The id is kept so that closeSearch(animated) can sort that set first.
        scrollToSetId = stickerSetId
        closeSearch(animated)
    }

    fun closeSearch(animated: Boolean) {
        hideSearchKeyboard()
        // Clearing the field runs fillPage, which zeroes scrollToSetId. The id is saved around
        // setText so the final fillPage still puts that set first.
        val setId = scrollToSetId
        searchField.setText("")
        scrollToSetId = setId
        searchField.visibility = GONE
        fillPage()
    }

    fun hideSearchKeyboard() {
        AndroidUtilities.hideKeyboard(searchField)
    }

    /** Follows the input bar's search animation: the tab row fades out as the search opens. */
    fun searchProgressChanged() {
        val progress = delegate?.getProgressToSearchOpened() ?: 0f
        // Alpha is the opposite of the search progress; a progress of 0.25 gives 0.75.
        tabs.alpha = 1f - progress
        delegate?.invalidateEnterView()
    }

    /**
     * A set id to place first at the next fill. fillPage zeroes it after each fill, so it applies
     * only once.
     */
    private var scrollToSetId = 0L

    private fun setPage(page: Int) {
        // Picking the current page does nothing: no save, no refill, no callback.
        if (page == currentPage) return
        currentPage = page
        // Saved so that the next panel opens on this page.
        MessagesController.getGlobalEmojiSettings().edit().putInt("selected_page", page).apply()
        updateColors()
        fillPage()
        // The input bar hears the emoji page as 0, GIFs as 2 and stickers as 3.
        delegate?.onTabOpened(when (page) { 1 -> 3; 2 -> 2; else -> 0 })
    }

    /**
     * A 26dp centred grid cell. Its click handler receives the cell view.
     */
    private fun cell(text: CharSequence, onClick: (View) -> Unit): TextView {
        val view = TextView(context)
        view.text = text
        view.gravity = Gravity.CENTER
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26f)
        view.setTextColor(Theme.getColor(Theme.key_chat_emojiPanelIcon, resourcesProvider))
        view.setOnClickListener(onClick)
        return view
    }

    private fun note(text: CharSequence) {
        val view = TextView(context)
        view.text = text
        view.setTextColor(Theme.getColor(Theme.key_chat_emojiPanelEmptyText, resourcesProvider))
        // The notice spans every column, so it takes a whole row.
        grid.addView(view, GridLayout.LayoutParams().apply { columnSpec = GridLayout.spec(0, grid.columnCount) })
    }

    /** Fills the grid with the current page's items. */
    private fun fillPage() {
        grid.removeAllViews()
        when (currentPage) {
            0 -> fillEmoji()
            // Any page other than 0 or 1 fills as GIFs.
            1 -> fillStickers()
            else -> fillGifs()
        }
        scrollToSetId = 0L
    }

    private fun fillEmoji() {
        if (emojiBanned) {
            note(LocaleController.getString(R.string.GlobalSendMessageRestricted))
            return
        }
        // The LinkedHashSet keeps the recent emoji first in their order, then the defaults that
        // are not recent, with no repeats.
        val seen = LinkedHashSet(getRecentEmoji())
        seen.addAll(DEFAULT_EMOJI)
        for (emoji in seen) {
            grid.addView(cell(emoji) {
                // The pick is recorded in the settings, but the grid is not refilled, so the new
                // order shows at the next fill.
                addRecentEmoji(emoji)
                delegate?.onEmojiSelected(emoji)
            })
        }
        // The backspace cell ignores the return value of onBackspace.
        grid.addView(cell("\u232B") { delegate?.onBackspace() })
        if (getRecentEmoji().isNotEmpty()) {
            // Present only while there are recent emoji. The delegate decides whether to call
            // clearRecentEmoji.
            grid.addView(cell("\u2715") { delegate?.onClearEmojiRecent() })
        }
    }

    private fun fillStickers() {
        if (stickersBanned) {
            note(LocaleController.getString(R.string.GlobalAttachStickersRestricted))
            return
        }
        // The text is trimmed; an empty query filters nothing.
        val query = searchField.text?.toString()?.trim().orEmpty()
        val sets = ArrayList(MediaDataController.getInstance(currentAccount).getStickerSets(MediaDataController.TYPE_IMAGE))
        // A set picked in the search (or in the sticker sheet) comes first.
        sets.sortBy { if (it.set?.id == scrollToSetId) 0 else 1 }
        var any = false
        for (set in sets) {
            for (document in set.documents) {
                // The sticker's emoji comes from its sticker attribute; a document without one
                // gets "".
                val emoji = document.attributes.firstOrNull { it is TLRPC.TL_documentAttributeSticker }?.alt ?: ""
                // A plain substring match on that emoji. While a query is typed, documents with an
                // empty emoji are never shown.
                if (query.isNotEmpty() && !emoji.contains(query)) continue
                any = true
                grid.addView(cell(emoji.ifEmpty { "?" }) { view ->
                    val location = IntArray(2)
                    // The cell's position in the window. Its centre and size seed the send
                    // animation.
                    view.getLocationInWindow(location)
                    val animation = MessageObject.SendAnimationData()
                    animation.x = location[0] + view.width / 2f
                    animation.y = location[1] + view.height / 2f
                    animation.width = view.width.toFloat()
                    animation.height = view.height.toFloat()
                    // The query is passed as null when empty, the set is the parent, and the
                    // sticker is sent with notification and no schedule.
                    delegate?.onStickerSelected(view, document, query.ifEmpty { null }, set, animation, true, 0, 0)
                })
            }
        }
        // The notice appears when nothing passed the filter, and also when no sets are installed.
        if (!any) note(LocaleController.getString(R.string.NoStickers))
        if (shouldDrawStickerSettings) {
            grid.addView(cell("\u2699") { delegate?.onStickersSettingsClick() })
        }
        // Always present. It builds a trending sticker layout that shares this panel's delegate.
        grid.addView(cell("\u2605") { delegate?.showTrendingStickersAlert(TrendingStickersLayout(context, delegate, resourcesProvider)) })
        val chat = info
        // Appears only when the panel was given chat info; it passes that chat's id.
        if (chat != null) {
            grid.addView(cell("+") { delegate?.onStickersGroupClick(chat.id) })
        }
    }

    private fun fillGifs() {
        val gifs = MediaDataController.getInstance(currentAccount).getRecentGifs()
        if (gifs.isEmpty()) {
            note(LocaleController.getString(R.string.NoGIFs))
            return
        }
        for (gif in gifs) {
            // Every GIF shows as a "GIF" cell. Its parent is "gif", with no query and query id 0.
            grid.addView(cell("GIF") { view -> delegate?.onGifSelected(view, gif, null, "gif", true, 0, 0) })
        }
    }

    /** The tab row: vertical moves past the touch slop become drags for the [DragListener]; taps go to the tabs. */
    private inner class TabRow(context: Context) : LinearLayout(context) {
        private var startY = 0f
        private var dragging = false
        private var velocity: VelocityTracker? = null
        private val slop = ViewConfiguration.get(context).scaledTouchSlop

        override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
            // Without a listener the row never intercepts, so all touches reach the tabs.
            if (dragListener == null) return false
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // rawY is in screen coordinates, so the drag offset does not depend on where
                    // the row itself has moved.
                    startY = event.rawY
                    dragging = false
                    // A tracker left over from an earlier gesture is recycled before a new one is
                    // obtained.
                    velocity?.recycle()
                    velocity = VelocityTracker.obtain().also { it.addMovement(event) }
                }
                MotionEvent.ACTION_MOVE -> {
                    velocity?.addMovement(event)
                    // Only the vertical distance counts. With a slop of 24px, moving 25px up or
                    // down starts the drag.
                    if (Math.abs(event.rawY - startY) > slop) {
                        dragging = true
                        dragListener?.onDragStart()
                        // Returning true takes the gesture from the tab under the finger; later
                        // events come to onTouchEvent.
                        return true
                    }
                }
            }
            return false
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val listener = dragListener ?: return false
            velocity?.addMovement(event)
            when (event.actionMasked) {
                // Claims the down when no tab took it, so that later events reach this view.
                MotionEvent.ACTION_DOWN -> return true
                // The offset is measured from where the finger went down; it is negative while
                // dragging up.
                MotionEvent.ACTION_MOVE -> if (dragging) listener.onDrag((event.rawY - startY).toInt())
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val tracker = velocity
                    // The tracker field is cleared before recycling, so a recycled tracker is
                    // never used again.
                    velocity = null
                    if (dragging) {
                        dragging = false
                        // A cancel ends the drag without a velocity; a lift reports the release
                        // velocity.
                        if (event.actionMasked == MotionEvent.ACTION_CANCEL) {
                            listener.onDragCancel()
                        } else {
                            tracker?.computeCurrentVelocity(1000)
                            listener.onDragEnd(tracker?.yVelocity ?: 0f)
                        }
                    }
                    tracker?.recycle()
                }
            }
            // The row consumes every event it receives while a listener is set.
            return true
        }
    }

    companion object {
        private const val MAX_RECENT = 24
        /** The emoji page's fixed set, after the recent ones. */
        @JvmField val DEFAULT_EMOJI = listOf(
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE09",
            "\uD83D\uDE0E", "\uD83E\uDD14", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE21", "\uD83D\uDE31",
            "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83D\uDCAA", "\u2764\uFE0F",
            "\uD83D\uDD25", "\uD83C\uDF89", "\u2705", "\u274C", "\uD83D\uDC40", "\uD83D\uDE80",
        )
    }
}
