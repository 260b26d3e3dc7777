/*
 * Drives the chat input's bottom panel, which holds either the emoji/sticker/GIF view or the bot
 * keyboard, for a ChatActivityEnterView host. All of the panel's state lives in the host's fields;
 * this class keeps none of its own beyond the host reference and the drag delegate's two gesture
 * fields. showPopup with show 1 opens one content type, sizes it from the saved keyboard height
 * and may slide it into place; other show values close it, and hidePopup undoes one layer at a
 * time (search, then sticker expansion, then the popup). EmojiDelegate receives picks from the
 * EmojiView, writes emoji into the active text field and sends stickers directly and GIFs through
 * onGifSelected. DragDelegate turns vertical drags on the stickers tab into an expansion progress
 * and settles it through setStickersExpanded.
 */
package org.sylelin.ui.chat.enter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import java.io.File
import org.sylelin.messenger.AccountInstance
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.DialogObject
import org.sylelin.messenger.Emoji
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.R
import org.sylelin.messenger.SendMessagesHelper
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.VideoEditedInfo
import org.sylelin.modules.mini_apps.MiniApps
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.tweaks.MediaQualityHelper
import org.sylelin.tweaks.TweaksConfig
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.AdjustPanLayoutHelper
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Components.AlertsCreator
import org.sylelin.ui.Components.AnimatedEmojiDrawable
import org.sylelin.ui.Components.AnimatedEmojiSpan
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatActivityEnterViewAnimatedIconView
import org.sylelin.ui.Components.CubicBezierInterpolator
import org.sylelin.ui.Components.EditTextBoldCursor
import org.sylelin.ui.Components.EmojiView
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.Premium.PremiumFeatureBottomSheet
import org.sylelin.ui.Components.StickersAlert
import org.sylelin.ui.Components.TrendingStickersAlert
import org.sylelin.ui.Components.TrendingStickersLayout
import org.sylelin.ui.GroupStickersActivity
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.PhotoViewer
import org.sylelin.ui.StickersActivity

/**
 * Emoji & sticker popup + bot keyboard panel logic.
 */
class EnterEmojiPopup(private val host: ChatActivityEnterView) {

    /**
     * Bridges EmojiView callbacks to the host; createEmojiView attaches a fresh instance to each
     * new view. Query methods such as getDialogId, isExpanded and isSearchOpened read the host's
     * fields on every call, so the view always sees current values rather than a snapshot.
     */
    inner class EmojiDelegate : EmojiView.EmojiViewDelegate {
        override fun onAnimatedEmojiUnlockClick() {
            // Falls back to LaunchActivity.lastFragment when the host has no parent fragment; if
            // both are null, the bottom sheet is shown on its own instead of through a fragment.
            var lastFragment: BaseFragment? = host.parentFragment
            if (lastFragment == null) {
                lastFragment = LaunchActivity.lastFragment
            }
            val bottomSheet = PremiumFeatureBottomSheet(lastFragment, 11, false)
            if (lastFragment != null) {
                lastFragment.showDialog(bottomSheet)
            } else {
                bottomSheet.show()
            }
        }

        override fun onStickerSelected(
            view: View?,
            document: TLRPC.Document,
            query: String?,
            parent: Any?,
            sendAnimationData: MessageObject.SendAnimationData?,
            notify: Boolean,
            scheduleDate: Int,
            scheduleRepeatPeriod: Int,
        ) {
            // In live-comment mode sticker picks are ignored entirely, so no alert is dismissed,
            // no slow-mode hint appears and nothing is sent.
            if (host.isLiveComment) {
                return
            }
            // A sticker picked while the trending alert is open closes that alert and clears the
            // host reference, so later checks such as onShowStickerSet see no open alert.
            if (host.trendingStickersAlert != null) {
                host.trendingStickersAlert!!.dismiss()
                host.trendingStickersAlert = null
            }
            // While slow mode is counting down outside schedule mode, the sticker is not sent.
            // Instead the delegate shows the slow-mode hint anchored on the tapped view, or on the
            // host's slow-mode button when the view is null; when neither exists, the pick does
            // nothing.
            if (host.slowModeTimer > 0 && !host.isInScheduleMode) {
                var buttonToUse = view
                if (buttonToUse == null) {
                    buttonToUse = host.slowModeButton
                    if (buttonToUse == null) {
                        return
                    }
                }
                host.delegate?.onUpdateSlowModeButton(
                    buttonToUse, true,
                    if (host.slowModeButton != null) host.slowModeButton!!.text else null
                )
                return
            }
            // An expanded sticker panel is collapsed before sending. If a search is open, it is
            // closed first so that closeSearch receives the sticker's set id, and the search
            // keyboard is hidden.
            if (host.stickersExpanded) {
                if (host.searchingType != 0) {
                    this@EnterEmojiPopup.setSearchingTypeInternal(0, true)
                    if (host.emojiView != null) {
                        host.emojiView!!.closeSearch(true, MessageObject.getStickerSetId(document))
                    }
                    if (host.emojiView != null) {
                        host.emojiView!!.hideSearchKeyboard()
                    }
                }
                host.setStickersExpanded(false, true, false)
            }
            // The shown send is passed the schedule repeat period as its last argument.
            host.onStickerSelected(document, query, parent, sendAnimationData, false, notify, scheduleDate, scheduleRepeatPeriod)
            // In encrypted dialogs a GIF document sent through the sticker path is also saved with
            // saveGif, the same as onGifSelected does for documents.
            if (DialogObject.isEncryptedDialog(host.dialog_id) && MessageObject.isGifDocument(document)) {
                host.accountInstance.messagesController.saveGif(parent, document)
            }
        }

        override fun onCustomEmojiSelected(
            documentId: Long,
            document: TLRPC.Document?,
            emoticon: String?,
            isRecent: Boolean,
        ) {
            // The override field takes precedence over the message field when it is set, so emoji
            // go into whichever field is currently redirected.
            val finalEditText: EditTextBoldCursor? = if (host.mOverrideEditTextView != null) {
                host.mOverrideEditTextView
            } else {
                host.messageEditText
            }
            val finalEditText1: EditTextBoldCursor? = finalEditText
            // The insertion is posted to the UI thread. The target field was captured before
            // posting, so changing the override afterwards does not redirect this emoji.
            AndroidUtilities.runOnUIThread(Runnable {
                if (finalEditText1 == null) {
                    return@Runnable
                }
                // selectionEnd is negative when there is no cursor, and clamping it to 0 inserts
                // at the start. For example, a cursor at 5 with a two-character placeholder
                // inserts at 5 and leaves the caret at 7.
                var start = finalEditText1.selectionEnd
                if (start < 0) {
                    start = 0
                }
                try {
                    // innerTextChange is held at 2 for the duration of the edit and reset to 0 in
                    // finally, even if the insertion throws, so the host can tell this
                    // programmatic change apart from typing.
                    host.innerTextChange = 2
                    // A fixed fallback emoticon is used when none is given. The span covers the
                    // whole placeholder so that the animated drawable replaces all of it.
                    val emoji = SpannableString(emoticon ?: "\uD83D\uDE00")
                    // When the document is known, the span is built from it directly; otherwise
                    // only the document id is passed and the drawable is resolved from that id.
                    val span = if (document != null)
                        AnimatedEmojiSpan(document, finalEditText1.paint.fontMetricsInt)
                    else
                        AnimatedEmojiSpan(documentId, finalEditText1.paint.fontMetricsInt)
                    // Only picks that did not come from the recent list are flagged as coming from
                    // the emoji keyboard.
                    if (!isRecent) {
                        span.fromEmojiKeyboard = true
                    }
                    span.cacheType = AnimatedEmojiDrawable.cacheTypeForEnterView
                    emoji.setSpan(span, 0, emoji.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val editable = finalEditText1.text
                    if (editable != null) {
                        editable.insert(start, emoji)
                        // The editable is set back into the field while innerTextChange is still
                        // 2. The caret is then moved to just past the inserted span.
                        finalEditText1.setText(editable)
                        finalEditText1.setSelection(start + emoji.length, start + emoji.length)
                    }
                } catch (e: Exception) {
                    FileLog.e(e)
                } finally {
                    host.innerTextChange = 0
                }
            })
        }

        override fun onEmojiSelected(emoji: String?) {
            // Uses the same field choice as onCustomEmojiSelected, but runs synchronously and
            // returns silently when neither field exists.
            val finalEditText = if (host.mOverrideEditTextView != null) {
                host.mOverrideEditTextView
            } else {
                host.messageEditText
            } ?: return
            var i = finalEditText.selectionEnd
            if (i < 0) {
                i = 0
            }
            try {
                host.innerTextChange = 2
                // replaceEmoji builds the inserted sequence sized to the field's font metrics. A
                // null result returns before any insertion, and the finally block still resets
                // innerTextChange.
                val res = Emoji.replaceEmoji(emoji, finalEditText.paint.fontMetricsInt, false, null) ?: return
                val editable = finalEditText.text
                editable?.let { editable ->
                    editable.insert(i, res)
                    finalEditText.setText(editable)
                    // The caret lands right after the inserted sequence; for example, inserting a
                    // sequence of length 2 at index 3 puts it at 5.
                    val start = i + res.length
                    finalEditText.setSelection(start, start)
                }
            } catch (e: Exception) {
                FileLog.e(e)
            } finally {
                host.innerTextChange = 0
            }
        }

        override fun onClearEmojiRecent() {
            // Both references are required: the dialog is built on the activity and shown through
            // the fragment.
            if (host.parentFragment == null || host.parentActivity == null) {
                return
            }
            val builder = AlertDialog.Builder(host.parentActivity, host.resourcesProvider)
            builder.setTitle(LocaleController.getString(R.string.ClearRecentEmojiTitle))
            builder.setMessage(LocaleController.getString(R.string.ClearRecentEmojiText))
            // Only the positive button clears the recent emoji. emojiView is checked again inside
            // the click because it may have been removed while the dialog was open.
            builder.setPositiveButton(LocaleController.getString(R.string.ClearButton)) { dialogInterface, i ->
                if (host.emojiView != null) {
                    host.emojiView!!.clearRecentEmoji()
                }
            }
            builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null)
            host.parentFragment!!.showDialog(builder.create())
        }

        override fun onStickersSettingsClick() {
            if (host.parentFragment != null) {
                val fragment = host.parentFragment
                fragment?.presentFragment(StickersActivity(MediaDataController.TYPE_IMAGE, null))
            }
        }

        /**
         * Tab changes are reported only when a delegate exists. onStickersTab receives true only
         * for tab type 3, and the expandability runnable is posted to the view's queue instead of
         * running inline.
         */
        override fun onTabOpened(type: Int) {
            if (host.delegate != null) {
                host.delegate?.onEmojiViewTabChanged()
                host.delegate?.onStickersTab(type == 3)
                if (host.updateExpandabilityRunnable != null) {
                    host.post(host.updateExpandabilityRunnable!!)
                }
            }
        }

        /**
         * Opens the sticker settings screen in emoji-pack mode and passes along the names the view
         * supplied.
         */
        override fun onEmojiSettingsClick(namesArray: ArrayList<*>) {
            if (host.parentFragment != null) {
                val fragment = host.parentFragment
                fragment?.presentFragment(StickersActivity(MediaDataController.TYPE_EMOJIPACKS, namesArray))
            }
        }

        override fun onGifSelected(
            view: View?,
            `object`: Any?,
            query: String?,
            parent: Any?,
            notify: Boolean,
            scheduleDate: Int,
            queryId: Int,
        ) {
            // A plain GIF pick has no photo entry and no inverted media, so onGifSelected sends
            // the document unchanged.
            this@EnterEmojiPopup.onGifSelected(view, `object`, query, parent, notify, scheduleDate, queryId, null, false)
        }

        override fun onGifSelectedForAddCaption(
            view: View?,
            `object`: Any?,
            query: String?,
            parent: Any?,
            notify: Boolean,
            scheduleDate: Int,
            queryId: Int,
        ) {
            if (host.parentFragment == null || host.parentFragment == null) {
                return
            }
            // The parent fragment is what PhotoViewer receives as its parent for the caption
            // screen.
            val activity = host.parentFragment ?: return
            val photoViewer = PhotoViewer.getInstance()
            photoViewer.setParentActivity(activity, host.resourcesProvider)
            val file: File?
            var pathToAttach: File? = null
            // Only TLRPC.Document GIFs can get a caption. The attach path is tried first, then a
            // file with the same name in the cache directory; any other object leaves pathToAttach
            // null, and the viewer never opens.
            if (`object` is TLRPC.Document) {
                pathToAttach = FileLoader.getInstance(host.currentAccount).getPathToAttach(`object` as TLObject)
                file = File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), pathToAttach.name)
            } else {
                file = null
            }
            if (pathToAttach != null) {
                // When neither file exists on disk, the method returns without opening the viewer.
                val f = if (pathToAttach.exists()) pathToAttach else if (file != null && file.exists()) file else return
                val photoEntryList = ArrayList<MediaController.PhotoEntry>()
                // A single video PhotoEntry wrapping the local file is opened for captioning, with
                // an empty caption to start.
                val photoEntry = MediaController.PhotoEntry(0, 0, 0, f.absolutePath, 0, false, 0, 0, 0)
                photoEntry.caption = null
                photoEntry.isVideo = true
                photoEntryList.add(photoEntry)
                photoViewer.openPhotoForSelect(
                    photoEntryList, 0, 12, false,
                    object : PhotoViewer.EmptyPhotoViewerProvider() {
                        // When the user sends from the viewer, the same photoEntry is passed to
                        // onGifSelected, which reads the caption and editedInfo from it.
                        override fun sendButtonPressed(
                            index: Int,
                            videoEditedInfo: VideoEditedInfo?,
                            notify: Boolean,
                            scheduleDate: Int,
                            scheduleRepeatPeriod: Int,
                            forceDocument: Boolean,
                        ) {
                            this@EnterEmojiPopup.onGifSelected(
                                view, `object`, query, parent, notify, scheduleDate, scheduleRepeatPeriod, photoEntry, false
                            )
                        }
                    },
                    activity
                )
            }
        }

        override fun onShowStickerSet(stickerSet: TLRPC.StickerSet?, inputStickerSet: TLRPC.InputStickerSet?, emoji: Boolean) {
            // While the trending alert is open, the set is shown inside that alert instead of in a
            // new dialog.
            if (host.trendingStickersAlert != null && !host.trendingStickersAlert!!.isDismissed) {
                host.trendingStickersAlert!!.layout.showStickerSet(stickerSet, inputStickerSet)
                return
            }
            var lastFragment: BaseFragment? = host.parentFragment
            if (lastFragment == null) {
                lastFragment = LaunchActivity.lastFragment
            }
            if (lastFragment == null || host.parentActivity == null) {
                return
            }
            var inputSet: TLRPC.InputStickerSet? = inputStickerSet
            // A full StickerSet is converted into an id-and-access-hash input set, which replaces
            // any inputStickerSet passed in; otherwise the given input set is used as is.
            if (stickerSet != null) {
                inputSet = TLRPC.TL_inputStickerSetID()
                inputSet.access_hash = stickerSet.access_hash
                inputSet.id = stickerSet.id
            }
            val alert = StickersAlert(
                host.parentActivity, lastFragment, inputSet, null, host, host.resourcesProvider, false
            )
            lastFragment.showDialog(alert)
            // For emoji sets, the alert is switched into edit mode after it is shown.
            if (emoji) {
                alert.enableEditMode()
            }
        }

        /**
         * Adding and removing differ only in the action value passed to toggleStickerSet; a null
         * set is ignored in both cases.
         */
        override fun onStickerSetAdd(stickerSet: TLRPC.StickerSetCovered?) {
            if (stickerSet != null) {
                MediaDataController.getInstance(host.currentAccount).toggleStickerSet(
                    host.parentActivity, stickerSet, 2, host.parentFragment, false, false
                )
            }
        }

        override fun onStickerSetRemove(stickerSet: TLRPC.StickerSetCovered?) {
            if (stickerSet != null) {
                MediaDataController.getInstance(host.currentAccount).toggleStickerSet(
                    host.parentActivity, stickerSet, 0, host.parentFragment, false, false
                )
            }
        }

        override fun onStickersGroupClick(chatId: Long) {
            if (host.parentFragment == null) {
                return
            }
            // On tablets the popup is closed before the group stickers screen is pushed.
            if (AndroidUtilities.isTablet()) {
                this@EnterEmojiPopup.hidePopup(false)
            }
            val fragment = GroupStickersActivity(chatId)
            // The host's info is handed to the screen before it is presented.
            fragment.setInfo(host.info)
            if (host.parentFragment != null) {
                host.parentFragment!!.presentFragment(fragment)
            }
        }

        override fun getDialogId(): Long {
            return host.dialog_id
        }

        override fun getThreadId(): Int {
            return host.threadMessageId
        }

        /**
         * Any nonzero type opens search and expands the sticker panel; the expansion's last
         * argument is true only for type 1. Closing with type 0 leaves the expansion as it is.
         * When the emoji tab is open and the search type is 2, the expanded height is checked
         * again.
         */
        override fun onSearchOpenClose(type: Int) {
            this@EnterEmojiPopup.setSearchingTypeInternal(type, true)
            if (type != 0) {
                host.setStickersExpanded(true, true, false, type == 1)
            }
            if (host.emojiTabOpen && host.searchingType == 2) {
                host.checkStickresExpandHeight()
            }
        }

        override fun isSearchOpened(): Boolean {
            return host.searchingType != 0
        }

        override fun isExpanded(): Boolean {
            return host.stickersExpanded
        }

        override fun canSchedule(): Boolean {
            return host.parentFragment != null && host.parentFragment!!.canScheduleMessage()
        }

        override fun isInScheduleMode(): Boolean {
            return host.parentFragment != null && host.parentFragment!!.isInScheduleMode
        }

        /**
         * True when the dialog id equals the current account's own user id.
         */
        override fun isUserSelf(): Boolean {
            return host.dialog_id == UserConfig.getInstance(host.currentAccount).clientUserId
        }

        override fun invalidateEnterView() {
            host.invalidate()
        }

        /**
         * Reports the 0-to-1 value that setSearchingTypeInternal sets directly or animates, where
         * 0 means search is closed and 1 means it is open.
         */
        override fun getProgressToSearchOpened(): Float {
            return host.searchToOpenProgress
        }

        /**
         * Dispatches a real DEL key-down event, so the field's own deletion handling runs. It
         * returns false on a missing or empty field to tell the caller that nothing was deleted.
         */
        override fun onBackspace(): Boolean {
            val finalEditText = if (host.mOverrideEditTextView != null) {
                host.mOverrideEditTextView
            } else {
                host.messageEditText
            }
            if (finalEditText == null || finalEditText.length() == 0) {
                return false
            }
            finalEditText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
            return true
        }

        override fun showTrendingStickersAlert(layout: TrendingStickersLayout?) {
            var lastFragment: BaseFragment? = host.parentFragment
            if (lastFragment == null) {
                lastFragment = LaunchActivity.lastFragment
            }
            if (lastFragment == null || layout == null) {
                return
            }
            // The subclass clears host.trendingStickersAlert on dismiss only while that field
            // still points to this instance, so a newer alert is not lost. The delegate is told
            // true when the alert is shown and false when it is dismissed.
            host.trendingStickersAlert = object : TrendingStickersAlert(host.context, lastFragment, layout, host.resourcesProvider) {
                override fun dismiss() {
                    super.dismiss()
                    if (host.trendingStickersAlert === this) {
                        host.trendingStickersAlert = null
                    }
                    host.delegate?.onTrendingStickersShowed(false)
                }
            }
            host.delegate?.onTrendingStickersShowed(true)
            lastFragment.showDialog(host.trendingStickersAlert)
        }

        override fun canAddCaptionToGif(document: TLRPC.Document?): Boolean {
            return true
        }
    }

    /**
     * A view built for an account other than the selected one is detached and dropped, then
     * rebuilt. An existing view for the same account is kept, and the method returns early.
     */
    fun createEmojiView() {
        if (host.emojiView != null) {
            if (host.emojiView!!.currentAccount != UserConfig.selectedAccount) {
                host.viewParentForEmojiView?.removeView(host.emojiView)
                host.emojiView = null
            }
        }
        if (host.emojiView != null) {
            return
        }
        host.emojiView = object : EmojiView(
            host.parentFragment,
            host.allowAnimatedEmoji,
            true,
            true,
            host.context,
            true,
            host.info,
            host.sizeNotifierLayout,
            host.shouldDrawBackground,
            host.resourcesProvider,
            host.emojiViewFrozen,
            host.windowInsetsInAppController != null
        ) {
            // Translation changes are forwarded to the delegate only while a panel animation runs
            // with animatingContentType 0, so other views can follow the emoji panel's slide.
            override fun setTranslationY(translationY: Float) {
                super.setTranslationY(translationY)
                if (host.panelAnimation != null && host.animatingContentType == 0) {
                    host.delegate?.bottomPanelTranslationYChanged(translationY)
                }
            }
        }
        // A new view starts hidden (GONE and not showing); showPopup makes it visible.
        host.emojiView?.let { emojiView ->
            emojiView.shouldDrawStickerSettings = true
            if (!host.shouldDrawBackground) {
                emojiView.updateColors()
            }
            emojiView.setAllow(host.allowStickers, host.allowGifs, true)
            emojiView.visibility = View.GONE
            emojiView.setShowing(false)
            // With an in-app insets controller, the view draws no background and uses the new
            // height control instead of the fixed height that showPopup otherwise sets.
            if (host.windowInsetsInAppController != null) {
                emojiView.shouldLightenBackground = false
                emojiView.setShouldDrawBackground(false)
                emojiView.isNewHeightControl = true
            }
            emojiView.setDelegate(EmojiDelegate())
            emojiView.setDragListener(DragDelegate())
            // The plain-text and sticker bans come from the host's flags, and the negated dialog
            // id is passed as the third argument.
            emojiView.setStickersBanned(!host.sendPlainEnabled, !host.stickersEnabled, -host.dialog_id)
            attachEmojiView()
            // The view is attached before the channel rights are checked.
            host.checkChannelRights()
        }
    }

    fun showPopup(show: Int, contentType: Int) {
        // Defaults to an animated change that also closes the keyboard.
        showPopup(show, contentType, true, true)
    }

    fun showPopup(show: Int, contentType: Int, animated: Boolean) {
        // Defaults closeKeyboard to true.
        showPopup(show, contentType, animated, true)
    }

    fun showPopup(show: Int, contentType: Int, animated: Boolean, closeKeyboard: Boolean) {
        // Show value 1 opens contentType; any other value closes the panel. Value 2 drops the
        // emoji view at once unless hardware input or multiwindow is in use. The steps after the
        // if/else run for both opening and closing.
        if (show == 1) {
            if (contentType == host.popupContentEmojiKeyboard()) {
                // Without an activity, the emoji panel can open only if its view already exists.
                if (host.parentActivity == null && host.emojiView == null) {
                    return
                }
                createEmojiView()
            }
            val currentView: View?
            var initialOffset = 0
            // Opening emoji hides a visible bot keyboard and records its measured height as
            // initialOffset, so the slide-in covers only the difference in height.
            if (contentType == host.popupContentEmojiKeyboard()) {
                attachEmojiView()
                currentView = host.emojiView ?: return
                if (host.emojiViewVisible && currentView.visibility == View.GONE) {
                }
                currentView.visibility = View.VISIBLE
                host.emojiViewVisible = true
                val botKeyboard = host.botKeyboardView
                if (botKeyboard != null && botKeyboard.visibility != View.GONE) {
                    botKeyboard.visibility = View.GONE
                    host.botKeyboardViewVisible = false
                    initialOffset = botKeyboard.measuredHeight
                }
                currentView.setShowing(true)
                host.animatingContentType = 0
            } else if (contentType == host.popupContentBotKeyboard()) {
                // Opening the bot keyboard returns early when no bot keyboard view exists. A
                // visible emoji view is detached and its height is recorded as initialOffset. The
                // closed-keyboard marker stored for this dialog or topic is removed.
                currentView = host.botKeyboardView ?: return
                if (host.botKeyboardViewVisible && currentView.visibility == View.GONE) {
                }
                host.botKeyboardViewVisible = true
                var oldView = host.emojiView
                if (oldView != null && oldView.visibility != View.GONE) {
                    host.viewParentForEmojiView?.removeView(oldView)
                    oldView.visibility = View.GONE
                    oldView.setShowing(false)
                    host.emojiViewVisible = false
                    initialOffset = oldView.measuredHeight
                }
                currentView.visibility = View.VISIBLE
                host.animatingContentType = host.popupContentBotKeyboard()
                MessagesController.getMainSettings(host.currentAccount).edit()
                    .remove("closed_botkeyboard_" + getTopicKeyString())
                    .apply()
            } else {
                // Other content types open no view, but the type, height and padding steps below
                // still run.
                currentView = null
            }
            host.currentPopupContentType = contentType
            // Heights of 0 or less are loaded from the global emoji settings, with a default of
            // 200dp, using separate keys for portrait and landscape.
            if (host.keyboardHeight <= 0) {
                host.keyboardHeight = MessagesController.getGlobalEmojiSettings()
                    .getInt("kbd_height", AndroidUtilities.dp(200f))
            }
            if (host.keyboardHeightLand <= 0) {
                host.keyboardHeightLand = MessagesController.getGlobalEmojiSettings()
                    .getInt("kbd_height_land3", AndroidUtilities.dp(200f))
            }
            val point = AndroidUtilities.displaySize
            // Landscape means the display is wider than it is tall. The parent layout's bottom
            // tabs height is subtracted; for example, a keyboard height of 800 px with 120 px of
            // tabs gives 680.
            var currentHeight = if (point.x > point.y) host.keyboardHeightLand else host.keyboardHeight
            val tabsHeight = host.parentFragment?.parentLayout?.getBottomTabsHeight(false)
            if (tabsHeight != null) {
                currentHeight -= tabsHeight
            }

            if (contentType == host.popupContentBotKeyboard()) {
                // A reported height of 0 means the bot keyboard has no own height
                val currentKeyboardPanelHeight = MiniApps.botKeyboardHeight(host.botKeyboardView).takeIf { it != 0 }
                // The bot keyboard uses the smaller of its own height and the keyboard height.
                // With 680 available, an own height of 500 gives 500, and an own height of 0 gives
                // 680.
                currentHeight = minOf(currentKeyboardPanelHeight ?: currentHeight, currentHeight)
            }
            // The final height is pushed to the bot keyboard panel for every content type, not
            // only for the bot keyboard.
            MiniApps.setBotKeyboardPanelHeight(host.botKeyboardView, currentHeight)

            // A fixed layout height is set only without an insets controller; with a controller,
            // the height is passed to it at the end of this branch.
            if (currentView != null && host.windowInsetsInAppController == null) {
                val layoutParams = currentView.layoutParams as FrameLayout.LayoutParams
                layoutParams.height = currentHeight
                currentView.layoutParams = layoutParams
            }
            // The soft keyboard is hidden unless the app is in multiwindow mode.
            if (!AndroidUtilities.isInMultiwindow) {
                AndroidUtilities.hideKeyboard(host.messageEditText)
            }
            if (host.sizeNotifierLayout != null) {
                // emojiPadding reserves the popup's height in the size-notifier layout. The
                // button, bot button and window-size updates then run against the new padding.
                host.emojiPadding = currentHeight
                host.sizeNotifierLayout?.requestLayout()
                setEmojiButtonImage(true, true)
                host.updateBotButtonForComponent(true)
                host.onWindowSizeChangedForComponent()
                // The panel slides only when smoothKeyboard is on, the keyboard is hidden,
                // animation is requested and the height differs from initialOffset. For example,
                // switching from a 500 px bot keyboard to a 680 px emoji panel slides from 180 to
                // 0, while equal heights skip the slide.
                if (host.smoothKeyboard && !host.keyboardVisible && currentHeight != initialOffset && animated) {
                    val onAnimationEndRunnable = Runnable {
                        if (host.delegate != null) {
                            host.delegate?.bottomPanelTranslationYChanged(0f)
                        }
                        host.requestLayout()
                    }
                    // With overrideKeyboardAnimation set, the end runnable is stored on the host
                    // and no animator is built here.
                    if (host.overrideKeyboardAnimation) {
                        host.animationEndRunnable = onAnimationEndRunnable
                    } else {
                        host.panelAnimation = AnimatorSet()
                        // With an insets controller, only a value animator over the same range
                        // runs, and no view property is moved.
                        if (host.windowInsetsInAppController != null) {
                            host.panelAnimation?.playTogether(
                                ValueAnimator.ofFloat((currentHeight - initialOffset).toFloat(), 0f)
                            )
                        } else {
                            currentView ?: return
                            // The view is moved down by the difference before the animator starts,
                            // so the slide begins from that offset and ends at 0.
                            currentView.setTranslationY((currentHeight - initialOffset).toFloat())
                            host.panelAnimation?.playTogether(
                                ObjectAnimator.ofFloat(currentView, View.TRANSLATION_Y, (currentHeight - initialOffset).toFloat(), 0f)
                            )
                        }
                        host.panelAnimation?.setInterpolator(AdjustPanLayoutHelper.keyboardInterpolator)
                        host.panelAnimation?.setDuration(250)
                        // The end listener clears panelAnimation, releases the lock taken below
                        // and then runs the end runnable, in that order.
                        host.panelAnimation?.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animator: Animator) {
                                host.panelAnimation = null
                                host.notificationsLocker.unlock()
                                onAnimationEndRunnable.run()
                            }
                        })
                        host.componentPostPanelAnimation()
                        // This lock is paired with the unlock in onAnimationEnd.
                        host.notificationsLocker.lock()
                    }
                    host.requestLayout()
                }
            }
            // The controller receives the final height on every open, whether or not it was
            // animated.
            host.windowInsetsInAppController?.requestInAppKeyboardHeightIncludeNavbar(currentHeight)
        } else {
            // Closing resets the emoji button icon, and a content type of -1 marks that no popup
            // is showing.
            if (host.emojiButton != null) {
                setEmojiButtonImage(false, true)
            }
            host.currentPopupContentType = -1
            var currentEmojiView = host.emojiView
            if (currentEmojiView != null) {
                // For show 2, without hardware input or multiwindow, the emoji view is detached
                // and set to null, and createEmojiView rebuilds it on the next open.
                if (show == 2 && !AndroidUtilities.usingHardwareInput && !AndroidUtilities.isInMultiwindow) {
                    host.removeEmojiViewAfterAnimation = false
                    host.delegate?.bottomPanelTranslationYChanged(0f)
                    host.viewParentForEmojiView?.removeView(currentEmojiView)
                    host.emojiView = null
                } else if (host.smoothKeyboard && !host.keyboardVisible && !host.stickersExpanded) {
                    host.emojiViewVisible = true
                    host.animatingContentType = 0
                    currentEmojiView.setShowing(false)
                    val onAnimationEndRunnable = Runnable {
                        if (show == 0) {
                            host.emojiPadding = 0
                        }
                        host.panelAnimation = null
                        val emojiView = host.emojiView
                        if (emojiView != null) {
                            if (host.windowInsetsInAppController == null) {
                                // Translation is reset only without an insets controller, because
                                // only then was the view moved.
                                emojiView.setTranslationY(0f)
                            }
                            emojiView.visibility = View.GONE
                            host.viewParentForEmojiView?.removeView(emojiView)
                            if (host.removeEmojiViewAfterAnimation) {
                                host.removeEmojiViewAfterAnimation = false
                                host.emojiView = null
                            }
                        }
                        if (host.delegate != null) {
                            host.delegate?.bottomPanelTranslationYChanged(0f)
                        }
                        host.requestLayout()
                    }
                    if (host.overrideKeyboardAnimation) {
                        host.animationEndRunnable = onAnimationEndRunnable
                    } else {
                        // The emoji view slides down by its measured height. Here the lock is
                        // taken before the listener is added and released after the end runnable
                        // has run.
                        host.panelAnimation = AnimatorSet()
                        if (host.windowInsetsInAppController != null) {
                            host.panelAnimation?.playTogether(
                                ValueAnimator.ofFloat(currentEmojiView.measuredHeight.toFloat()),
                                ValueAnimator.ofFloat(0f, 1f)
                            )
                        } else {
                            host.panelAnimation?.playTogether(
                                ObjectAnimator.ofFloat(
                                    currentEmojiView, View.TRANSLATION_Y,
                                    currentEmojiView.measuredHeight.toFloat()
                                )
                            )
                        }
                        host.panelAnimation?.setInterpolator(AdjustPanLayoutHelper.keyboardInterpolator)
                        host.panelAnimation?.setDuration(250)
                        host.notificationsLocker.lock()
                        host.panelAnimation?.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animator: Animator) {
                                onAnimationEndRunnable.run()
                                host.notificationsLocker.unlock()
                            }
                        })
                    }
                    host.componentPostPanelAnimation()
                    host.requestLayout()
                } else {
                    if (host.delegate != null) {
                        host.delegate?.bottomPanelTranslationYChanged(0f)
                    }
                    host.emojiPadding = 0
                    host.viewParentForEmojiView?.removeView(currentEmojiView)
                    currentEmojiView.visibility = View.GONE
                    currentEmojiView.setShowing(false)
                }
                // emojiViewVisible is cleared on every close path as soon as a view exists,
                // including the animated one.
                host.emojiViewVisible = false
            }
            var botKeyboardView = host.botKeyboardView
            if (botKeyboardView != null && botKeyboardView.visibility == View.VISIBLE) {
                // The bot keyboard is left alone for show 2 unless hardware input or multiwindow
                // is in use. Otherwise it slides down by its height and is hidden at the end, or
                // it is hidden at once when no smooth animation applies, unless the host is
                // waiting for the keyboard to open.
                if (show != 2 || AndroidUtilities.usingHardwareInput || AndroidUtilities.isInMultiwindow) {
                    if (host.smoothKeyboard && !host.keyboardVisible) {
                        if (host.botKeyboardViewVisible) {
                            // animatingContentType becomes 1 only when the bot keyboard was marked
                            // visible.
                            host.animatingContentType = 1
                        }
                        host.panelAnimation = AnimatorSet()
                        if (host.windowInsetsInAppController != null) {
                            host.panelAnimation?.playTogether(
                                ValueAnimator.ofFloat(botKeyboardView.measuredHeight.toFloat())
                            )
                        } else {
                            host.panelAnimation?.playTogether(
                                ObjectAnimator.ofFloat(botKeyboardView, View.TRANSLATION_Y, botKeyboardView.measuredHeight.toFloat())
                            )
                        }
                        host.panelAnimation?.setInterpolator(AdjustPanLayoutHelper.keyboardInterpolator)
                        host.panelAnimation?.setDuration(250)
                        host.panelAnimation?.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animator: Animator) {
                                // emojiPadding is cleared only for show 0; the keyboard's
                                // translation is reset to 0 when it is hidden.
                                if (show == 0) {
                                    host.emojiPadding = 0
                                }
                                host.panelAnimation = null
                                val keyboardView = host.botKeyboardView
                                if (keyboardView != null) {
                                    keyboardView.translationY = 0f
                                    keyboardView.visibility = View.GONE
                                }
                                host.notificationsLocker.unlock()
                                host.delegate?.bottomPanelTranslationYChanged(0f)
                                host.requestLayout()
                            }
                        })
                        host.notificationsLocker.lock()
                        host.componentPostPanelAnimation()
                        host.requestLayout()
                    } else if (!host.waitingForKeyboardOpen) {
                        botKeyboardView.visibility = View.GONE
                    }
                }
                // botKeyboardViewVisible is cleared whenever the view was visible, even when the
                // view itself was left in place.
                host.botKeyboardViewVisible = false
            }
            // Closing the bot keyboard content stores the current bot buttons message id under the
            // dialog or topic key; the opening branch removes the same key.
            if (contentType == host.popupContentBotKeyboard()) {
                val keyboard = host.botButtonsMessageObject
                if (keyboard != null) {
                    MessagesController.getMainSettings(host.currentAccount).edit()
                        .putInt("closed_botkeyboard_" + getTopicKeyString(), keyboard.id)
                        .apply()
                }
            }
            host.updateBotButtonForComponent(true)
            host.windowInsetsInAppController?.resetInAppKeyboardHeight(closeKeyboard)
        }
        // These final steps run after both opening and closing.
        if (host.stickersTabOpen || host.emojiTabOpen) {
            host.checkSendButton(true)
        }
        // An expanded sticker panel collapses whenever the popup is not being opened.
        if (host.stickersExpanded && show != 1) {
            host.setStickersExpanded(false, false, false)
        }
        host.updateFieldHint(false)
        host.checkBotMenuForComponent()
    }

    fun attachEmojiView() {
        // Does nothing when there is no view or the view already has a parent, so repeated calls
        // add it at most once.
        if (host.emojiView == null) return
        if (host.emojiView!!.parent != null) return
        // Without an insets controller, the view keeps its own layout params, whose height
        // showPopup sets; with a controller, it fills its parent.
        if (host.windowInsetsInAppController == null) {
            if (host.viewParentForEmojiView != null) {
                host.viewParentForEmojiView?.addView(host.emojiView)
            }
        } else {
            host.viewParentForEmojiView?.addView(host.emojiView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        }
    }

    fun getTopicKeyString(): String {
        val parentFragment = host.parentFragment
        // Non-topic chats use the dialog id alone; in a topic, dialog 12345 with topic 7 gives
        // "12345_7". The result forms the suffix of the closed_botkeyboard_ preference key.
        return if (parentFragment == null || !parentFragment.isTopic) {
            host.dialog_id.toString()
        } else host.dialog_id.toString() + "_" + parentFragment.getTopicId()
    }

    fun setEmojiButtonImage(byOpened: Boolean, animated: Boolean) {
        if (host.emojiButton == null) {
            return
        }
        var animated = animated
        val recordedAudioPanel = host.recordedAudioPanel
        // While recording (state 1) or while the recorded-audio panel is visible, the button fades
        // and scales to 0, and the icon change below is not animated.
        if (host.recordInterfaceState == 1 || recordedAudioPanel != null && recordedAudioPanel.visibility == View.VISIBLE) {
            host.emojiButtonAlpha = 0f
            host.emojiButtonScale = 0f
            host.updateEmojiButtonParamsForComponent()
            animated = false
        }
        val targetState: ChatActivityEnterViewAnimatedIconView.State
        // When the emoji keyboard content (type 0) opens, the icon becomes KEYBOARD. If plain text
        // is not allowed, the method returns and leaves the icon unchanged.
        if (byOpened && host.currentPopupContentType == 0) {
            if (!host.sendPlainEnabled) {
                return
            }
            targetState = ChatActivityEnterViewAnimatedIconView.State.KEYBOARD
        } else {
            // The page comes from the live view, or from the saved selected_page when there is no
            // view. Page 0, or neither stickers nor GIFs allowed, gives SMILE; text in the field
            // also gives SMILE; page 1 gives STICKER; any other page gives GIF.
            val page = if (host.emojiView == null) {
                MessagesController.getGlobalEmojiSettings().getInt("selected_page", 0)
            } else {
                host.emojiView!!.currentPage
            }
            if (page == 0 || (!host.allowStickers && !host.allowGifs)) {
                targetState = ChatActivityEnterViewAnimatedIconView.State.SMILE
            } else if (host.messageEditText != null && !TextUtils.isEmpty(host.messageEditText!!.text)) {
                targetState = ChatActivityEnterViewAnimatedIconView.State.SMILE
            } else {
                targetState = if (page == 1) ChatActivityEnterViewAnimatedIconView.State.STICKER else ChatActivityEnterViewAnimatedIconView.State.GIF
            }
        }
        var state = targetState
        // Bans override the choice: with no plain text, SMILE becomes GIF; with stickers disabled,
        // any state other than SMILE becomes SMILE. For example, page 1 with stickers disabled
        // gives STICKER, which turns into SMILE.
        if (!host.sendPlainEnabled && targetState == ChatActivityEnterViewAnimatedIconView.State.SMILE) {
            state = ChatActivityEnterViewAnimatedIconView.State.GIF
        } else if (!host.stickersEnabled && targetState != ChatActivityEnterViewAnimatedIconView.State.SMILE) {
            state = ChatActivityEnterViewAnimatedIconView.State.SMILE
        }
        host.emojiButton?.setState(state, animated)
        host.onEmojiIconChangedForComponent(state)
    }

    fun hidePopup(fromEditMessage: Boolean): Boolean {
        // Defaults to leaving search untouched and closing the keyboard.
        return hidePopup(fromEditMessage, false)
    }

    fun hidePopup(fromEditMessage: Boolean, closeSearch: Boolean): Boolean {
        // Defaults closeKeyboard to true.
        return hidePopup(fromEditMessage, closeSearch, true)
    }

    fun hidePopup(
        fromEditMessage: Boolean,
        closeSearch: Boolean,
        closeKeyboard: Boolean,
    ): Boolean {
        // Returns false when no popup is showing. Otherwise each call undoes one layer: an open
        // search, then an expanded sticker panel, then the popup itself, and returns true.
        if (!host.isPopupShowing) return false
        // When called from message editing on bot keyboard content with markup and a buttons
        // message, a persistent keyboard refuses to close and the method returns false. Otherwise
        // the keyboard is marked closed for this dialog or topic before continuing.
        if (host.currentPopupContentType == host.popupContentBotKeyboard() &&
            host.botReplyMarkup != null && fromEditMessage && host.botButtonsMessageObject != null
        ) {
            if (host.botReplyMarkup!!.is_persistent) {
                return false
            }
            MessagesController.getMainSettings(host.currentAccount).edit()
                .putInt("closed_botkeyboard_" + getTopicKeyString(), host.botButtonsMessageObject!!.id)
                .apply()
        }
        // && binds tighter than ||, so closeSearch alone also takes this branch. Search closes
        // with animation, focus returns to the field and the sticker panel collapses.
        if (fromEditMessage && host.searchingType != 0 || closeSearch) {
            setSearchingTypeInternal(0, true)
            if (host.emojiView != null) {
                host.emojiView?.closeSearch(true)
            }
            if (host.messageEditText != null) {
                host.messageEditText?.requestFocus()
            }
            host.setStickersExpanded(false, true, false)
            if (host.emojiTabOpen) {
                host.checkSendButton(true)
            }
        } else if (host.searchingType != 0) {
            // A search that is not closed from message editing closes without animation and
            // returns focus to the field, but the panel stays expanded.
            setSearchingTypeInternal(0, false)
            host.emojiView?.closeSearch(false)
            if (host.messageEditText != null) {
                host.messageEditText?.requestFocus()
            }
        } else if (host.stickersExpanded) {
            host.setStickersExpanded(false, true, false)
        } else {
            // closeKeyboard is passed on only when the call did not come from message editing.
            showPopup(0, host.popupContentEmojiKeyboard(), true, closeKeyboard && !fromEditMessage)
        }
        return true
    }

    fun setSearchingTypeInternal(type: Int, animated: Boolean) {
        // Progress changes only when the open state flips. A change between two nonzero types only
        // updates searchingType at the end.
        val wasOpened = host.searchingType != 0
        val open = type != 0
        if (wasOpened != open) {
            if (host.searchAnimator != null) {
                // Listeners are removed before the cancel, so the old animator's end listener
                // cannot snap the progress to its previous target.
                host.searchAnimator?.removeAllListeners()
                host.searchAnimator?.cancel()
            }
            if (!animated) {
                host.searchToOpenProgress = if (open) 1f else 0f
                if (host.emojiView != null) {
                    host.emojiView?.searchProgressChanged()
                }
            } else {
                // The animation starts from the current progress, so a reversal partway through
                // continues from there; for example, closing at 0.3 animates from 0.3 to 0 over
                // 220 ms.
                val from = host.searchToOpenProgress
                val to = if (open) 1f else 0f
                val valueAnimator = ValueAnimator.ofFloat(from, to)
                host.searchAnimator = valueAnimator
                valueAnimator.addUpdateListener { animation: ValueAnimator ->
                    host.searchToOpenProgress = animation.animatedValue as Float
                    if (host.emojiView != null) {
                        host.emojiView?.searchProgressChanged()
                    }
                }
                valueAnimator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The end listener writes the exact target value after the last animated
                        // frame.
                        host.searchToOpenProgress = if (open) 1f else 0f
                        if (host.emojiView != null) {
                            host.emojiView?.searchProgressChanged()
                        }
                    }
                })
                valueAnimator.duration = 220
                valueAnimator.interpolator = CubicBezierInterpolator.DEFAULT
                valueAnimator.start()
            }
        }
        // searchingType is written last, so wasOpened above was read from the previous type.
        host.searchingType = type
    }

    // Sends a gif after the quote, schedule, slow mode and paid message checks
    fun onGifSelected(
        view: View?,
        gif: Any?,
        query: String?,
        parent: Any?,
        notify: Boolean,
        scheduleDate: Int,
        queryId: Int,
        photoEntry: MediaController.PhotoEntry?,
        invertMedia: Boolean,
    ) {
        // An outdated reply quote prompts the user to update it, and nothing is sent.
        val replyingQuote = host.replyingQuote
        if (replyingQuote != null && host.parentFragment != null && replyingQuote.outdated) {
            host.parentFragment?.showQuoteMessageUpdate()
        } else if (host.isInScheduleMode && scheduleDate == 0) {
            val fragment = host.parentFragment
            if (fragment != null) {
                AlertsCreator.createScheduleDatePickerDialog(
                    host.parentActivity,
                    fragment.getDialogId(),
                    { selectedNotify, selectedDate, selectedPeriod ->
                        onGifSelected(view, gif, query, parent, selectedNotify, selectedDate, selectedPeriod, photoEntry, invertMedia)
                    },
                    host.resourcesProvider
                )
            }
        } else if (host.slowModeTimer <= 0 || host.isInScheduleMode) {
            // The paid-message check supplies stars to the callback. If
            // showConfirmAlertForComponent returns true it has taken the send runnable; otherwise
            // the runnable runs immediately.
            AlertsCreator.ensurePaidMessageConfirmation(host.currentAccount, host.dialog_id, 1) { stars ->
                val sendRunnable = Runnable {
                    if (host.stickersExpanded) {
                        if (host.searchingType != 0) {
                            host.emojiView?.hideSearchKeyboard()
                        }
                        host.setStickersExpanded(false, true, false)
                    }
                    val replyToStory = host.delegate?.getReplyToStory()
                    // For documents with edit info, roundVideo is set to true only while
                    // needConvert is asked, then set back to false, and the media is muted. A
                    // needed conversion sends the document as prepared media; otherwise it is sent
                    // as a sticker.
                    if (gif is TLRPC.Document) {
                        val editedInfo = photoEntry?.editedInfo
                        var needConvert = false
                        if (editedInfo != null && photoEntry != null) {
                            editedInfo.roundVideo = true
                            needConvert = editedInfo.needConvert()
                            editedInfo.roundVideo = false
                            editedInfo.muted = true
                        }
                        if (needConvert) {
                            if (photoEntry == null) {
                                return@Runnable
                            }
                            val photos = ArrayList<SendMessagesHelper.SendingMediaInfo>()
                            val info = SendMessagesHelper.SendingMediaInfo()
                            val imagePath = photoEntry.imagePath
                            // Non-video entries with an image path send that path; all other
                            // entries fall back to the entry's path when it is set.
                            if (!photoEntry.isVideo && imagePath != null) {
                                info.path = imagePath
                                if (photoEntry.isHighQuality()) {
                                    info.originalPhotoEntry = photoEntry.clone()
                                }
                            } else {
                                val path = photoEntry.path
                                if (path != null) {
                                    info.path = path
                                }
                            }
                            info.thumbPath = photoEntry.thumbPath
                            info.coverPath = photoEntry.coverPath
                            info.coverPhoto = photoEntry.coverPhoto
                            info.isLivePhoto = photoEntry.isLivePhoto()
                            info.isVideo = photoEntry.isVideo
                            info.discardLivePhoto = photoEntry.isUnalivePhoto()
                            info.livePhotoVideoOffset = photoEntry.livePhotoVideoOffset
                            info.livePhotoTimestampUs = photoEntry.livePhotoTimestampUs
                            info.caption = photoEntry.caption?.toString()
                            info.entities = photoEntry.entities
                            info.masks = photoEntry.stickers
                            info.ttl = photoEntry.ttl
                            info.videoEditedInfo = photoEntry.editedInfo
                            info.canDeleteAfter = photoEntry.canDeleteAfter
                            info.updateStickersOrder = SendMessagesHelper.checkUpdateStickersOrder(photoEntry.caption)
                            info.hasMediaSpoilers = photoEntry.hasSpoiler
                            info.stars = photoEntry.starsAmount
                            // High quality is resolved from the entry's own flag together with the
                            // alwaysSendHd tweak.
                            info.highQuality = MediaQualityHelper.resolveHighQuality(
                                photoEntry.isHighQuality(),
                                TweaksConfig.alwaysSendHd()
                            )
                            photos.add(info)
                            // The entry is reset only after all of its fields have been read into
                            // info.
                            photoEntry.reset()
                            SendMessagesHelper.prepareSendingMedia(
                                AccountInstance.getInstance(host.currentAccount), photos, host.dialog_id,
                                host.replyingMessageObject, host.threadMessage, null, host.replyingQuote,
                                false, false, host.editingMessageObject, notify, scheduleDate, queryId, 0, false,
                                null, host.parentFragment?.getMessageChatSendParams(), host.effectId, invertMedia,
                                stars, host.getSendMonoForumPeerId(), host.getSendMessageSuggestionParams()
                            )
                        } else {
                            // Without conversion, the caption and edit info come from the entry,
                            // so they are null for plain picks. The GIF is then added to the
                            // recent list with the current time in Unix seconds.
                            SendMessagesHelper.getInstance(host.currentAccount).sendSticker(
                                gif, query, host.dialog_id, photoEntry?.caption, editedInfo,
                                host.replyingMessageObject, host.threadMessage, replyToStory, host.replyingQuote,
                                null, notify, scheduleDate, queryId, false, parent,
                                host.parentFragment?.getMessageChatSendParams(), stars,
                                host.getSendMonoForumPeerId(), host.getSendMessageSuggestionParams(), invertMedia
                            )
                            MediaDataController.getInstance(host.currentAccount)
                                .addRecentGif(gif, (System.currentTimeMillis() / 1000).toInt(), true)
                            if (DialogObject.isEncryptedDialog(host.dialog_id)) {
                                host.accountInstance.messagesController.saveGif(parent, gif)
                            }
                        }
                    } else if (gif is TLRPC.BotInlineResult) {
                        val result = gif
                        // An inline result is added to the recent list and saved in encrypted
                        // dialogs only when it carries a document.
                        if (result.document != null) {
                            MediaDataController.getInstance(host.currentAccount)
                                .addRecentGif(result.document, (System.currentTimeMillis() / 1000).toInt(), false)
                            if (DialogObject.isEncryptedDialog(host.dialog_id)) {
                                host.accountInstance.messagesController.saveGif(parent, result.document)
                            }
                        }
                        val bot = parent as TLRPC.User?
                        val params = HashMap<String, String>()
                        // The result's id and query id are passed along, and force_gif is set to
                        // 1.
                        params["id"] = result.id
                        params["query_id"] = result.query_id.toString()
                        params["force_gif"] = "1"
                        // Without a story reply the bot result is sent as an inline result; with
                        // one, its document is sent as a sticker instead.
                        if (replyToStory == null) {
                            SendMessagesHelper.prepareSendingBotContextResult(
                                host.parentFragment, AccountInstance.getInstance(host.currentAccount), result, params,
                                host.dialog_id, host.replyingMessageObject, host.threadMessage, null,
                                host.replyingQuote, notify, scheduleDate, 0,
                                host.parentFragment?.getMessageChatSendParams(), stars, host.getSendMonoForumPeerId()
                            )
                        } else {
                            SendMessagesHelper.getInstance(host.currentAccount).sendSticker(
                                result.document, query, host.dialog_id, host.replyingMessageObject,
                                host.threadMessage, replyToStory, host.replyingQuote, null, notify, scheduleDate,
                                queryId, false, parent, host.parentFragment?.getMessageChatSendParams(), stars,
                                host.getSendMonoForumPeerId(), host.getSendMessageSuggestionParams()
                            )
                        }
                        // An open search is closed after an inline result is sent.
                        if (host.searchingType != 0) {
                            setSearchingTypeInternal(0, true)
                            host.emojiView?.closeSearch(true)
                            host.emojiView?.hideSearchKeyboard()
                        }
                    }
                    // The delegate hears about the send after both documents and inline results.
                    host.delegate?.onMessageSend(null, notify, scheduleDate, 0, 0L)
                }
                if (!host.showConfirmAlertForComponent(sendRunnable)) {
                    sendRunnable.run()
                }
            }
        } else {
            // While slow mode blocks sending, the hint is anchored on the tapped view or on the
            // slow-mode button; with neither, the method returns.
            val button = view ?: host.slowModeButton ?: return
            host.delegate?.onUpdateSlowModeButton(button, true, host.slowModeButton?.text)
        }
    }

    /**
     * Tracks one drag gesture on the sticker panel; onDragStart records the starting state that
     * onDrag and onDragEnd rely on.
     */
    private inner class DragDelegate : EmojiView.DragListener {
        /**
         * The host's translation when the drag started, added to each drag offset.
         */
        private var initialOffset = 0
        /**
         * Whether the panel was expanded before the drag; it is used to restore or flip the panel
         * at the end.
         */
        private var wasExpanded = false

        override fun onDragCancel() {
            if (!host.stickersTabOpen) {
                return
            }
            // A cancel restores the expansion state from before the drag, but only while the
            // stickers tab is open.
            host.stickersDragging = false
            host.setStickersExpanded(wasExpanded, true, false)
        }

        override fun onDrag(offset: Int) {
            if (!allowDragging()) {
                return
            }
            val point = AndroidUtilities.displaySize
            val keyboardHeight = if (point.x > point.y) host.keyboardHeightLand else host.keyboardHeight
            // The position is clamped between minus the extra height and 0. For example, an
            // expanded height of 1500 with a keyboard of 700 gives a range of -800 to 0; an offset
            // of -300 from 0 gives -300 and a progress of 0.375.
            var dragY = maxOf(minOf(offset + initialOffset, 0), -(host.stickersExpandedHeight - keyboardHeight))
            if (host.windowInsetsInAppController == null) {
                host.emojiView?.setTranslationY(dragY.toFloat())
                host.componentSetTranslationY(dragY)
            }
            host.stickersExpansionProgress = dragY.toFloat() /
                -(host.stickersExpandedHeight - keyboardHeight).toFloat()
            host.sizeNotifierLayout?.invalidate()
        }

        override fun onDragEnd(velocity: Float) {
            if (!allowDragging()) {
                return
            }
            host.stickersDragging = false
            // A fast fling of at least 200dp collapses an expanded panel, and one of at most
            // -200dp expands a collapsed one. Otherwise position decides: an expanded panel
            // collapses at progress 0.6 or below, and a collapsed one expands at 0.4 or above; for
            // example, 0.375 stays collapsed and 0.45 expands.
            if ((wasExpanded && velocity >= AndroidUtilities.dp(200f)) ||
                (!wasExpanded && velocity <= -AndroidUtilities.dp(200f)) ||
                (wasExpanded && host.stickersExpansionProgress <= 0.6f) ||
                (!wasExpanded && host.stickersExpansionProgress >= 0.4f)
            ) {
                host.setStickersExpanded(!wasExpanded, true, true)
            } else {
                host.setStickersExpanded(wasExpanded, true, true)
            }
        }

        override fun onDragStart() {
            if (!allowDragging()) {
                return
            }
            val windowView = host.sizeNotifierLayout ?: return
            val stickersView = host.emojiView ?: return
            if (host.stickersExpansionAnim != null) {
                host.stickersExpansionAnim?.cancel()
            }
            host.stickersDragging = true
            wasExpanded = host.stickersExpanded
            // Setting stickersExpanded immediately keeps allowDragging true for the rest of the
            // gesture, even if the field contains text.
            host.stickersExpanded = true
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.stopAllHeavyOperations, 1)
            // The expanded height is the window minus the status bar, navigation bar, 6dp, the
            // action bar and the input view. For example, 2400 - 80 - 120 - 18 - 168 - 150 = 1864.
            host.stickersExpandedHeight = windowView.height -
                AndroidUtilities.statusBarHeight -
                AndroidUtilities.navigationBarHeight -
                AndroidUtilities.dp(6f) -
                ActionBar.getCurrentActionBarHeight() -
                host.height
            // For search type 2, the height is capped at the keyboard height plus 175dp.
            if (host.searchingType == 2) {
                val point = AndroidUtilities.displaySize
                val keyboardHeight = if (point.x > point.y) host.keyboardHeightLand else host.keyboardHeight
                host.stickersExpandedHeight = minOf(host.stickersExpandedHeight, keyboardHeight + AndroidUtilities.dp(175f))
            }
            if (host.windowInsetsInAppController == null) {
                val layoutParams = stickersView.layoutParams
                layoutParams?.height = host.stickersExpandedHeight
            }
            // The panel draws on a hardware layer while it is dragged.
            stickersView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            windowView.requestLayout()
            if (host.shouldDrawBackground) {
                // The scrim foreground is added only when the host draws its own background.
                windowView.setForeground(EnterScrimDrawable(host))
            }
            // Drag offsets are added to the host's current translation, so the panel moves from
            // wherever it already sits.
            initialOffset = host.translationY.toInt()
            host.delegate?.onStickersExpandedChange()
        }

        private fun allowDragging(): Boolean {
            val editTextCaption = host.messageEditText
            // Dragging requires the stickers tab to be open. A collapsed panel cannot be dragged
            // while the field has text, the view must contain stickers, and the host must not be
            // waiting for the keyboard to open.
            if (!host.stickersTabOpen || !host.stickersExpanded && editTextCaption != null && editTextCaption.length() > 0) {
                return false
            }
            if (host.emojiView == null || !host.emojiView!!.areThereAnyStickers()) {
                return false
            }
            return !host.waitingForKeyboardOpen
        }
    }
}
