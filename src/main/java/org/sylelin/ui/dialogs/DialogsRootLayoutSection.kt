/*
 * Builds the dialogs screen's root content view and its one or two pages, and stores every part it
 * creates back into the host. createRoot makes the content view, installs the blur capture
 * callback, picks the page count and calls buildPage once per page. buildPage gives each page a
 * loading placeholder, a list, an item animator, a layout manager, click and long-click handlers,
 * swipe and touch helpers, a scroll listener, an archive pull drawable, an adapter and a scroll
 * helper. The scroll listeners share state through the host (prevPosition, prevTop, scrollUpdated,
 * scrollingManually, waitingForScrollFinished), so every page's list reads and writes the same
 * fields.
 */
package org.sylelin.ui.dialogs

import android.content.Context
import android.graphics.PointF
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.R
import org.sylelin.messenger.SharedConfig
import org.sylelin.ui.Components.FlickerLoadingView
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.RecyclerAnimationScrollHelper
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.blur3.utils.Blur3Utils
import org.sylelin.ui.Components.chat.ViewPositionWatcher
import org.sylelin.ui.DialogsActivity
import kotlin.math.abs

/**
 * Keeps no state of its own apart from host. It passes itself to the page item animator, layout
 * manager and adapter, so they can call back into it.
 */
internal class DialogsRootLayoutSection(private val host: DialogsRootLayoutHost) {

    /**
     * Assigns host.fragmentView before anything else, so callbacks created later that read
     * host.fragmentView find this view.
     */
    fun createRoot(context: Context): DialogsContentView {
        val contentView = host.createContentView(context) as DialogsContentView
        host.fragmentView = contentView
        val watcher = ViewPositionWatcher(contentView)
        host.setViewPositionWatcher(watcher)

        // A single PointF is allocated here and reused by every capture call for the coordinate
        // lookup.
        val tempPoint = PointF()
        // The blur capture draws each visible page's list, then the search pager, into the blur
        // canvas. The search pager's alpha is turned into 0..255 and pages get the remainder, so
        // the two cross-fade: search alpha 0.4 gives 102 for search and 153 for pages.
        host.setIBlur3Capture { canvas, bounds ->
            val sharedMediaLayout = host.searchViewPager
            val sharedMediaAlpha = sharedMediaLayout?.let { (it.alpha * 255).toInt() } ?: 0
            for (page in host.viewPages) {
                if (page.visibility == View.VISIBLE && page.alpha > 0) {
                    val listView = page.listView
                    if (listView == null) continue
                    val contentAlpha = host.rightSlidingProgress
                    val pageAnimationListView = host.pageAnimationSupportListView(page)
                    // While the right sliding panel is in progress and the page supports page
                    // animation, the list is drawn directly, clipped to bounds and translated into
                    // content-view coordinates. This path ignores the search pager's alpha.
                    if (pageAnimationListView != null && contentAlpha > 0f) {
                        // If the list's position inside the content view cannot be computed, the
                        // whole capture returns here, so the remaining pages and the search pager
                        // are skipped for this frame.
                        if (!ViewPositionWatcher.computeCoordinatesInParent(listView, contentView, tempPoint)) return@setIBlur3Capture
                        canvas.save()
                        canvas.clipRect(bounds)
                        canvas.translate(tempPoint.x, tempPoint.y)
                        listView.dispatchDrawFromContentView(canvas)
                        canvas.restore()
                    } else {
                        Blur3Utils.captureRelativeParent(listView, canvas, bounds, listView, contentView, 255 - sharedMediaAlpha)
                    }
                }
            }
            if (sharedMediaLayout != null && sharedMediaLayout.visibility == View.VISIBLE && sharedMediaLayout.alpha > 0) {
                Blur3Utils.captureRelativeParent(sharedMediaLayout, canvas, bounds, sharedMediaLayout, contentView, sharedMediaAlpha)
            }
        }

        // Two pages only in the root folder (folderId 0), and only when the type is 0 outside
        // select mode or the type is 3. Since && binds tighter than ||, type 3 gives two pages
        // even with onlySelect set. Any non-zero folderId gives one page.
        val pagesCount = if (host.folderId == 0 && (host.initialDialogsType == 0 && !host.onlySelect || host.initialDialogsType == 3)) 2 else 1
        // The array starts filled with nulls and is published to the host before the loop fills
        // it. Index i is set before buildPage(i) runs, because buildPage later reads
        // host.viewPages[i].
        val pages = java.lang.reflect.Array.newInstance(DialogsActivity.ViewPage::class.java, pagesCount) as Array<DialogsActivity.ViewPage>
        host.viewPages = pages
        for (i in 0 until pagesCount) {
            val viewPage = host.createViewPage(context)
            contentView.addView(viewPage, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
            // The dialogs type must be set before buildPage, because buildPage passes
            // host.pageDialogsType(viewPage) to the adapter.
            host.pageSetDialogsType(viewPage, host.initialDialogsType)
            pages[i] = viewPage
            buildPage(context, contentView, viewPage, i)
        }
        return contentView
    }

    fun buildPage(context: Context, contentView: DialogsContentView, viewPage: org.sylelin.ui.DialogsActivity.ViewPage, i: Int) {
        val progressView = FlickerLoadingView(context)
        host.pageSetProgressView(viewPage, progressView)
        progressView.setViewType(7)
        // Starts hidden. In the root folder it later becomes the list's empty view (see the end of
        // buildPage), and the list shows or hides it from then on.
        progressView.visibility = View.GONE
        viewPage.addView(progressView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER))

        val listView = host.createDialogsRecyclerView(context, viewPage)
        viewPage.listView = listView
        // Overscroll edge effects change what the list draws, so a blur refresh is posted for the
        // next animation frame.
        listView.addEdgeEffectListener { listView.postOnAnimation { host.blur3InvalidateBlur() } }
        viewPage.scroller = org.sylelin.ui.RecyclerListViewScroller(listView)
        listView.setAllowStopHeaveOperations(true)
        listView.setAccessibilityEnabled(false)
        listView.setAnimateEmptyView(true, 0)
        listView.setClipToPadding(false)
        listView.setPivotY(0f)

        if (host.initialDialogsType == 15) {
            listView.setBackgroundColor(host.getThemedColor(org.sylelin.ui.ActionBar.Theme.key_windowBackgroundGray))
        }

        // The item animator is created before the layout manager and adapter, and all three get
        // this section and the page.
        host.pageSetDialogsItemAnimator(viewPage, PageItemAnimator(listView, this, viewPage))
        listView.isVerticalScrollBarEnabled = true
        listView.setInstantClick(true)
        val layoutManager = PageLayoutManager(context, this, viewPage, listView)
        host.pageSetLayoutManager(viewPage, layoutManager)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        listView.setLayoutManager(layoutManager)
        listView.setVerticalScrollbarPosition(if (org.sylelin.messenger.LocaleController.isRTL) View.SCROLLBAR_POSITION_LEFT else View.SCROLLBAR_POSITION_RIGHT)
        viewPage.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))

        // Checks run in order: gray section headers ignore clicks, and blocked dialog cells show
        // the premium toast. In selection mode a click is handled as a long click at (0, 0), which
        // toggles selection. Only after these come the type-specific actions.
        listView.setOnItemClickListener({ view, position, dx, dy ->
            if (view is org.sylelin.ui.Cells.GraySectionCell) {
                return@setOnItemClickListener
            }
            if (view is org.sylelin.ui.Cells.DialogCell && (view as org.sylelin.ui.Cells.DialogCell).isBlocked()) {
                host.showPremiumBlockedToast(view, (view as org.sylelin.ui.Cells.DialogCell).dialogId)
                return@setOnItemClickListener
            }
            if (host.clickSelectsDialog()) {
                host.onItemLongClick(listView, view, position, 0f, 0f, host.pageDialogsType(viewPage), host.pageDialogsAdapter(viewPage))
                return@setOnItemClickListener
            }
            if (host.initialDialogsType == 15 && view is org.sylelin.ui.Cells.TextCell) {
                host.pageDialogsAdapter(viewPage).onCreateGroupForThisClick()
            } else if ((host.initialDialogsType == 11 || host.initialDialogsType == 13) && position == 1) {
                val bundle = Bundle()
                bundle.putBoolean("forImport", true)
                bundle.putLongArray("result", longArrayOf(host.userConfig.clientUserId))
                bundle.putInt("chatType", 4)
                val title = host.rootArguments?.getString("importTitle")
                if (title != null) {
                    bundle.putString("title", title)
                }
                val fragment3 = org.sylelin.ui.GroupCreateFinalActivity(bundle)
                fragment3.setDelegate(object : org.sylelin.ui.GroupCreateFinalActivity.GroupCreateFinalActivityDelegate {
                    override fun didFailChatCreation() {}
                    override fun needOpenInviteLink(chat: org.sylelin.tgnet.TLRPC.TL_chatInviteExported?) {}
                    override fun didStartChatCreation() {}
                    override fun didFinishChatCreation(fragment: org.sylelin.ui.GroupCreateFinalActivity?, chatId: Long) {
                        // The import entry is keyed by the negated chat id. Then the new chat is
                        // opened.
                        host.messagesController.setHistoryImportEntry(-chatId, true)
                        val args = Bundle()
                        args.putLong("chat_id", chatId)
                        host.presentFragment(org.sylelin.ui.ChatActivity(args), true)
                    }
                })
                host.presentFragment(fragment3)
            } else {
                // For hint cells on types 7 and 8, the type minus 7 picks the selected filter at
                // index 0 or 1. With no chatlist update, control falls through to host.onItemClick
                // below.
                if (view is org.sylelin.ui.Cells.DialogsHintCell && (host.pageDialogsType(viewPage) == 7 || host.pageDialogsType(viewPage) == 8)) {
                    val chatlistFolderUpdate = host.pageDialogsAdapter(viewPage).getChatlistUpdate()
                    if (chatlistFolderUpdate != null) {
                        val filter = host.messagesController.selectedDialogFilter[host.pageDialogsType(viewPage) - 7]
                        if (filter != null) {
                            host.showDialog(org.sylelin.ui.Components.FolderBottomSheet(host.dialogsActivity, filter.id, chatlistFolderUpdate))
                        }
                        return@setOnItemClickListener
                    }
                } else if (view is org.sylelin.ui.Cells.DialogCell) {
                    val action = host.actionBar
                    if (action == null || !action.isActionModeShowed) {
                        val slidingContainer = host.rightSlidingDialogContainer
                        if (slidingContainer == null || !slidingContainer.hasFragment()) {
                            val rect = org.sylelin.messenger.AndroidUtilities.rectTmp
                            val cell = view as org.sylelin.ui.Cells.DialogCell
                            rect.set(cell.avatarImage.getImageX(), cell.avatarImage.getImageY(), cell.avatarImage.getImageX2(), cell.avatarImage.getImageY2())
                        }
                    }
                }
                // All remaining cases end here, including dialog cells, hint cells with no pending
                // update, and other cells. The touch offsets dx and dy are passed on.
                host.onItemClick(view, position, host.pageDialogsAdapter(viewPage), dx, dy)
            }
        })
        // A blocked dialog shows the toast and consumes the long press. While the visible filter
        // tabs are being edited, it returns false and the press is not consumed. Otherwise the
        // host decides.
        listView.setOnItemLongClickListener(object : RecyclerListView.OnItemLongClickListenerExtended {
            override fun onItemClick(view: View, position: Int, x: Float, y: Float): Boolean {
                if (view is org.sylelin.ui.Cells.DialogCell && (view as org.sylelin.ui.Cells.DialogCell).isBlocked()) {
                    host.showPremiumBlockedToast(view, (view as org.sylelin.ui.Cells.DialogCell).dialogId)
                    return true
                }
                val tabs = host.filterTabsView
                if (tabs != null && tabs.visibility == View.VISIBLE && tabs.isEditing) {
                    return false
                }
                return host.onItemLongClick(listView, view, position, x, y, host.pageDialogsType(viewPage), host.pageDialogsAdapter(viewPage))
            }

            // Moving and releasing a long press only drive the preview fragment in landscape, when
            // the display is wider than it is tall.
            override fun onMove(dx: Float, dy: Float) {
                if (org.sylelin.messenger.AndroidUtilities.displaySize.x > org.sylelin.messenger.AndroidUtilities.displaySize.y) {
                    host.movePreviewFragment(dy)
                }
            }

            override fun onLongClickRelease() {
                if (org.sylelin.messenger.AndroidUtilities.displaySize.x > org.sylelin.messenger.AndroidUtilities.displaySize.y) {
                    host.finishPreviewFragment()
                }
            }
        })
        // The swipe controller must be stored before the ItemTouchHelper is built, because the
        // helper is built from host.pageSwipeController(viewPage).
        host.pageSetSwipeController(viewPage, host.createSwipeController(viewPage))
        host.pageSetRecyclerItemsEnterAnimator(viewPage, org.sylelin.ui.Components.RecyclerItemsEnterAnimator(listView, false))
        host.pageSetItemTouchhelper(viewPage, ItemTouchHelper(host.pageSwipeController(viewPage)))
        host.pageItemTouchhelper(viewPage).attachToRecyclerView(listView)

        listView.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Set when a drag starts and cleared at idle, so the floating-button logic in
            // onScrolled reacts only to scrolls the user started. Each page's listener has its own
            // copy.
            var wasManualScroll: Boolean = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    wasManualScroll = true
                    host.scrollingManually = true
                    // A drag on any page cancels the scroller of page 0.
                    val scroller = host.viewPages[0].scroller
                    scroller?.cancel()
                    val searchField = host.fragmentSearchField
                    // Starting a drag while the search field has focus but no text hides the
                    // keyboard and drops focus. A field with text keeps both.
                    if (searchField != null && searchField.editText.getText().length == 0 && searchField.editText.hasFocus()) {
                        AndroidUtilities.hideKeyboard(searchField.editText)
                        searchField.editText.clearFocus()
                    }
                } else {
                    host.scrollingManually = false
                }
                // At idle, action bar scrolling is re-enabled. Any refresh put off during the
                // scroll runs now: the pull state is updated if requested, then the adapter
                // reloads completely.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    wasManualScroll = false
                    host.disableActionBarScrolling = false
                    if (host.waitingForScrollFinished) {
                        host.waitingForScrollFinished = false
                        if (host.updatePullAfterScroll) {
                            listView.updatePullState()
                            host.updatePullAfterScroll = false
                        }
                        host.pageDialogsAdapter(viewPage).notifyDataSetChanged()
                    }
                    host.checkAutoscrollToSearch(viewPage)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                contentView.updateBlurContent()
                host.pageDialogsItemAnimator(viewPage).onListScroll((-dy).toFloat())

                // Finds the smallest and largest adapter positions among attached children.
                // Children with a negative position, which have no adapter position, are skipped.
                // If none qualify, both stay -1.
                val visibleItemCount = recyclerView.getChildCount()
                var maxPosition = -1
                var minPosition = -1
                for (index in 0 until visibleItemCount) {
                    val child = recyclerView.getChildAt(index)
                    val position = recyclerView.getChildAdapterPosition(child)
                    if (position >= 0) {
                        if (maxPosition == -1 || position > maxPosition) maxPosition = position
                        if (minPosition == -1 || position < minPosition) minPosition = position
                    }
                }
                host.checkListLoad(viewPage)
                host.setInvalidateScrollY(true)
                host.fragmentView?.invalidate()

                val stories = host.dialogsActivity.dialogStoriesCell as? org.sylelin.modules.stories.DialogStoriesCellHandle
                run {
                    val profileStoriesFolderEntryHintView = stories?.getPremiumHint()
                    if (profileStoriesFolderEntryHintView != null && profileStoriesFolderEntryHintView.shown()) {
                        profileStoriesFolderEntryHintView.hide()
                    }
                }

                // Decides whether to hide or show the floating button on manual scrolls. Example:
                // prevPosition 5, prevTop 100, and now minPosition 5 with top 80 give an offset of
                // 20, so changed and animated are both true and the button hides. An offset of 1
                // or less does nothing. If minPosition moves from 5 to 6, that counts as animated,
                // with changed = true. The first pass only records a baseline, because
                // scrollUpdated is still false.
                if (host.initialDialogsType != 10 && wasManualScroll && recyclerView.getChildCount() > 0) {
                    if (minPosition != -1) {
                        val holder = recyclerView.findViewHolderForAdapterPosition(minPosition)
                        // With a hidden archive, the baseline is only updated when the top row's
                        // holder exists and has a valid position. Without a hidden archive, a
                        // missing holder counts as top 0.
                        if (!host.hasHiddenArchive() || holder != null && holder.adapterPosition >= 0) {
                            val top = holder?.itemView?.top ?: 0
                            var changed = false
                            var animated = false
                            if (host.prevPosition == minPosition) {
                                val pixelOffset = host.prevTop - top
                                changed = top < host.prevTop
                                if (abs(pixelOffset) > 1) {
                                    animated = true
                                }
                            } else {
                                animated = true
                                changed = minPosition > host.prevPosition
                            }
                            if (animated && host.scrollUpdated && (changed || host.scrollingManually)) {
                                host.hideFloatingButton(changed)
                            }
                            host.prevPosition = minPosition
                            host.prevTop = top
                            host.scrollUpdated = true
                        }
                    }
                }

                val slidingContainer = host.rightSlidingDialogContainer
                val action = host.actionBar
                // Only page 0's list drives the action bar offset, and only when not searching,
                // not in action mode, not disabled after a scroll, and with no fragment in the
                // sliding container.
                if (recyclerView === host.viewPages[0].listView && !host.searching && action != null && !action.isActionModeShowed && !host.disableActionBarScrolling && (slidingContainer == null || !slidingContainer.hasFragment())) {
                    if (dy > 0 && host.hasHiddenArchive() && host.pageDialogsType(host.viewPages[0]) == 0) {
                        val firstView = recyclerView.getChildAt(0)
                        if (firstView != null) {
                            val firstViewHolder = recyclerView.getChildViewHolder(firstView)
                            if (firstViewHolder != null && firstViewHolder.adapterPosition == 0) {
                                // Offset is the distance from the list's top padding to the bottom
                                // of the hidden archive row. Example: offset 40 and dy 10 give 50
                                // > 0, so the method returns early. This skips the rest of
                                // onScrolled for this event, including the blur refresh, the
                                // shadow update and the noise suppressor.
                                val offset = firstView.top - (recyclerView as DialogsActivity.DialogsRecyclerView).paddingTop + firstView.measuredHeight
                                if (offset + dy > 0 && offset >= 0) {
                                    return
                                }
                            }
                        }
                    }
                    host.scrollYOffset
                    host.setInvalidateScrollY(true)
                    host.fragmentView?.invalidate()
                }
                if (host.fragmentView != null) {
                    host.blur3InvalidateBlur()
                }

                // While a fragment is open in the sliding container, this list is redrawn on every
                // scroll.
                if (slidingContainer != null && slidingContainer.hasFragment() && viewPage.listView != null) {
                    listView.invalidate()
                }
                // Skips the archive row when it is hidden. The shadow shows once the first visible
                // position is past that row, or once the first non-archive child's top, less the
                // host's scrollYOffset plus 5dp, is above the top padding. Example: top 90,
                // scrollYOffset 0, 5dp = 10 and padding 120 give 100 < 120, so the shadow is
                // visible.
                val archiveOffset = if (host.hasHiddenArchive()) 1 else 0
                val scrollYOffset = listView.getChildAt(archiveOffset)?.top ?: 0
                val visible = if (minPosition > archiveOffset || scrollYOffset - host.scrollYOffset + AndroidUtilities.dp(5.0f) < listView.getPaddingTop()) true else false
                host.animatorShadowVisible.setValue(visible, true)
                if (dy != 0) {
                    val noiseSuppressor = host.scrollableViewNoiseSuppressor
                    // The noise suppressor is only fed real movement (dy not 0), and only on API
                    // 31 and above.
                    if (noiseSuppressor != null && Build.VERSION.SDK_INT >= 31) {
                        noiseSuppressor.onScrolled(dx, dy)
                    }
                }
            }
        })

        // The pull state starts as hidden or pinned, following SharedConfig.archiveHidden.
        host.pageSetArchivePullViewState(viewPage, if (SharedConfig.archiveHidden) host.archiveItemStateHidden else host.archiveItemStatePinned)
        // The archive pull drawable is created at most once per page, and only in the root folder.
        // It shows the hidden state only when the host has a hidden archive, and it draws only
        // when the archive is not pinned.
        if (host.pagePullForegroundDrawable(viewPage) == null && host.folderId == 0) {
            val activatedMessage = org.sylelin.messenger.LocaleController.getString(R.string.AccSwipeForArchive)
            val deactivatedMessage = org.sylelin.messenger.LocaleController.getString(R.string.AccReleaseForArchive)
            val archivePullDrawable = PageArchivePullDrawable(listView, activatedMessage, deactivatedMessage)
            host.pageSetPullForegroundDrawable(viewPage, archivePullDrawable)
            if (host.hasHiddenArchive()) {
                archivePullDrawable.showHidden()
            } else {
                archivePullDrawable.doNotShow()
            }
            archivePullDrawable.setWillDraw(host.pageArchivePullViewState(viewPage) != host.archiveItemStatePinned)
        }
        val context2 = host.dialogsActivity
        // The adapter uses the dialogs type set in createRoot before this call, plus the host's
        // folder, selection and account settings.
        val dialogsAdapter = PageDialogsAdapter(context, this@DialogsRootLayoutSection, viewPage, listView, context2, host.pageDialogsType(viewPage), host.folderId, host.onlySelect, host.selectedDialogs, host.currentAccount, host.requestPeerType)
        host.pageSetDialogsAdapter(viewPage, dialogsAdapter)
        dialogsAdapter.setRecyclerListView(listView)
        dialogsAdapter.setForceShowEmptyCell(host.afterSignup)
        // On tablets, the adapter is told which dialog is already open, so the list can mark it.
        // An id of 0 means none is open and is not passed.
        if (AndroidUtilities.isTablet()) {
            if (host.openedDialogId.dialogId != 0L) {
                dialogsAdapter.setOpenedDialogId(host.openedDialogId.dialogId)
            }
        }
        dialogsAdapter.setArchivedPullDrawable(host.pagePullForegroundDrawable(viewPage))
        listView.setAdapter(dialogsAdapter)
        // Outside the root folder, no empty view is set, so the loading placeholder stays hidden
        // there.
        listView.setEmptyView(if (host.folderId != 0) null else progressView)
        // Scrolls driven by this helper call onScroll, which triggers the same scroll-Y refresh as
        // manual scrolling. Stable ids are forced, and the dialogs flag is set.
        val animationSupportingScroller = org.sylelin.ui.Components.RecyclerAnimationScrollHelper(listView, host.pageLayoutManager(viewPage))
        host.pageSetScrollHelper(viewPage, animationSupportingScroller)
        animationSupportingScroller.forceUseStableId = true
        animationSupportingScroller.isDialogs = true
        animationSupportingScroller.setScrollListener(object : RecyclerAnimationScrollHelper.ScrollListener {
            override fun onScroll() {
                host.setInvalidateScrollY(true)
                host.fragmentView?.invalidate()
            }
        })
        // Only the first page starts visible. Later pages stay GONE until the host shows them.
        if (i != 0) {
            host.viewPages[i].visibility = View.GONE
        }
    }

}
