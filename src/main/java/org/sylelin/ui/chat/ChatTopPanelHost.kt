/*
 * Declares what a chat top-panel and action-bar component needs from its screen. It gives read
 * access to chat identity such as dialog, topic, thread and chat mode, and access to controllers
 * and the action bar. Setters let the component hand the menu items and views it builds back to
 * the host for storage. Callbacks ask the host to refresh title, icons, paddings, menu state or
 * the top fade. Several pieces of state come as a getter and setter pair, such as the search icon,
 * attach, header and translate items, so the host owns the stored reference.
 */
package org.sylelin.ui.chat

import android.app.Activity
import android.graphics.Paint
import android.view.View

import java.util.ArrayList

import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationsController
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenu
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.AnimatedTextView
import org.sylelin.ui.Components.ChatActivityTopPanelLayout
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.ChatNotificationsPopupWrapper
import org.sylelin.ui.ComposeDrawable

/**
 * Every member is abstract, so an implementation must supply all of them, including the
 * near-duplicates listed below.
 */
interface ChatTopPanelHost {
    fun getThreadMessageObject(): MessageObject?
    fun setAvatarContainer(avatarContainer: ChatAvatarContainer?)
    fun getAvatarContainer(): ChatAvatarContainer?
    fun getCurrentUser(): TLRPC.User?
    fun checkUi_avatarContainerVisibility()
    fun setSelectedMessagesCountTextView(selectedMessagesCountTextView: AnimatedTextView?)
    fun isInsideContainer(): Boolean
    fun getDialogId(): Long
    /**
     * Declared alongside isInPreviewMode(). Both must be implemented, and the interface does not
     * state how they relate.
     */
    fun getInPreviewMode(): Boolean
    fun getMessagesController(): MessagesController
    fun setOtherIcon(otherIcon: ComposeDrawable?)
    fun getThreadMessageId(): Long
    fun getInMenuMode(): Boolean
    fun getNotificationsController(): NotificationsController
    fun getSearchIconItem(): ActionBarMenuItem?
    fun setSearchIconItem(searchIconItem: ActionBarMenuItem?)
    fun updateTranslateItemVisibility()
    fun getChatMode(): Int
    fun getSearching(): Boolean
    fun getAttachItem(): ActionBarMenu.LazyItem?
    fun setAttachItem(attachItem: ActionBarMenu.LazyItem?)
    fun getParentLayout(): INavigationLayout?
    fun openSearchWithText(text: String?)
    fun getStartLoadFromDate(): Int
    fun isReport(): Boolean
    fun toggleMute(animated: Boolean)
    fun getTopicId(): Long
    fun getHeaderItem(): ActionBarMenuItem?
    fun getInBubbleMode(): Boolean
    fun isThreadChat(): Boolean
    fun checkUi_messagesSearchListPadding()
    fun isTopic(): Boolean
    fun updateTopicTitleIcon()
    fun updateTitle(updateUnreadCount: Boolean)
    /**
     * This is an overload of the no-argument updateTitleIcons(). Each overload is a separate
     * abstract member that an implementation must provide.
     */
    fun updateTitleIcons(runUpdateUnreadCount: Boolean)
    fun getParentActivity(): Activity?
    fun getClassGuid(): Int
    fun updateBotButtons()
    fun getConnectionsManager(): ConnectionsManager
    fun invalidateChatListViewTopPadding()
    fun invalidateMessagesVisiblePart()
    fun updateTitleIcons()
    fun checkActionBarMenu(scrolling: Boolean)
    fun getReportTitle(): String?
    fun getForumTopic(): TLRPC.TL_forumTopic?
    fun presentFragment(fragment: BaseFragment?): Boolean
    fun checkUi_topFade()
    fun getTranslateItem(): ActionBarMenuItem.Item?
    fun setTranslateItem(translateItem: ActionBarMenuItem.Item?)
    fun jumpToDate(date: Int)
    fun setHeaderItem(headerItem: ActionBarMenuItem?)
    fun updateScrimSourceBitmap()
    fun isInPreviewMode(): Boolean
    fun getThemedColor(key: Int): Int
    fun isSupportedTags(): Boolean
    /**
     * The list is star-projected, so callers can read elements only as Any? and cannot add to it
     * through this type.
     */
    fun getActionModeViews(): ArrayList<*>?
    fun getString(resId: Int): String?
    fun getResourceProvider(): Theme.ResourcesProvider?
    fun getThemeDelegate(): ThemeDelegate?
    fun getActionBar(): ActionBar?
    fun chatActivity(): ChatActivity
    fun getCurrentAccount(): Int
    fun setScrimPaint(scrimPaint: Paint?)
    fun getSavedChatsItem(): ActionBarMenuItem.Item?
    fun setSavedChatsItem(savedChatsItem: ActionBarMenuItem.Item?)
    fun setShowAudioCallAsIcon(showAudioCallAsIcon: Boolean)
    fun setTopPanelLayout(topPanelLayout: ChatActivityTopPanelLayout?)
    fun setSearchItemVisible(visible: Boolean)

    /**
     * This setter and the ones that follow take non-null arguments, unlike the nullable setters
     * above, so Kotlin callers cannot clear these items through them.
     */
    fun setEditTextItem(editTextItem: ActionBarMenu.LazyItem)

    fun setAddContactItem(addContactItem: ActionBarMenuItem.Item)

    fun setViewAsTopics(viewAsTopics: ActionBarMenuItem.Item)

    fun setChatNotificationsPopupWrapper(wrapper: ChatNotificationsPopupWrapper)

    /**
     * This read-only property is paired with a setter method. That setter accepts null, while the
     * setter for savedChatsGap does not.
     */
    val searchItem: ActionBarMenuItem?
    fun setSearchItem(searchItem: ActionBarMenuItem?)
    fun getCurrentChat(): TLRPC.Chat?

    fun setMuteItem(muteItem: ActionBarMenuItem.Item)

    fun setMuteItemGap(muteItemGap: ActionBarMenuItem.Item)

    val savedChatsGap: ActionBarMenuItem.Item?
    fun setSavedChatsGap(savedChatsGap: ActionBarMenuItem.Item)

    fun setClearHistoryItem(clearHistoryItem: ActionBarMenuItem.Item)

    fun setCloseTopicItem(closeTopicItem: ActionBarMenuItem.Item)

    fun setOpenForumItem(openForumItem: ActionBarMenuItem.Item)

    fun setAudioCallIconItem(audioCallIconItem: ActionBarMenu.LazyItem)

    /**
     * Takes the item whose search callbacks the host is to wire up. The interface leaves what the
     * listener does to the implementation.
     */
    fun bindSearchListener(item: ActionBarMenuItem)

    fun setTopicCreateItem(item: ActionBarMenuItem)
}
