/*
 * Declares what a caller needs to build the upper and structural parts of an attachment sheet: the
 * header, action bar, menu items, selection views, buttons list and photo layouts. Getters supply
 * the sheet container, context, theme colors, account, counts such as getMaxSelectedPhotos and
 * getAvatarPicker, and the blur factories. Setters receive the views, adapter and layout manager
 * the caller creates so the implementer can hold them. The update methods, showMotionHint and
 * dismiss pass control back to the implementer once that state changes.
 */
package org.sylelin.ui.Components.chatattach

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import org.sylelin.messenger.Utilities
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.BottomSheet
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatAttachAlertPhotoLayout
import org.sylelin.ui.Components.ChatAttachAlertPhotoLayoutPreview
import org.sylelin.ui.Components.MotionPhotoDrawable
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.SizeNotifierFrameLayout
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.Components.chat.layouts.ChatActivityFadeView

/**
 * Several members have the same signatures as ViewFactoryBottomHost, so one class can implement
 * both. Where this interface returns a nullable type and the other a non-null one, as with
 * getSheetSizeNotifierFrameLayout, getSheetAttachDelegate and getSheetCurrentAttachLayout, such a
 * class must return the non-null type to satisfy both.
 */
interface ViewFactoryHost {


    /**
     * The non-null BottomSheet.ContainerView from getContainer is declared apart from the nullable
     * ViewGroup that getContainerView returns.
     */
    fun getContainer(): BottomSheet.ContainerView
    fun getContext(): Context
    fun getThemedColor(colorKey: Int): Int
    fun getCurrentAccount(): Int
    fun getShowingFromDialog(): Boolean
    fun getIBlur3FactoryLiquidGlass(): BlurredBackgroundDrawableViewFactory
    fun getIBlur3FactoryFrostedLiquidGlass(): BlurredBackgroundDrawableViewFactory
    fun getIBlur3FactoryFade(): BlurredBackgroundDrawableViewFactory
    fun getHeaderView(): FrameLayout?
    fun setHeaderView(headerView: FrameLayout?)
    fun setMediaPreviewTextView(mediaPreviewTextView: TextView?)
    /**
     * Takes a LinearLayout, although its parameter is named mediaPreviewTextView.
     */
    fun setMediaPreviewView(mediaPreviewTextView: LinearLayout?)
    fun setSelectedMenuItem(selectedItem: ActionBarMenuItem?)
    fun setDoneItem(doneItem: TextView?)
    fun getContainerView(): ViewGroup?
    fun setContainerView(containerView: ViewGroup?)
    fun setSelectedView(selectedView: LinearLayout?)
    /**
     * Takes an ImageView, although its parameter is named selectedView.
     */
    fun setSelectedArrowImageView(selectedView: ImageView?)
    fun getSheetSelectedTextView(): TextView?
    fun setSheetSelectedTextView(sheetSelectedTextView: TextView?)
    fun getSheetSizeNotifierFrameLayout(): SizeNotifierFrameLayout?
    fun setSheetSizeNotifierFrameLayout(sheetSizeNotifierFrameLayout: SizeNotifierFrameLayout)
    fun getSheetAttachDelegate(): ChatAttachAlert.ChatAttachViewDelegate?
    fun getSheetBaseFragment(): BaseFragment?
    fun getSheetBackgroundPaddingLeft(): Int
    fun getAllowOrder(): Boolean
    /**
     * Nullable callback over a TLRPC.Document and a nullable Boolean, so callers must check it for
     * null before invoking it.
     */
    fun getCustomStickerHandler(): Utilities.Callback2<TLRPC.Document, Boolean?>?
    fun getSheetIsStickerMode(): Boolean
    fun getAvatarPicker(): Int
    fun getMaxSelectedPhotos(): Int
    fun setButtonsRecyclerView(buttonsRecyclerView: RecyclerListView?)
    fun setButtonsRecyclerViewWrapper(buttonsRecyclerViewWrapper: FrameLayout?)
    fun getLayouts(): Array<ChatAttachAlert.AttachAlertLayout>
    fun getSheetCurrentAttachLayout(): ChatAttachAlert.AttachAlertLayout?
    fun setSheetCurrentAttachLayout(sheetCurrentAttachLayout: ChatAttachAlert.AttachAlertLayout?)
    fun getSheetPhotoLayout(): ChatAttachAlertPhotoLayout?
    fun setSheetPhotoLayout(sheetPhotoLayout: ChatAttachAlertPhotoLayout?)
    fun getOptionsItem(): ActionBarMenuItem?
    fun setOptionsItem(optionsItem: ActionBarMenuItem?)
    fun setTopCommentContainer(topCommentContainer: FrameLayout?)
    fun getAttachAlert(): ChatAttachAlert
    /**
     * The layout manager and adapter have setters only, both non-null, so this contract gives no
     * way to read them back.
     */
    fun setButtonsLayoutManager(buttonsLayoutManager: LinearLayoutManager)
    fun setButtonsAdapter(buttonsAdapter: ButtonsAdapter)
    fun setMotionItem(motionItem: ActionBarMenuItem?)
    fun setMotionIcon(motionIcon: MotionPhotoDrawable?)
    fun showMotionHint(show: Boolean)
    fun updatePhotoPreview(animated: Boolean)
    fun updateMotionItem(animated: Boolean)
    fun getAdditionalMessagesCount(): Int
    fun updateDoneItemEnabled()
    fun setFadeView(fadeView: ChatActivityFadeView?)
    fun dismiss()
    fun setSelectedId(selectedId: Long)
    fun getSearchItem(): ActionBarMenuItem?
    fun getSheetPhotoPreviewLayout(): ChatAttachAlertPhotoLayoutPreview?
    fun getForceDarkTheme(): Boolean
    /**
     * Unlike most views here, the action bar pair is non-null in both directions.
     */
    fun getSheetActionBar(): ActionBar
    fun setSheetActionBar(sheetActionBar: ActionBar)
    fun setSearchItem(searchItem: ActionBarMenuItem?)
    fun setSent(sent: Boolean)
    fun updateSelectedPosition(position: Int)
}
