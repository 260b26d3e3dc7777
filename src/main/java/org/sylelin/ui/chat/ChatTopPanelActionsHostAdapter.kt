/*
 * Adapts a ChatActivity to the ChatTopPanelActionsHost interface and holds nothing but the
 * activity reference. Every getter reads the activity again on each call, so callers see current
 * values rather than a snapshot taken at construction. Writes take three forms: direct property
 * assignment, a call to an activity setter method, or a Kotlin delegated property bound to the
 * activity's property. Each form lands on the activity itself.
 */
package org.sylelin.ui.chat

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import java.util.ArrayList

import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.modules.translate.TranslateButtonPort
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatActivityTopPanelLayout
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.LinkSpanDrawable
import org.sylelin.ui.Components.chat.layouts.ChatActivityChannelButtonsLayout

// Forwards every ChatTopPanelActionsHost call to the owning ChatActivity.
class ChatTopPanelActionsHostAdapter(private val facade: ChatActivity) : ChatTopPanelActionsHost {

    /**
     * Hands back the same activity instance the adapter was built with, for callers that need
     * members the interface does not cover.
     */
    override fun chatActivity(): ChatActivity = facade

    override fun getCurrentAccount(): Int = facade.currentAccount

    override fun getFragmentView(): View? = facade.fragmentView

    /**
     * This is a custom getter, not a stored value, so a dialog shown or dismissed after this
     * adapter was created is still reflected.
     */
    override val visibleDialog get() = facade.visibleDialog

    override fun getContext(): Context? = facade.context

    override fun getThemedColor(key: Int): Int = facade.getThemedColor(key)

    override val resourceProvider get() = facade.resourceProvider

    override fun getMessagesController(): MessagesController = facade.messagesController

    override fun showDialog(dialog: Dialog?): Dialog? = facade.showDialog(dialog)

    override val isInPreviewMode get() = facade.isInPreviewMode

    override val isSideMenued get() = facade.isSideMenued

    override fun getUserConfig(): UserConfig = facade.userConfig

    override fun createTopPanel() = facade.createTopPanel()

    override fun createAddProfilePictureButton() = facade.createAddProfilePictureButton()

    override fun createTranslateButton() = facade.createTranslateButton()

    override fun updateTopPanel(scroll: Boolean) = facade.updateTopPanel(scroll)

    override fun invalidateChatListViewTopPadding() = facade.invalidateChatListViewTopPadding()

    override fun invalidateMessagesVisiblePart() = facade.invalidateMessagesVisiblePart()

    /**
     * Routes to dismissCurrentDialogSuper on the activity. The interface name and the activity
     * method name differ, so search for the latter when tracing this call.
     */
    override fun callSuperDismissCurrentDialog() = facade.dismissCurrentDialogSuper()

    override val chatMode get() = facade.chatMode

    override val dialogId get() = facade.dialogId

    override val topPanelLayout get() = facade.topPanelLayout

    override val topChatPanelView get() = facade.topChatPanelView

    override val currentUser get() = facade.currentUser

    override val currentChat get() = facade.currentChat

    override val userInfo get() = facade.userInfo

    override val chatInfo get() = facade.chatInfo

    override val forumTopic get() = facade.forumTopic

    override fun getChatAttachAlert(): ChatAttachAlert? = facade.chatAttachAlert

    override val chatActivityEnterView get() = facade.chatActivityEnterView

    /**
     * The return type is nullable, so callers must handle a null layout.
     */
    override fun getBottomChannelButtonsLayout(): ChatActivityChannelButtonsLayout? =
        facade.bottomChannelButtonsLayout

    override val bottomOverlay get() = facade.bottomOverlay

    override val searchContainer get() = facade.searchContainer

    override val addContactItem get() = facade.addContactItem

    override val addToContactsButton get() = facade.addToContactsButton

    override val reportSpamButton get() = facade.reportSpamButton

    override val restartTopicButton get() = facade.restartTopicButton

    override val addProfilePictureButton get() = facade.addProfilePictureButton

    override val closeReportSpam get() = facade.closeReportSpam

    override val emojiStatusSpamHint get() = facade.emojiStatusSpamHint

    /**
     * The property is delegated through a property reference, so both get and set go straight to
     * the activity's translateButton, and assigning here replaces the activity's value.
     */
    override var translateButton: TranslateButtonPort? by facade::translateButton

    /**
     * The returned list is the activity's own instance.
     */
    override val messages get() = facade.messages

    override val unreadMessageObject get() = facade.unreadMessageObject

    override val userBlocked get() = facade.userBlocked

    override val wasManualScroll get() = facade.wasManualScroll

    /**
     * The getter reads the property, but the setter calls setShownBotVerification instead of
     * assigning. Whatever that activity method does beyond storing the flag also runs.
     */
    override var shownBotVerification: Boolean
        get() = facade.shownBotVerification
        set(value) { facade.setShownBotVerification(value) }

    override val shownRestartTopic get() = facade.shownRestartTopic

    /**
     * The interface exposes shownRestartTopic as read-only plus this separate setter. The write
     * assigns the activity property directly, unlike shownBotVerification, which goes through an
     * explicit setter method.
     */
    override fun setShownRestartTopic(shownRestartTopic: Boolean) {
        facade.shownRestartTopic = shownRestartTopic
    }

    /**
     * Uses the same delegation as translateButton, so reads and writes act on the activity's
     * shownExtraPanel.
     */
    override var shownExtraPanel: Boolean by facade::shownExtraPanel

    override val shownTranslateTopic get() = facade.shownTranslateTopic

    override fun setShownTranslateTopic(shownTranslateTopic: Boolean) {
        facade.shownTranslateTopic = shownTranslateTopic
    }

    override fun setAddToContactsButtonArchive(addToContactsButtonArchive: Boolean) {
        facade.addToContactsButtonArchive = addToContactsButtonArchive
    }

    override val chatWithAdminTextView get() = facade.chatWithAdminTextView

    /**
     * Accepts null, which clears the activity's reference.
     */
    override fun setChatWithAdminTextView(chatWithAdminTextView: TextView?) {
        facade.chatWithAdminTextView = chatWithAdminTextView
    }

    override val checkPaddingsRunnable get() = facade.checkPaddingsRunnable

    /**
     * The runnable is stored on the activity, not run here, and passing null clears it.
     */
    override fun setCheckPaddingsRunnable(checkPaddingsRunnable: Runnable?) {
        facade.checkPaddingsRunnable = checkPaddingsRunnable
    }

    /**
     * The adapter exposes no getter for this flag; it only writes it to the activity.
     */
    override fun setFixPaddingsInLayout(fixPaddingsInLayout: Boolean) {
        facade.fixPaddingsInLayout = fixPaddingsInLayout
    }
}
