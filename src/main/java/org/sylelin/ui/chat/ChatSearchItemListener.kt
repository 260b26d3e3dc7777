/*
 * Handles the events of a chat screen's search bar: expand, collapse, submit, text edits, and
 * clearing of the caption or a filter. Each callback reads and changes state on the host, which it
 * reaches through the zone, and also sets the zone's own flags such as filterMessages and
 * searchWas. A submitted query that starts with "$" or "#" switches to hashtag mode, with tabs, a
 * view pager and history; any other query clears hashtag mode. Both kinds of query end in the same
 * in-chat message search. Expanding and collapsing animate searchAnimationProgress toward 1 or 0
 * over 320 ms, and every frame invalidates the fragment view. Collapsing undoes what expanding and
 * submitting set up: filters, results, hashtag state and action bar item visibility.
 */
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

class ChatSearchItemListener(
    private val zone: ChatSearchZone,
) : ActionBarMenuItem.ActionBarMenuItemSearchListener() {

    /**
     * Read through the zone on every access and never cached, so it always follows whatever host
     * the zone holds at that moment.
     */
    private val host: ChatSearchHost
        get() = zone.host

    /**
     * Runs from 0, fully collapsed, to 1, fully expanded. Every animator starts from the current
     * value, so an interrupted expand or collapse continues from where it stopped instead of
     * jumping.
     */
    private var searchAnimationProgress = 0f

    /**
     * Invalidating the fragment view makes its drawing code repaint with the new progress. If
     * there is no view yet, the value is only stored.
     */
    fun setSearchAnimationProgress(searchAnimationProgress: Float) {
        this.searchAnimationProgress = searchAnimationProgress
        host.getFragmentView()?.invalidate()
    }

    /**
     * Returning false consumes one back press and undoes one layer of search. For example, in
     * hashtag search on tab 2 with a default page of 0, the first press shows the results list if
     * it is hidden, the next scrolls to tab 0, and only a later press lets the search collapse.
     */
    override fun canCollapseSearch(): Boolean {
        if (host.animatorSearchHashtagHistoryVisibility?.value == true) {
            // when hashtag search history is visible, always allow collapse search by back button
            return true
        }
        val searchingHashtag = host.searchingHashtag
        val tabs = host.hashtagSearchTabs
        if (searchingHashtag != null && tabs != null) {
            // When the current pager page is a chat container, the list check applies to that
            // page's chat rather than the host's own chat.
            var chatActivity: ChatActivity? = host.chatActivity()
            val viewPager = host.searchViewPager
            val currentView = viewPager?.currentView
            if (currentView is ChatActivityContainer) {
                chatActivity = currentView.chatActivity
            }
            if (!host.isMessagesSearchListVisibleOf(chatActivity!!)) {
                host.showMessagesSearchListViewOf(chatActivity, true)
                return false
            }
            if (tabs.tabs.getCurrentPosition() != zone.defaultSearchPage()) {
                tabs.tabs.scrollToTab(zone.defaultSearchPage(), zone.defaultSearchPage())
                return false
            }
        } else {
            // In plain search, an open results list is hidden first, and the search collapses on a
            // later press.
            if (host.isMessagesSearchListVisible()) {
                host.showMessagesSearchListView(false)
                return false
            }
        }
        return true
    }

    /**
     * Clearing a filter also drops the reaction filter and refreshes both button groups so they
     * match the unfiltered state.
     */
    override fun onSearchFilterCleared(filterData: FiltersView.MediaFilterData?) {
        super.onSearchFilterCleared(filterData)
        host.searchingReaction = null
        host.updateSearchUpDownButtonVisibility(true)
        host.updatePagedownButtonVisibility(true)
        zone.filterMessages = false
    }

    override fun onSearchCollapse() {
        host.setSearching(false)
        host.updatePagedownButtonVisibility(true)
        host.updateSearchUpDownButtonVisibility(true)
        host.searchCalendarButton?.setVisibility(View.VISIBLE)
        host.searchUserButton?.setVisibility(View.VISIBLE)
        val mentionContainer = host.mentionContainer
        // Searching the mention adapter with a null query clears the user suggestions before the
        // user-search flag is reset.
        if (host.searchingForUser) {
            if (mentionContainer != null && mentionContainer.adapter != null) {
                mentionContainer.adapter.searchUsernameOrHashtag(
                    null,
                    0,
                    null,
                    false,
                    true
                )
            }
            host.searchingForUser = false
        }
        if (mentionContainer != null) {
            mentionContainer.setReversed(false)
            if (mentionContainer.adapter != null) {
                mentionContainer.adapter.setSearchingMentions(false)
            }
        }
        host.checkUi_botMenuPosition()
        host.searchingUserMessages = null
        host.searchingChatMessages = null
        host.searchingHashtag = null
        // The hint switches to the saved-tag wording when the zone supports tags, matching the
        // hint set in onCaptionCleared.
        host.searchItem?.setSearchFieldHint(
            LocaleController.getString(
                if (zone.isSupportedTags()) R.string.SavedTagSearchHint else R.string.Search
            )
        )
        host.searchItem?.setSearchFieldCaption(null)

        host.animatorSearchFieldVisibility?.setValue(false, true)
        host.animatorSearchHashtagHistoryVisibility?.setValue(false, true)
        val et = host.editTextItem
        // While the edit-text item carries a tag, it stays visible and the header, attach and
        // other icons are hidden. Otherwise the choice depends on the composer below.
        if (et != null && et.getTag() != null) {
            host.headerItem?.setVisibility(View.GONE)
            et.setVisibility(View.VISIBLE)
            host.checkEditTextItemMenu()
            host.attachItem?.setVisibility(View.GONE)
            host.otherIcon?.setIconVisible(false)
            if (host.searchIconItem != null && host.showSearchAsIcon) {
                host.searchIconItem?.setVisibility(View.GONE)
            }
            if (host.audioCallIconItem != null && host.showAudioCallAsIcon) {
                host.audioCallIconItem?.setVisibility(View.GONE)
            }
            host.topicCreateItem?.setVisibility(View.GONE)
        } else {
            val chatActivityEnterView = host.chatActivityEnterView
            val currentChat = host.currentChat
            // The attach item replaces the header only when the composer holds text, no slow-mode
            // countdown is running, and the chat allows plain messages or there is no chat.
            if (chatActivityEnterView != null
                && chatActivityEnterView.hasText()
                && chatActivityEnterView.slowModeTimer <= 0
                && (currentChat == null || ChatObject.canSendPlain(currentChat))
            ) {
                host.headerItem?.setVisibility(View.GONE)
                et?.setVisibility(View.GONE)
                host.attachItem?.setVisibility(View.VISIBLE)
                host.otherIcon?.setIconVisible(true)
                if (host.searchIconItem != null && host.showSearchAsIcon) {
                    host.searchIconItem?.setVisibility(View.GONE)
                }
                if (host.audioCallIconItem != null && host.showAudioCallAsIcon) {
                    host.audioCallIconItem?.setVisibility(View.GONE)
                }
                host.topicCreateItem?.setVisibility(View.GONE)
            } else {
                host.headerItem?.setVisibility(View.VISIBLE)
                if (host.audioCallIconItem != null && host.showAudioCallAsIcon) {
                    host.audioCallIconItem?.setVisibility(View.VISIBLE)
                }
                host.topicCreateItem?.setVisibility(View.VISIBLE)
                if (host.searchIconItem != null && host.showSearchAsIcon) {
                    host.searchIconItem?.setVisibility(View.VISIBLE)
                }
                et?.setVisibility(View.GONE)
                host.attachItem?.setVisibility(View.GONE)
                host.otherIcon?.setIconVisible(false)
            }
        }
        val searchViewPager = host.searchViewPager
        if (searchViewPager != null) {
            // When the tabs are not on page 0, they are scrolled back and the host is asked to
            // clear the pages later, instead of clearing the views during the scroll. With no
            // tabs, or already on page 0, the views are cleared at once.
            host.hashtagSearchTabs?.tabs?.let {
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

        val threadMessageObject = host.threadMessageObject
        // The search item is hidden again for chat modes 3 and 8, when there is no thread and the
        // user is not the reply user, or when the thread has fewer than 10 replies. For example, a
        // thread with 4 replies hides it.
        if ((host.chatMode == 3
                || host.chatMode == 8)
            || (host.threadMessageId == 0L && !UserObject.isReplyUser(host.currentUser))
            || (threadMessageObject != null && threadMessageObject.getRepliesCount() < 10)
        ) {
            host.searchItem?.setVisibility(View.GONE)
        }

        host.setSearchItemVisible(false)

        host.getMediaDataController().clearFoundMessageObjects()
        // Search type 3 clears only the results kept under key 3, while every other type clears
        // all hashtag results.
        if (host.searchType == 3) {
            HashtagSearchController.getInstance(host.getCurrentAccount())
                .clearSearchResults(3)
        } else {
            HashtagSearchController.getInstance(host.getCurrentAccount()).clearSearchResults()
        }

        host.messagesSearchAdapter?.notifyDataSetChanged()

        host.removeSelectedMessageHighlight()
        host.updateBottomOverlay()
        host.updatePinnedMessageView(true, 0)
        host.updateVisibleRows()
        // Animates from the current progress down to 0 with the same curve and duration as the
        // expand animation.
        val animator = ValueAnimator.ofFloat(searchAnimationProgress, 0f)
        animator.addUpdateListener { animation -> setSearchAnimationProgress(animation.animatedValue as Float) }
        animator.interpolator = CubicBezierInterpolator.EASE_OUT_QUINT
        animator.duration = 320
        animator.start()
        host.animatorSearchResultAsListVisibility?.setValue(false, true)
        zone.updateSearchListEmptyView()

        host.searchingReaction = null
        host.updateSearchUpDownButtonVisibility(true)
        host.updatePagedownButtonVisibility(true)

        host.hashtagSearchTabs?.show(false)
        zone.filterMessages = false
    }

    override fun onSearchExpand() {
        // The order below matters: search mode is set before the buttons refresh, so they read the
        // new state.
        host.setSearching(true)
        host.updatePagedownButtonVisibility(true)
        host.updateSearchUpDownButtonVisibility(true)
        // In a thread (except chat mode 3), or for the reply user, the search opens with no preset
        // text, unless the zone blocks reopening with text.
        if (((host.threadMessageId != 0L
                    && host.chatMode != 3)
                    || UserObject.isReplyUser(host.currentUser))
            && !zone.preventReopenSearchWithText()
        ) {
            zone.openSearchWithText(null)
        }
        // The keyboard position is saved and adjust-resize requested, skipped inside a container,
        // before the 500 ms delay. The delayed task then resets searchWas, focuses the field,
        // shows the keyboard and drops the saved position.
        if (zone.openSearchKeyboard()) {
            host.saveKeyboardPositionBeforeTransition()
            if (!host.isInsideContainer) {
                AndroidUtilities.requestAdjustResize(host.getParentActivity(), host.getClassGuid())
            }
            AndroidUtilities.runOnUIThread({
                zone.setSearchWas(false)
                host.searchItem?.getSearchField()?.requestFocus()
                host.searchItem?.getSearchField()?.let { AndroidUtilities.showKeyboard(it) }
                host.removeKeyboardPositionBeforeTransition()
            }, 500)
            host.hideSendButtonHints()
        }
        val animator = ValueAnimator.ofFloat(searchAnimationProgress, 1f)
        animator.addUpdateListener { animation -> setSearchAnimationProgress(animation.animatedValue as Float) }
        animator.interpolator = CubicBezierInterpolator.EASE_OUT_QUINT
        animator.duration = 320
        animator.start()

        // Re-expanding while a hashtag is active returns the tabs to the zone's default page.
        val searchingHashtag = host.searchingHashtag
        val tabs = host.hashtagSearchTabs
        if (searchingHashtag != null && tabs != null) {
            if (tabs.tabs.getCurrentPosition() != zone.defaultSearchPage()) {
                tabs.tabs.scrollToTab(zone.defaultSearchPage(), zone.defaultSearchPage())
            }
        }
    }

    override fun onSearchPressed(editText: EditText?) {
        // Marks that a search was submitted. onSearchExpand's delayed task resets this flag.
        zone.setSearchWas(true)
        host.updateSearchButtons(0, 0, -1)

        // A null editText keeps the previous query, and a null query becomes "", which takes the
        // plain branch.
        host.searchingQuery = editText?.text?.toString() ?: host.searchingQuery
        val query = host.searchingQuery ?: ""
        var on = false
        var view: View? = null
        var tabs: ViewPagerFixed.TabsView? = null
        // "#news" or "$abc" enter hashtag mode, while "hello" goes to the else branch. A hashtag
        // containing "@", such as "#news@chan", opens a separate HashtagActivity and returns
        // before any search request.
        if (!TextUtils.isEmpty(query) &&
            (query.startsWith("$") || query.startsWith("#"))
        ) {
            on = true
            zone.createSearchHashtagViewsIfNeeded()

            if (query.contains("@")) {
                val activity = HashtagActivity(query, host.getResourceProvider())
                host.presentFragment(activity)
                return
            }

            // The expand animation runs only on the first switch into hashtag mode; later
            // submissions just replace the stored hashtag.
            if (host.searchingHashtag == null) {
                host.searchingHashtag = query
                val animator = ValueAnimator.ofFloat(searchAnimationProgress, 1f)
                animator.addUpdateListener { animation -> setSearchAnimationProgress(animation.animatedValue as Float) }
                animator.interpolator = CubicBezierInterpolator.EASE_OUT_QUINT
                animator.duration = 320
                animator.start()
            }
            host.searchingHashtag = query
            // The query is added to the controller's history before the history view is updated,
            // so the view lists it.
            HashtagSearchController.getInstance(host.getCurrentAccount()).putToHistory(query)
            host.hashtagHistoryView?.update()

            view = host.searchViewPager?.currentView
            if (host.searchType == 3) {
                HashtagSearchController.getInstance(host.getCurrentAccount())
                    .clearSearchResults(
                        3
                    )
            } else {
                HashtagSearchController.getInstance(host.getCurrentAccount()).clearSearchResults()
            }
            // A container page receives the new hashtag directly; a list page is bound again with it.
            if (view is ChatActivityContainer) {
                host.updateSearchingHashtagOn(view.chatActivity, query)
            } else host.searchViewPager?.let { it.scrollToPosition(it.currentPosition) }

            zone.updateSearchListEmptyView()
            // The empty view shows progress until results arrive.
            host.hashtagSearchEmptyView?.showProgress(true)
            host.showMessagesSearchListView(true)
        } else {
            // A plain query leaves hashtag mode: the tabs are hidden and moved back to page 0 if
            // needed. Here view is only set when tabs exist.
            host.searchingHashtag = null
            val hashtagSearchTabs = host.hashtagSearchTabs
            if (hashtagSearchTabs != null) {
                hashtagSearchTabs.show(false)
                zone.updateSearchListEmptyView()
                tabs = hashtagSearchTabs.tabs
                view = tabs
            }
            if (view != null && tabs != null) {
                if (tabs.getCurrentPosition() != 0) {
                    tabs.scrollToTab(0, 0)
                }
            }
        }

        // The tabs are shown only when the query took the hashtag branch.
        host.hashtagSearchTabs?.show(on)
        host.hashtagSearchTabs

        // Both branches issue this request with the current query, dialog ids, thread and user,
        // chat and reaction filters.
        host.getMediaDataController().searchMessagesInChat(
            host.searchingQuery, host.dialogId, host.mergeDialogId, host.getClassGuid(),
            0, host.threadMessageId, host.searchingUserMessages,
            host.searchingChatMessages, host.searchingReaction
        )
    }

    override fun onTextChanged(editText: EditText?) {
        // Outside hashtag mode, any edit hides the results list until the next submit.
        if (host.searchingHashtag == null) {
            host.showMessagesSearchListView(false)
        }
        host.createSearchContainer()
        if (host.searchingForUser) {
            val mentionContainer = host.mentionContainer
            if (mentionContainer != null && mentionContainer.adapter != null) {
                // While searching for a user, the typed text with an "@" prefix is matched against
                // the host's messages by the mention adapter.
                mentionContainer.adapter.searchUsernameOrHashtag(
                    "@" + (if (editText != null) editText.text else null),
                    0,
                    host.messages,
                    true,
                    true
                )
            }
        } else {
            // If the field holds exactly the localized "search from" text and no user or chat
            // filter is set, the user button's click handler is triggered.
            if ((host.searchingUserMessages == null && host.searchingChatMessages == null) &&
                TextUtils.equals(
                    if (editText != null) editText.text else null,
                    LocaleController.getString(R.string.SearchFrom)
                )
            ) {
                host.searchUserButton?.callOnClick()
            }
        }
        // In hashtag mode, an empty field shows the hashtag history. The change applies only when
        // the wanted visibility differs from the current one. For example, deleting "#abc" to ""
        // gives true while the history is hidden, so the views are created, the history is shown,
        // the pager scrolls to 0 and the list opens.
        if (host.searchingHashtag != null) {
            val value = editText?.length() == 0
            if (value != (host.animatorSearchHashtagHistoryVisibility?.value == true)) {
                if (value) {
                    zone.createSearchHashtagViewsIfNeeded()
                }
                host.animatorSearchHashtagHistoryVisibility
                    ?.setValue(value, true)
                host.searchViewPager?.scrollToPosition(0)
                if (value) {
                    host.showMessagesSearchListView(true)
                }
                host.updateBottomOverlay()
            }
        }
    }

    /**
     * The caption can be cleared only outside hashtag mode. showClearForCaption applies the same
     * rule.
     */
    override fun canClearCaption(): Boolean {
        return host.searchingHashtag == null
    }

    override fun onCaptionCleared() {
        // With a user or chat filter set, clearing the caption passes to the search user button's
        // click handler. Otherwise the user-search mode, the hint, the buttons and both filters
        // are reset.
        host.createSearchContainer()
        if (host.searchingUserMessages != null || host.searchingChatMessages != null) {
            host.searchUserButton?.callOnClick()
        } else {
            if (host.searchingForUser) {
                val mentionContainer = host.mentionContainer
                if (mentionContainer != null && mentionContainer.adapter != null) {
                    mentionContainer.adapter.searchUsernameOrHashtag(
                        null,
                        0,
                        null,
                        false,
                        true
                    )
                }
                host.searchingForUser = false
                // Emptying the field after leaving user-search mode stops the "@" text from
                // staying as a message query.
                host.searchItem?.setSearchFieldText("", true)
            }
            host.searchItem?.setSearchFieldHint(
                LocaleController.getString(
                    if (zone.isSupportedTags()) R.string.SavedTagSearchHint else R.string.Search
                )
            )
            host.searchCalendarButton?.setVisibility(View.VISIBLE)
            host.searchUserButton?.setVisibility(View.VISIBLE)
            host.searchingUserMessages = null
            host.searchingChatMessages = null
        }
    }

    override fun forceShowClear(): Boolean {
        // The clear button is forced to show while searching for a user.
        return host.searchingForUser
    }

    override fun showClearForCaption(): Boolean {
        return host.searchingHashtag == null
    }
}
