/*
 * Gathers in one interface what a chat-editing screen exposes to outside code: its Android context
 * and fragment, the views and settings cells it builds, the chat, user and full-info records being
 * edited, the account's storage, media, messages and connection controllers, and flags for upload
 * and completion state. Properties declared var can be reassigned through the interface, while val
 * ones can only be read. A few cells are reachable only through set methods, and screen actions
 * such as finishing, saving and refreshing fields are declared as methods.
 */
package org.sylelin.ui.chatedit

import android.animation.AnimatorSet
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ShadowSectionCell
import org.sylelin.ui.Cells.TextCell
import org.sylelin.ui.Cells.TextInfoPrivacyCell
import org.sylelin.ui.Cells.TextSettingsCell
import org.sylelin.ui.Components.AvatarDrawable
import org.sylelin.ui.Components.BackupImageView
import org.sylelin.ui.Components.EditTextBoldCursor
import org.sylelin.ui.Components.EditTextEmoji
import org.sylelin.ui.Components.ImageUpdater
import org.sylelin.ui.Components.RLottieDrawable
import org.sylelin.ui.Components.RadialProgressView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.PeerColorActivity

/** ChatEdit host surface (field and host access). */
interface ChatEditHost {
    /**
     * Nullable, unlike fragment, so callers must handle a missing context or parent activity.
     */
    val context: Context?
    val parentActivity: Activity?
    val currentAccount: Int
    val fragment: BaseFragment
    val parentLayout: INavigationLayout?
    var forum: Boolean
    val imageUpdater: ImageUpdater
    val linearLayout: LinearLayout
    val fragmentView: View
    val actionBar: ActionBar
    /**
     * Non-null, so implementations must have the full chat info available whenever it is read.
     */
    val info: TLRPC.ChatFull
    val userId: Long
    /**
     * Both currentUser and currentChat are nullable vars, so code reading either one must check
     * for null first.
     */
    var currentUser: TLRPC.User?
    var currentChat: TLRPC.Chat?
    var setAvatarCell: TextCell
    val avatarDrawable: AvatarDrawable
    var avatarContainer: LinearLayout
    var avatar: TLRPC.FileLocation?

    var adminCell: TextCell
    var blockCell: TextCell
    var historyCell: TextCell
    var linkedCell: TextCell
    var memberRequestsCell: TextCell
    var membersCell: TextCell
    var reactionsCell: TextCell
    var statisticsCell: TextCell
    var forumsCell: TextCell
    var logCell: TextCell
    var typeCell: TextCell
    var descriptionTextView: EditTextBoldCursor
    val userInfo: TLRPC.UserFull?
    val availableReactions: TLRPC.ChatReactions?
    var autoTranslationCell: TextCell

    var colorCell: PeerColorActivity.ChangeNameColorCell

    /**
     * Write-only: no getter for this cell is declared, so it can be assigned here but not read
     * back through the interface; the same holds for the other set methods.
     */
    fun setEditCommandsCell(cell: TextCell)

    fun setChangeBotSettingsCell(cell: TextCell)

    fun setEditIntroCell(cell: TextCell)

    var inviteLinksCell: TextCell
    var publicLinkCell: TextCell
    var suggestedCell: TextCell
    val themeResourcesProvider: Theme.ResourcesProvider?
    val stickersCell: TextCell
    var nameTextView: EditTextEmoji
    var avatarOverlay: View
    var avatarImage: BackupImageView
    var avatarProgressView: RadialProgressView
    var progressDialog: AlertDialog
    /**
     * Nullable, so a missing running avatar animation can be represented and the field can be
     * cleared.
     */
    var avatarAnimation: AnimatorSet?
    var cameraDrawable: RLottieDrawable
    var settingsTopSectionCell: ShadowSectionCell
    var typeEditContainer: LinearLayout
    var locationCell: TextCell
    val messagesStorage: MessagesStorage
    val mediaDataController: MediaDataController
    val messagesController: MessagesController

    fun setVerifyCell(cell: TextCell)

    fun setVerifyInfoCell(cell: TextInfoPrivacyCell)

    fun setBotInfoCell(cell: TextInfoPrivacyCell)

    var welcomeMessagesCell: TextCell
    val connectionsManager: ConnectionsManager
    val undoView: UndoView
    val stickersInfoCell: TextInfoPrivacyCell
    val deleteCell: TextSettingsCell
    val deleteInfoCell: ShadowSectionCell
    val stickersContainer: FrameLayout
    val deleteContainer: FrameLayout
    var settingsContainer: LinearLayout
    /**
     * The only nullable cell among the settings views, so readers must allow for it being absent.
     */
    var settingsSectionCell: TextInfoPrivacyCell?

    var hasUploadedPhoto: Boolean
    var chatId: Long
    var donePressed: Boolean
    var historyHidden: Boolean
    var doneButton: View?
    var canForum: Boolean
    var forumTabs: Boolean
    var infoContainer: LinearLayout?
    var createAfterUpload: Boolean

    fun isChannel(): Boolean

    fun processDone()

    fun updateFields(animated: Boolean, personal: Boolean)

    /**
     * Both the dialog passed in and the one returned are nullable, so callers must check the
     * result.
     */
    fun showDialog(dialog: Dialog?): Dialog?

    fun presentFragment(fragment: BaseFragment?): Boolean

    fun finishFragment()
}
