package org.sylelin.ui.dialogs

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.R
import org.sylelin.messenger.SharedConfig
import org.sylelin.messenger.XiaomiUtilities
import org.sylelin.modules.privacy.Privacy
import org.sylelin.modules.stories.DialogStoriesCellHandle
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.BottomSheet
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ArchiveSettingsActivity
import org.sylelin.ui.Cells.DialogCell
import org.sylelin.ui.Cells.ProfileSearchCell
import org.sylelin.ui.Components.ArchiveHelp
import org.sylelin.ui.Components.Bulletin
import org.sylelin.ui.DialogsActivity

/**
 * Lifecycle and back-handling entry points for the chats list,
 * working through [DialogsResumePauseHost].
 *
 * Owns [onResume], [onPause], [onBackPressed], [onBecomeFullyHidden],
 * [onBecomeFullyVisible], [finishFragment], [setInPreviewMode],
 * [addOrRemoveSelectedDialog], [presentFragment], and
 * [showArchiveHelp].
 */
class DialogsResumePauseSection(private val host: DialogsResumePauseHost) {

    /**
     * A null or non-preview parent layout drops a visible blur so that its background is released
     * on resume.
     */
    fun onResume() {
        // Reads the pages once into a local. Every page loop later in this method works on this
        // snapshot, and a null value turns those loops into no-ops.
        val viewPagesLocal = host.viewPagesOrNull
        (host.dialogStoriesCell as? DialogStoriesCellHandle)?.onResume()
        host.rightSlidingDialogContainer?.onResume()
        val blurredViewLocal = host.blurredView
        val parentLayout = host.parentLayout
        // The blur is cleared only when there is no parent layout or it is not in preview mode. A
        // preview keeps its blurred background visible.
        if ((parentLayout == null || !parentLayout.isInPreviewMode())) {
            if (blurredViewLocal != null && blurredViewLocal.visibility == View.VISIBLE) {
                blurredViewLocal.visibility = View.GONE
                blurredViewLocal.background = null
            }
        }
        // Every page's adapter is told its data changed, so rows rebind to whatever changed while
        // the list was paused.
        viewPagesLocal?.forEach { page ->
            host.dialogsAdapter(page)?.notifyDataSetChanged()
        }
        // A Heli filter or ban changed meanwhile (on the settings pages): the rows are counted again and reloaded.
        MessagesController.getInstance(host.currentAccount).reloadDialogsIfFiltersChanged(DialogsActivity.PAGE_SIZE)
        host.commentView?.onResume()
        // The sticker check runs only for the main list, which means not in selection mode and
        // folder 0.
        if (!host.onlySelect && host.folderId == 0) {
            host.resumePauseMediaDataController.checkStickers(4)
        }
        host.updateFloatingButtonIcon()
        host.ghostItem?.let {
            Privacy.hooks().refreshDialogsIndicator(it, host.currentAccount)
        }
        // For pages of dialogs type 0, the archive pull state is brought in line with
        // SharedConfig.archiveHidden. A hidden archive maps to the archive state (2); otherwise it
        // maps to none (0).
        for (page in viewPagesLocal ?: emptyArray()) {
            if (host.dialogsType(page) == 0) {
                val state = if (SharedConfig.archiveHidden) VERTICAL_PULL_STATE_ARCHIVE else VERTICAL_PULL_STATE_NONE
                // Work happens only when the stored state differs, so a resume with an unchanged
                // setting does not touch the drawable or relayout the list.
                if (host.archivePullViewState(page) != state) {
                    host.setArchivePullViewState(page, state)
                    host.pullForegroundDrawable(page)?.let {
                        // The pull drawable draws only in the archive state. It is then told to
                        // show the hidden archive or not to show at all, depending on
                        // hasHiddenArchive.
                        it.setWillDraw(state != VERTICAL_PULL_STATE_NONE)
                        if (host.hasHiddenArchive()) {
                            it.showHidden()
                        } else {
                            it.doNotShow()
                        }
                    }
                    page.updateList(false)
                }
            }
        }
        if (!host.afterSignup) {
            val unacceptedTermsOfService = host.resumePauseUserConfig.unacceptedTermsOfService
        }
        // Fetched before the branches because the full-screen-intent check below needs it. It is
        // null when there is no context, which also disables that branch.
        val notificationManager = host.contextOrNull?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        if (!host.onlySelect && host.folderId == 0 && XiaomiUtilities.isMIUI() && !XiaomiUtilities.isCustomPermissionGranted(XiaomiUtilities.OP_SHOW_WHEN_LOCKED)) {
            // Returning here ends onResume entirely. The filters hint, the per-page scroll and
            // adapter resume, the bulletin delegate and every later step are then not run on this
            // resume.
            if (host.resumePauseParentActivity == null) return
            // Only the "not now" button stores this flag. Opening settings does not store it, so
            // the prompt can come back on later resumes while the permission stays missing.
            val askedAboutMiuiLockscreen = MessagesController.getGlobalNotificationsSettings().getBoolean("askedAboutMiuiLockscreen", false)
            if (!askedAboutMiuiLockscreen) {
                val builder = AlertDialog.Builder(host.resumePauseParentActivity!!)
                    .setTopAnimation(R.raw.permission_request_apk, 72, false, host.themedColor(Theme.key_dialogTopBackground))
                host.showDialog(builder.setMessage(LocaleController.getString(R.string.PermissionXiaomiLockscreen))
                    .setPositiveButton(LocaleController.getString(R.string.PermissionOpenSettings)) { _, _ ->
                        val pa = host.resumePauseParentActivity ?: return@setPositiveButton
                        val intent = XiaomiUtilities.getPermissionManagerIntent()
                        // If the MIUI permission manager cannot be opened, this falls back to the
                        // app's system details page for this package. A failure there is only
                        // logged.
                        try {
                            pa.startActivity(intent)
                        } catch (x: Exception) {
                            try {
                                val intent2 = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                                intent2.data = Uri.parse("package:" + ApplicationLoader.applicationContext.packageName)
                                pa.startActivity(intent2)
                            } catch (e: Exception) {
                                FileLog.e(e)
                            }
                        }
                    }
                    .setNegativeButton(LocaleController.getString(R.string.ContactsPermissionAlertNotNow)) { _, _ ->
                        MessagesController.getGlobalNotificationsSettings().edit().putBoolean("askedAboutMiuiLockscreen", true).commit()
                    }
                    .create())
            }
        } else if (host.folderId == 0 && Build.VERSION.SDK_INT >= 34 && notificationManager != null && !notificationManager.canUseFullScreenIntent()) {
            if (host.resumePauseParentActivity == null) return
            val askedAboutFSILockscreen = MessagesController.getGlobalNotificationsSettings().getBoolean("askedAboutFSILockscreen", false)
            if (!askedAboutFSILockscreen) {
                val builder = AlertDialog.Builder(host.resumePauseParentActivity!!)
                    .setTopAnimation(R.raw.permission_request_apk, 72, false, host.themedColor(Theme.key_dialogTopBackground))
                host.showDialog(builder.setMessage(LocaleController.getString(R.string.PermissionFSILockscreen))
                    .setPositiveButton(LocaleController.getString(R.string.PermissionOpenSettings)) { _, _ ->
                        val pa = host.resumePauseParentActivity ?: return@setPositiveButton
                        // Opens the system page for this package's full-screen-intent permission.
                        // A failure is only logged, with no fallback page.
                        val intent = Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT")
                        intent.data = Uri.parse("package:" + ApplicationLoader.applicationContext.packageName)
                        try {
                            pa.startActivity(intent)
                        } catch (e: Exception) {
                            FileLog.e(e)
                        }
                    }
                    .setNegativeButton(LocaleController.getString(R.string.ContactsPermissionAlertNotNow)) { _, _ ->
                        MessagesController.getGlobalNotificationsSettings().edit().putBoolean("askedAboutFSILockscreen", true).commit()
                    }
                    .create())
            }
        }
        host.showFiltersHint()
        // For each page, this step can scroll the archive row out of view, and it leaves only the
        // first page's adapter resumed.
        viewPagesLocal?.forEachIndexed { index, page ->
            val layoutManager = host.layoutManager(page)
            // With the archive hidden, the list at its top and the archive row at position 0, the
            // list scrolls to position 1 offset by scrollYOffset. For example, first visible item
            // 0 and archive row 0 means row 1 is placed at the top and the archive row stays above
            // the viewport.
            if (host.dialogsType(page) == 0 && host.archivePullViewState(page) == VERTICAL_PULL_STATE_ARCHIVE && layoutManager != null && layoutManager.findFirstVisibleItemPosition() == 0 && host.hasHiddenArchive()) {
                val adapter = host.dialogsAdapter(page)
                if (adapter != null && adapter.findArchiveRowPosition() == 0) {
                    layoutManager.scrollToPositionWithOffset(1, host.scrollYOffset.toInt())
                }
            }
            host.dialogsAdapter(page)?.let { da ->
                if (index == 0) {
                    da.resume()
                } else {
                    da.pause()
                }
            }
        }
        host.showNextSupportedSuggestion()
        val self = host
        // A fresh delegate is added on every resume. onPause calls removeDelegate, which is the
        // matching half of this call.
        self.addDelegate(object : Bulletin.Delegate {
            override fun onBottomOffsetChange(offset: Float) {
                // The floating button follows bulletins only while the first undo view is absent
                // or hidden. Its translation is max(0, offset − navigationBarHeight −
                // additionFloatingButtonOffset). For example, offset 200 with a 48 bar and 0 extra
                // gives 152, and offset 30 clamps to 0.
                if (self.undoView_2?.get(0) == null || self.undoView_2?.get(0)!!.visibility != View.VISIBLE) {
                    self.setAdditionalFloatingTranslation(Math.max(0f, offset - self.navigationBarHeight - self.additionFloatingButtonOffset))
                    self.updateFloatingButtonOffset()
                }
            }

            override fun onShow(bulletin: Bulletin) {
                // A bulletin appearing hides a visible undo view, so the two do not stack at the
                // bottom.
                if (self.undoView_2?.get(0) != null && self.undoView_2?.get(0)!!.visibility == View.VISIBLE) {
                    self.undoView_2?.get(0)?.hide(true, 2)
                }
            }

            override fun getTopOffset(tag: Int): Int {
                // The top offset adds the action bar height, the filter tabs height when they are
                // visible, and the top panel height, plus 48dp. For example, 168 + 132 + 0 px at
                // density 3 gives 300 + 144 = 444 px.
                var topViews = 0
                if (self.actionBar != null) {
                    topViews += self.actionBar!!.measuredHeight
                }
                if (self.filterTabsView != null && self.filterTabsView!!.visibility == View.VISIBLE) {
                    topViews += self.filterTabsView!!.measuredHeight
                }
                if (self.topPanelLayout != null) topViews += self.topPanelLayout!!.height
                return topViews + AndroidUtilities.dp(48)
            }

            override fun getBottomOffset(tag: Int): Int {
                return self.calculateListViewPaddingBottom()
            }
        })

        // While search is open, adjust-resize is requested again for this fragment's class guid,
        // so the keyboard resizes the window after the resume.
        if (host.searchIsShowed) {
            AndroidUtilities.requestAdjustResize(host.resumePauseParentActivity, host.classGuid)
        }
        host.updateVisibleRows(0, false)
        host.updateProxyButton(false, true)
        host.checkSuggestClearDatabase()
        host.checkUi_mainTabsVisible()
        val filterTabsView = host.filterTabsView
        // If the first page's adapter has type 7 or 8, the tabs select the stored dialog filter at
        // index 0 for type 7 or index 1 for type 8, matched by localId. A null filter leaves the
        // tab selection as it was.
        if (filterTabsView != null && viewPagesLocal != null && viewPagesLocal[0] != null && host.dialogsAdapter(viewPagesLocal[0]) != null) {
            val adapter = host.dialogsAdapter(viewPagesLocal[0])
            if (adapter != null) {
                val type = adapter.dialogsType
                if (type == 7 || type == 8) {
                    val filter = self.resumePauseMessagesController.selectedDialogFilter[if (type == 7) 0 else 1]
                    if (filter != null) {
                        filterTabsView.selectTabWithStableId(filter.localId)
                    }
                }
            }
        }
    }

    fun finishFragment() {
        host.filterOptions?.dismiss()
    }

    fun presentFragment(fragment: BaseFragment): Boolean {
        val result = host.superPresentFragment(fragment)
        // Adapters are paused only when the base class accepted the new fragment. Visible
        // bulletins are hidden in either case.
        if (result) {
            val viewPagesLocal = host.viewPagesOrNull
            viewPagesLocal?.forEach { page ->
                host.dialogsAdapter(page)?.pause()
            }
        }
        Bulletin.hideVisible()
        return result
    }

    /**
     * This is the counterpart of onResume. It removes the bulletin delegate added there, pauses
     * every page adapter, and hides the undo view immediately.
     */
    fun onPause() {
        host.hideStoriesBulletin()

        host.rightSlidingDialogContainer?.onPause()

        host.filterOptions?.dismiss()
        host.commentView?.onPause()
        if (host.undoView_2?.get(0) != null) {
            host.undoView_2?.get(0)?.hide(true, 0)
        }
        host.removeDelegate()
        val viewPagesLocal = host.viewPagesOrNull
        viewPagesLocal?.forEach { page ->
            host.dialogsAdapter(page)?.pause()
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: sheet, side fragment, filter options,
     * tab editing, action mode, search, a non-first tab, comment popup, then the base class. A
     * match returns false, meaning back was consumed here. When execute is false, the method only
     * reports this without any side effects.
     */
    fun onBackPressed(execute: Boolean): Boolean {
        val rightSlidingDialogContainer = host.rightSlidingDialogContainer
        val searchViewPager = host.searchViewPager
        val filterTabsView = host.filterTabsView
        val actionBar = host.actionBar
        if (host.hasShownSheet()) {
            if (execute)
                host.closeSheet()
            return false
        }
        if (rightSlidingDialogContainer != null && rightSlidingDialogContainer.hasFragment()) {
            val fragment = rightSlidingDialogContainer.getFragment()
            // When the nested fragment's back handler returns true, this screen closes the preview
            // and consumes the back press. A false result falls through to the later checks.
            if (fragment != null && fragment.onBackPressed(execute)) {
                if (execute) {
                    rightSlidingDialogContainer.finishPreview()
                    searchViewPager?.updateTabs()
                }
                return false
            }
        }
        if (host.filterOptions != null) {
            if (execute) {
                host.filterOptions?.dismiss()
                // The reference is cleared so the next back press does not stop at this branch
                // again.
                host.filterOptions = null
            }
            return false
        }
        if (filterTabsView != null && filterTabsView.isEditing) {
            if (execute) {
                filterTabsView.setIsEditing(false)
                host.showDoneItem(false)
            }
            return false
        } else if (actionBar != null && actionBar.isActionModeShowed) {
            if (execute) {
                if (searchViewPager != null && searchViewPager.visibility == View.VISIBLE) {
                    searchViewPager.hideActionMode()
                }
                host.hideActionMode(true)
            }
            return false
        } else if (host.animatorSearchVisible.value) {
            if (execute) {
                // ✅ Khi BACK trong search mode: chỉ clear search nội dung, KHÔNG switch tab
                host.fragmentSearchField?.editText?.text?.clear()
                host.fragmentSearchFieldWatcher?.toggleSearch(false)
                host.fragmentSearchField?.editText?.clearFocus()
            }
            return false
        } else if (filterTabsView != null && filterTabsView.visibility == View.VISIBLE && !host.tabsAnimationInProgress && !filterTabsView.isAnimatingIndicator && !host.startedTracking && !filterTabsView.isFirstTabSelected) {
            if (execute) {
                filterTabsView.selectFirstTab()
            }
            return false
        } else if (host.commentView?.isPopupShowing == true) {
            if (execute) {
                host.commentView?.hidePopup(true)
            }
            return false
        } else {
            return host.superOnBackPressed(execute)
        }
    }

    fun onBecomeFullyHidden() {
        // When flagged, the search field is closed. Any pending search object is stored as a
        // recent search under searchDialogId before being dropped. The flag is then reset, so this
        // happens once per request.
        if (host.closeSearchFieldOnHide) {
            host.actionBar?.closeSearchField()
            val searchObjectLocal = host.searchObject
            val searchViewPagerLocal = host.searchViewPager
            if (searchObjectLocal != null) {
                if (searchViewPagerLocal != null) {
                    searchViewPagerLocal.dialogsSearchAdapter.putRecentSearch(host.searchDialogId, searchObjectLocal)
                }
                host.searchObject = null
            }
            host.closeSearchFieldOnHide = false
        }
        val filterTabsView = host.filterTabsView
        if (filterTabsView != null && filterTabsView.visibility == View.VISIBLE) {
            if (host.animatorFilterTabsVisible.value) {
                val scroll = (-host.scrollYOffset).toInt()
                val defaultHeight = ActionBar.getCurrentActionBarHeight()
                if (scroll != 0 && scroll != defaultHeight && scroll >= defaultHeight / 2) {
                    val viewPagesLocal = host.viewPagesOrNull
                    if (viewPagesLocal != null && viewPagesLocal[0] != null) {
                        viewPagesLocal[0]!!.listView?.canScrollVertically(1)
                    }
                }
            }
        }
        if (host.undoView_2?.get(0) != null) {
            host.undoView_2?.get(0)?.hide(true, 0)
        }
        val blurredViewLocal = host.blurredView
        // Unlike onResume, this reads the host's own preview flag rather than the parent layout's.
        if (!host.isInPreviewMode && blurredViewLocal != null && blurredViewLocal.visibility == View.VISIBLE) {
            blurredViewLocal.visibility = View.GONE
            blurredViewLocal.background = null
        }
        // The base hide handling runs after the local cleanup. Tab visibility and the story hint
        // are then updated afterwards.
        host.superOnBecomeFullyHidden()
        host.checkUi_mainTabsVisible()

        host.armStoryHint()
    }

    fun onBecomeFullyVisible() {
        // The archive help is shown at most once through the "archivehint" setting. If the archive
        // is empty when first seen, the flag is cleared without showing anything. For example,
        // zero dialogs leads to the flag being set to false, and no help appears on later visits.
        if (host.isArchive) {
            val sharedPreferences = MessagesController.getGlobalMainSettings()
            var shouldAnimate = sharedPreferences.getBoolean("archivehint", true)
            val empty = host
                .getDialogsArray(host.currentAccount, host.initialDialogsType, host.folderId, false).isEmpty()

            if (shouldAnimate && empty) {
                MessagesController.getGlobalMainSettings().edit().putBoolean("archivehint", false).commit()
                shouldAnimate = false
            }

            if (shouldAnimate) {
                sharedPreferences.edit().putBoolean("archivehint", false).commit()
                showArchiveHelp()
            }
        }

        host.showStoryHintIfNeeded()

        // The search pager is built 200 ms later on the UI thread, not during the visibility
        // change itself.
        AndroidUtilities.runOnUIThread({ host.createSearchViewPager() }, 200)
    }

    /**
     * Shows the archive help sheet.
     */
    fun showArchiveHelp() {
        // The global privacy setting load is requested even when there is no context and no sheet
        // is shown.
        host.resumePauseContactsController.loadGlobalPrivacySetting()
        // A one-slot array lets both callbacks, which are created before the sheet exists, reach
        // the sheet stored into it after show().
        val arrayOfBottomSheet = arrayOfNulls<BottomSheet>(1)
        host.contextOrNull?.let { context ->
            val archiveHelp = ArchiveHelp(
                context, host.currentAccount, host.fragmentResourceProvider,
                {  // ON_ACCEPT => Open Settings
                    val sheet = arrayOfBottomSheet[0]
                    if (sheet != null) {
                        sheet.dismiss()
                        arrayOfBottomSheet[0] = null
                    }
                    // The settings screen is presented 300 ms after the sheet is dismissed.
                    AndroidUtilities.runOnUIThread({ host.presentFragment(ArchiveSettingsActivity()) }, 300)
                },
                {  // ON_CANCEL
                    val sheet = arrayOfBottomSheet[0]
                    if (sheet != null) {
                        sheet.dismiss()
                        arrayOfBottomSheet[0] = null
                    }
                }
            )
            val bottomSheet = BottomSheet.Builder(context, false, host.fragmentResourceProvider)
                .setCustomView(archiveHelp, Gravity.TOP or Gravity.CENTER_HORIZONTAL)
                .show()
            arrayOfBottomSheet[0] = bottomSheet
            bottomSheet?.fixNavigationBar(host.themedColor(Theme.key_dialogBackground))
        }
    }

    public fun setInPreviewMode(b: Boolean) {
        val avatarContainer = host.avatarContainer
        // Leaving preview (b false) with an avatar container still attached removes the preview
        // header. It also restores the filter tabs, the floating button image and the context view
        // wrappers in the top panel.
        if (!b && avatarContainer != null) {
            host.actionBar?.let { actionBar ->
                actionBar.background = null
                val layoutParams = actionBar.getLayoutParams()
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    var params = layoutParams
                    params.topMargin = 0
                }
                actionBar.removeView(avatarContainer)
            }
            host.avatarContainer = null
            host.updateFilterTabs(false, false)
            host.floatingButton3?.let { floatingButton ->
                floatingButton.imageView?.visibility = View.VISIBLE
            }
            host.topPanelLayout?.let { topPanelLayout ->
                host.fragmentContextViewWrapper?.let {
                    topPanelLayout.addView(it)
                }
                host.fragmentLocationContextViewWrapper?.let {
                    topPanelLayout.addView(it)
                }
            }
        }
        // The steps from here run for both entering and leaving preview. The stories cell is
        // visible only when dialogStoriesCellVisible is set and b is false.
        host.updateFloatingButtonVisibility(true)
        host.updateDialogsHint()
        host.dialogStoriesCell?.let {
            it.setVisibility(if (host.dialogStoriesCellVisible && !b) View.VISIBLE else View.GONE);
        }
    }

    /**
     * Toggles the dialog's membership in selectedDialogs and returns true only when it was added.
     * A removal returns false, and so does a forum in selection mode, which is refused with no
     * change. Only DialogCell and ProfileSearchCell get their check mark animated; other views
     * leave just the set updated.
     */
    fun addOrRemoveSelectedDialog(dialogId: Long, cell: View): Boolean {
        if (host.onlySelect && host.resumePauseMessagesController.isForum(dialogId)) return false
        if (host.selectedDialogs.contains(dialogId)) {
            host.selectedDialogs.remove(dialogId)
            if (cell is DialogCell) {
                cell.setChecked(false, true)
            } else if (cell is ProfileSearchCell) {
                cell.setChecked(false, true)
            }
            return false
        } else {
            host.selectedDialogs.add(dialogId)
            if (cell is DialogCell) {
                cell.setChecked(true, true)
            } else if (cell is ProfileSearchCell) {
                cell.setChecked(true, true)
            }
            return true
        }
    }

    companion object {
        // Archive pull states of a dialogs page
        private const val VERTICAL_PULL_STATE_NONE = 0
        private const val VERTICAL_PULL_STATE_ARCHIVE = 2
    }
}
