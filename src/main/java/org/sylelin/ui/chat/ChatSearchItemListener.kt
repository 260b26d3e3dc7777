package org.sylelin.ui.chat

import android.animation.ValueAnimator
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.HashtagSearchController
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserObject
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.Adapters.FiltersView
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.ChatActivityContainer
import org.sylelin.ui.Components.CubicBezierInterpolator
import org.sylelin.ui.Components.HashtagActivity
import org.sylelin.ui.Components.ViewPagerFixed

/**
 * Search callbacks for the chat action bar. Every callback reads and writes state through the
 * host, which is looked up from the zone.
 */
class ChatSearchItemListener(
    private val zone: ChatSearchZone,
) : ActionBarMenuItem.ActionBarMenuItemSearchListener() {

    /**
     * Looked up again on every access, so the listener never holds on to a host instance.
     */
    private val host: ChatSearchHost
        get() = zone.getHost()

    private var searchAnimationProgress = 0f

    /**
     * Used as the update callback of the expand and collapse animators. The invalidate makes the
     * fragment redraw with the new progress.
     */
    fun setSearchAnimationProgress(searchAnimationProgress: Float) {
        this.searchAnimationProgress = searchAnimationProgress
        host.getFragmentView()?.invalidate()
    }

    /**
     * Back press steps out one level at a time. It returns false after undoing one step, and true
     * only when nothing is left to undo.
     */
    override fun canCollapseSearch(): Boolean {
        if (host.getAnimatorSearchHashtagHistoryVisibility().value) {
            // when hashtag search history is visible, always allow collapse search by back button
            return true
        }
        val searchingHashtag = host.getSearchingHashtag()
        val tabs = host.getHashtagSearchTabs()
        if (searchingHashtag != null && tabs != null) {
            // Prefers the chat inside the current search page when that page is a container.
            // Otherwise the host's own chat is used, and it must be non-null for the assertion
            // below.
            var chatActivity: ChatActivity? = host.chatActivity()
            val viewPager = host.getSearchViewPager()
            val currentView = viewPager?.currentView
            if (currentView is ChatActivityContainer) {
                chatActivity = currentView.chatActivity
            }
            if (!host.isMessagesSearchListVisibleOf(chatActivity!!)) {
                host.showMessagesSearchListViewOf(chatActivity, true)
                return false
            }
            // The second step back returns the hashtag tabs to the default page, before collapsing
            // is allowed.
            if (tabs.tabs.getCurrentPosition() != zone.defaultSearchPage()) {
                tabs.tabs.scrollToTab(zone.defaultSearchPage(), zone.defaultSearchPage())
                return false
            }
        } else {
            if (host.isMessagesSearchListVisible()) {
                host.showMessagesSearchListView(false)
                return false
            }
        }
        return true
    }

    override fun onSearchFilterCleared(filterData: FiltersView.MediaFilterData?) {
        super.onSearchFilterCleared(filterData)
        host.setSearchingReaction(null)
        host.updateSearchUpDownButtonVisibility(true)
        host.updatePagedownButtonVisibility(true)
        zone.filterMessages = false
    }

    override fun onSearchCollapse() {
        host.setSearching(false)
        host.updatePagedownButtonVisibility(true)
        host.updateSearchUpDownButtonVisibility(true)
        host.getSearchCalendarButton()?.setVisibility(View.VISIBLE)
        host.getSearchUserButton()?.setVisibility(View.VISIBLE)
        val mentionContainer = host.getMentionContainer()
        if (host.getSearchingForUser()) {
            if (mentionContainer != null && mentionContainer.adapter != null) {
                mentionContainer.adapter.searchUsernameOrHashtag(
                    null,
                    0,
                    null,
                    false,
                    true
                )
            }
            host.setSearchingForUser(false)
        }
        if (mentionContainer != null) {
            mentionContainer.setReversed(false)
            if (mentionContainer.adapter != null) {
                mentionContainer.adapter.setSearchingMentions(false)
            }
        }
        host.checkUi_botMenuPosition()
        host.setSearchingUserMessages(null)
        host.setSearchingChatMessages(null)
        host.setSearchingHashtag(null)
        host.getSearchItem()?.setSearchFieldHint(
            LocaleController.getString(
                if (zone.isSupportedTags()) R.string.SavedTagSearchHint else R.string.Search
            )
        )
        host.getSearchItem()?.setSearchFieldCaption(null)

        host.getAnimatorSearchFieldVisibility().setValue(false, true)
        host.getAnimatorSearchHashtagHistoryVisibility().setValue(false, true)
        val et = host.getEditTextItem()
        // A non-null tag on the edit text item keeps edit mode, so the edit field replaces the
        // header after search closes.
        if (et != null && et.getTag() != null) {
            host.getHeaderItem()?.setVisibility(View.GONE)
            et.setVisibility(View.VISIBLE)
            host.checkEditTextItemMenu()
            host.getAttachItem()?.setVisibility(View.GONE)
            host.getOtherIcon()?.setIconVisible(false)
            if (host.getSearchIconItem() != null && host.getShowSearchAsIcon()) {
                host.getSearchIconItem()?.setVisibility(View.GONE)
            }
            if (host.getAudioCallIconItem() != null && host.getShowAudioCallAsIcon()) {
                host.getAudioCallIconItem()?.setVisibility(View.GONE)
            }
            host.getTopicCreateItem()?.setVisibility(View.GONE)
        } else {
            val chatActivityEnterView = host.getChatActivityEnterView()
            val currentChat = host.getCurrentChat()
            // A pending draft brings back the attach item instead of the header. This needs no
            // slow-mode countdown, and sending plain text must be allowed (or there is no chat).
            if (chatActivityEnterView != null
                && chatActivityEnterView.hasText()
                && TextUtils.isEmpty(chatActivityEnterView.getSlowModeTimer())
                && (currentChat == null || ChatObject.canSendPlain(currentChat))
            ) {
                host.getHeaderItem()?.setVisibility(View.GONE)
                et?.setVisibility(View.GONE)
                host.getAttachItem()?.setVisibility(View.VISIBLE)
                host.getOtherIcon()?.setIconVisible(true)
                if (host.getSearchIconItem() != null && host.getShowSearchAsIcon()) {
                    host.getSearchIconItem()?.setVisibility(View.GONE)
                }
                if (host.getAudioCallIconItem() != null && host.getShowAudioCallAsIcon()) {
                    host.getAudioCallIconItem()?.setVisibility(View.GONE)
                }
                host.getTopicCreateItem()?.setVisibility(View.GONE)
            } else {
                host.getHeaderItem()?.setVisibility(View.VISIBLE)
                if (host.getAudioCallIconItem() != null && host.getShowAudioCallAsIcon()) {
                    host.getAudioCallIconItem()?.setVisibility(View.VISIBLE)
                }
                host.getTopicCreateItem()?.setVisibility(View.VISIBLE)
                if (host.getSearchIconItem() != null && host.getShowSearchAsIcon()) {
                    host.getSearchIconItem()?.setVisibility(View.VISIBLE)
                }
                et?.setVisibility(View.GONE)
                host.getAttachItem()?.setVisibility(View.GONE)
                host.getOtherIcon()?.setIconVisible(false)
            }
        }
        val searchViewPager = host.getSearchViewPager()
        if (searchViewPager != null) {
            // Away from the first tab, the pages are not cleared now. The code scrolls to tab 0
            // and sets a request flag instead. On tab 0, or with no tabs, the pages are cleared at
            // once.
            host.getHashtagSearchTabs()?.tabs?.let {
                if (it.getCurrentPosition() != 0) {
                    it.scrollToTab(0, 0)
                    host.setRequestClearSearchPages(true)
                } else {
                    searchViewPager.clearViews()
                }
            } ?: run {
                searchViewPager.clearViews()
            }
        }

        val threadMessageObject = host.getThreadMessageObject()
        // The search item stays hidden after collapse for chat modes 3 or 8. It also stays hidden
        // for non-thread chats other than the replies user, and for threads with fewer than 10
        // replies.
        if ((host.getChatMode() == 3
                || host.getChatMode() == 8)
            || (host.getThreadMessageId() == 0L && !UserObject.isReplyUser(host.getCurrentUser()))
            || (threadMessageObject != null && threadMessageObject.getRepliesCount() < 10)
        ) {
            host.getSearchItem()?.setVisibility(View.GONE)
        }

        host.setSearchItemVisible(false)

        host.getMediaDataController().clearFoundMessageObjects()
        if (host.getSearchType() == 3) {
            HashtagSearchController.getInstance(host.getCurrentAccount())
                .clearSearchResults(3)
        } else {
            HashtagSearchController.getInstance(host.getCurrentAccount()).clearSearchResults()
        }

        host.getMessagesSearchAdapter()?.notifyDataSetChanged()

        host.removeSelectedMessageHighlight()
        host.updateBottomOverlay()
        host.updatePinnedMessageView(true, 0)
        host.updateVisibleRows()
        // Starts from the current progress rather than 1, so a collapse during an unfinished
        // expand reverses from where it is.
        val animator = ValueAnimator.ofFloat(searchAnimationProgress, 0f)
        animator.addUpdateListener { animation -> setSearchAnimationProgress(animation.animatedValue as Float) }
        animator.interpolator = CubicBezierInterpolator.EASE_OUT_QUINT
        animator.duration = 320
        animator.start()
        host.getAnimatorSearchResultAsListVisibility().setValue(false, true)
        zone.updateSearchListEmptyView()

        // Resets the reaction filter the same way onSearchFilterCleared does.
        host.setSearchingReaction(null)
        host.updateSearchUpDownButtonVisibility(true)
        host.updatePagedownButtonVisibility(true)

        host.getHashtagSearchTabs()?.show(false)
        zone.filterMessages = false
    }

    override fun onSearchExpand() {
        host.setSearching(true)
        host.updatePagedownButtonVisibility(true)
        host.updateSearchUpDownButtonVisibility(true)
        // Threads (outside mode 3) and the replies user open search with no text, unless the zone
        // blocks reopening.
        if (((host.getThreadMessageId() != 0L
                    && host.getChatMode() != 3)
                    || UserObject.isReplyUser(host.getCurrentUser()))
            && !zone.preventReopenSearchWithText()
        ) {
            zone.openSearchWithText(null)
        }
        // Records the keyboard position before the transition and removes it once the delayed
        // focus has run 500 ms later. Adjust-resize is requested only when not inside a container.
        if (zone.openSearchKeyboard()) {
            host.saveKeyboardPositionBeforeTransition()
            if (!host.isInsideContainer()) {
                AndroidUtilities.requestAdjustResize(host.getParentActivity(), host.getClassGuid())
            }
            AndroidUtilities.runOnUIThread({
                zone.setSearchWas(false)
                host.getSearchItem()?.searchField?.requestFocus()
                host.getSearchItem()?.searchField?.let { AndroidUtilities.showKeyboard(it) }
                host.removeKeyboardPositionBeforeTransition()
            }, 500)
            host.hideSendButtonHints()
        }
        val animator = ValueAnimator.ofFloat(searchAnimationProgress, 1f)
        animator.addUpdateListener { animation -> setSearchAnimationProgress(animation.animatedValue as Float) }
        animator.interpolator = CubicBezierInterpolator.EASE_OUT_QUINT
        animator.duration = 320
        animator.start()

        val searchingHashtag = host.getSearchingHashtag()
        val tabs = host.getHashtagSearchTabs()
        if (searchingHashtag != null && tabs != null) {
            if (tabs.tabs.getCurrentPosition() != zone.defaultSearchPage()) {
                tabs.tabs.scrollToTab(zone.defaultSearchPage(), zone.defaultSearchPage())
            }
        }
    }

    override fun onSearchPressed(editText: EditText?) {
        zone.setSearchWas(true)
        host.updateSearchButtons(0, 0, -1)

        // A null edit text keeps the stored query. A missing query becomes an empty string.
        host.setSearchingQuery(editText?.text?.toString() ?: host.getSearchingQuery())
        val query = host.getSearchingQuery() ?: ""
        var on = false
        var view: View? = null
        var tabs: ViewPagerFixed.TabsView? = null
        // A query starting with "$" or "#" takes the hashtag path.
        if (!TextUtils.isEmpty(query) &&
            (query.startsWith("$") || query.startsWith("#"))
        ) {
            on = true
            zone.createSearchHashtagViewsIfNeeded()

            // A query containing "@" opens a separate screen and returns early. This skips the
            // in-chat search and the tab update below.
            if (query.contains("@")) {
                val activity = HashtagActivity(query, host.getResourceProvider())
                host.presentFragment(activity)
                return
            }

            // The expand animation runs only when hashtag mode is first entered. Later queries
            // just replace the stored hashtag.
            if (host.getSearchingHashtag() == null) {
                host.setSearchingHashtag(query)
                val animator = ValueAnimator.ofFloat(searchAnimationProgress, 1f)
                animator.addUpdateListener { animation -> setSearchAnimationProgress(animation.animatedValue as Float) }
                animator.interpolator = CubicBezierInterpolator.EASE_OUT_QUINT
                animator.duration = 320
                animator.start()
            }
            host.setSearchingHashtag(query)
            HashtagSearchController.getInstance(host.getCurrentAccount()).putToHistory(query)
            host.getHashtagHistoryView()?.update()

            view = host.getSearchViewPager()?.currentView
            if (host.getSearchType() == 3) {
                HashtagSearchController.getInstance(host.getCurrentAccount())
                    .clearSearchResults(
                        3
                    )
            } else {
                HashtagSearchController.getInstance(host.getCurrentAccount()).clearSearchResults()
            }
            // Only a container page receives the new hashtag directly.
            if (view is ChatActivityContainer) {
                host.updateSearchingHashtagOn(view.chatActivity, query)
            }

            zone.updateSearchListEmptyView()
            host.getHashtagSearchEmptyView()?.showProgress(true)
            host.showMessagesSearchListView(true)
        } else {
            host.setSearchingHashtag(null)
            val hashtagSearchTabs = host.getHashtagSearchTabs()
            if (hashtagSearchTabs != null) {
                hashtagSearchTabs.show(false)
                zone.updateSearchListEmptyView()
                tabs = hashtagSearchTabs.tabs
                view = tabs
            }
            // Both values are non-null only when hashtag tabs exist. In that case a plain search
            // puts them back on the first tab.
            if (view != null && tabs != null) {
                if (tabs.currentPosition != 0) {
                    tabs.scrollToTab(0, 0)
                }
            }
        }

        // The tabs are shown only for the hashtag path.
        host.getHashtagSearchTabs()?.show(on)
        host.getHashtagSearchTabs()

        // Both paths run the in-chat search with the current user, chat and reaction filters.
        host.getMediaDataController().searchMessagesInChat(
            host.getSearchingQuery(), host.getDialogId(), host.getMergeDialogId(), host.getClassGuid(),
            0, host.getThreadMessageId(), host.getSearchingUserMessages(),
            host.getSearchingChatMessages(), host.getSearchingReaction()
        )
    }

    override fun onTextChanged(editText: EditText?) {
        // Outside hashtag mode, any edit hides the result list until search is pressed again.
        if (host.getSearchingHashtag() == null) {
            host.showMessagesSearchListView(false)
        }
        host.createSearchContainer()
        if (host.getSearchingForUser()) {
            val mentionContainer = host.getMentionContainer()
            if (mentionContainer != null && mentionContainer.adapter != null) {
                // The typed text gets an "@" prefix so the mention adapter treats it as a username
                // query.
                mentionContainer.adapter.searchUsernameOrHashtag(
                    "@" + (if (editText != null) editText.text else null),
                    0,
                    host.getMessages(),
                    true,
                    true
                )
            }
        } else {
            // With no user or chat filter active, a field matching the localized "SearchFrom" text
            // triggers the user button's click handler.
            if ((host.getSearchingUserMessages() == null && host.getSearchingChatMessages() == null) &&
                TextUtils.equals(
                    if (editText != null) editText.text else null,
                    LocaleController.getString(R.string.SearchFrom)
                )
            ) {
                host.getSearchUserButton()?.callOnClick()
            }
        }
        if (host.getSearchingHashtag() != null) {
            // The history shows only while the field is empty. A null edit text counts as not
            // empty.
            val value = editText?.length() == 0
            // The views and pager are touched only when visibility actually flips, not on every
            // keystroke.
            if (value != host.getAnimatorSearchHashtagHistoryVisibility().value) {
                if (value) {
                    zone.createSearchHashtagViewsIfNeeded()
                }
                host.getAnimatorSearchHashtagHistoryVisibility()
                    .setValue(value, true)
                host.getSearchViewPager()?.scrollToPosition(0)
                if (value) {
                    host.showMessagesSearchListView(true)
                }
                host.updateBottomOverlay()
            }
        }
    }

    /**
     * The caption cannot be cleared during a hashtag search. The clear button is hidden in that
     * mode too (see showClearForCaption).
     */
    override fun canClearCaption(): Boolean {
        return host.getSearchingHashtag() == null
    }

    override fun onCaptionCleared() {
        host.createSearchContainer()
        // An active user or chat filter is handed to the user button's click handler. Otherwise
        // user search and both filters are reset, and the default hint returns.
        if (host.getSearchingUserMessages() != null || host.getSearchingChatMessages() != null) {
            host.getSearchUserButton()?.callOnClick()
        } else {
            if (host.getSearchingForUser()) {
                val mentionContainer = host.getMentionContainer()
                if (mentionContainer != null && mentionContainer.adapter != null) {
                    mentionContainer.adapter.searchUsernameOrHashtag(
                        null,
                        0,
                        null,
                        false,
                        true
                    )
                }
                host.setSearchingForUser(false)
                host.getSearchItem()?.setSearchFieldText("", true)
            }
            host.getSearchItem()?.setSearchFieldHint(
                LocaleController.getString(
                    if (zone.isSupportedTags()) R.string.SavedTagSearchHint else R.string.Search
                )
            )
            host.getSearchCalendarButton()?.setVisibility(View.VISIBLE)
            host.getSearchUserButton()?.setVisibility(View.VISIBLE)
            host.setSearchingUserMessages(null)
            host.setSearchingChatMessages(null)
        }
    }

    /**
     * During user search, the clear button is shown even if the field would not otherwise show it.
     */
    override fun forceShowClear(): Boolean {
        return host.getSearchingForUser()
    }

    override fun showClearForCaption(): Boolean {
        return host.getSearchingHashtag() == null
    }
}
