/*
 * Builds the edit screen of a chat, or of a bot when only a user id is given, and saves the
 * changes made on it. onFragmentCreate must find the chat or user first. createView then fills
 * every lateinit view of the inner Host, and the type and Stars sections read those views through
 * host when they build. The done button goes through Host.processDone to saveChat, which sends one
 * request per changed field and closes the screen when the last answer arrives. A photo picked
 * from the gallery comes back through onActivityResultFragment; for a bot it is uploaded in parts
 * and applied to the cached user.
 */
package org.sylelin.ui

import android.animation.AnimatorSet
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.R
import org.sylelin.messenger.SendMessagesHelper
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ActionBar.ThemeDescription
import org.sylelin.ui.Cells.ShadowSectionCell
import org.sylelin.ui.Cells.TextCell
import org.sylelin.ui.Cells.TextInfoPrivacyCell
import org.sylelin.ui.Cells.TextSettingsCell
import org.sylelin.ui.Components.AlertsCreator
import org.sylelin.ui.Components.AvatarDrawable
import org.sylelin.ui.Components.BackupImageView
import org.sylelin.ui.Components.EditTextBoldCursor
import org.sylelin.ui.Components.EditTextEmoji
import org.sylelin.ui.Components.ImageUpdater
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.RLottieDrawable
import org.sylelin.ui.Components.RadialProgressView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.chatedit.ChatEditHost
import org.sylelin.ui.chatedit.ChatEditStarsSection
import org.sylelin.ui.chatedit.ChatEditThemeDescriptions
import org.sylelin.ui.chatedit.ChatEditTypeSection

/**
 * The edit screen of a chat (args "chat_id") or of a bot the user owns (args "user_id"), as far as its
 * parts use it: the name and description, the rows of the chat's settings, the Stars section
 * ([ChatEditStarsSection]: affiliate programs, the bot's balance), the type rows ([ChatEditTypeSection]) and the theme entries
 * ([ChatEditThemeDescriptions]). Its parts reach the screen through [host].
 */
open class ChatEditActivity(args: Bundle?) : BaseFragment(args) {

    /**
     * Zero when the argument is absent. onFragmentCreate tests chatId first, so a bundle that
     * carries both ids opens the chat.
     */
    @JvmField val chatId: Long = args?.getLong("chat_id", 0L) ?: 0L
    @JvmField val userId: Long = args?.getLong("user_id", 0L) ?: 0L
    /**
     * Set by onFragmentCreate or through Host. Whether a chat or a user is set decides what
     * createView adds: the description, the info rows, the done button and the type section appear
     * only for a chat.
     */
    @JvmField var currentChat: TLRPC.Chat? = null
    @JvmField var currentUser: TLRPC.User? = null

    /**
     * Created with the fragment, before any view exists. The sections keep this reference and read
     * its lateinit views later, so they must not touch those views before createView has run.
     */
    @JvmField val host: ChatEditHost = Host()
    /**
     * Constructed eagerly, but its cells are built only at the end of createView.
     */
    internal val starsSection = ChatEditStarsSection(host)
    internal val typeSection = ChatEditTypeSection(host)

    /**
     * Row cells keyed by name and filled in createView. Host's cell properties look them up with
     * getValue, so reading any of them before createView throws, and so does asking for a key that
     * is not in the list.
     */
    private lateinit var cells: Map<String, TextCell>

    /**
     * Returning false, when MessagesController does not know the id, keeps the fragment from
     * opening. The elvis inside each assignment returns before super runs. With chatId 0 the user
     * branch runs with userId, whatever its value.
     */
    override fun onFragmentCreate(): Boolean {
        if (chatId != 0L) currentChat = messagesController.getChat(chatId) ?: return false
        else currentUser = messagesController.getUser(userId) ?: return false
        return super.onFragmentCreate()
    }

    override fun createView(context: Context): View {
        // The cast holds because host is always constructed as Host. The cast gives access to the
        // views and flags that this method assigns.
        val h = host as Host
        actionBar!!.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar!!.setTitle(LocaleController.getString(R.string.Edit))
        actionBar!!.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            // DONE is the only item id handled; any other id, the back button's included, closes
            // the screen.
            override fun onItemClick(id: Int) = if (id == DONE) h.processDone() else finishFragment()
        })
        // Only a chat gets a done button, so a bot's screen never reaches saveChat from the menu.
        if (currentChat != null) h.doneButton = actionBar!!.createMenu().addItem(DONE, LocaleController.getString(R.string.Done))
        val root = FrameLayout(context).apply { setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray)) }
        fragmentView = root
        h.linearLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // The ScrollView wraps the whole column of rows; -1 here means match parent in both
        // directions.
        root.addView(ScrollView(context).apply { addView(h.linearLayout) }, LayoutHelper.createFrame(-1, -1f))

        h.avatarContainer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite)) }
        h.avatarImage = BackupImageView(context)
        h.avatarOverlay = View(context)
        h.avatarProgressView = RadialProgressView(context)
        // Prefilled with the chat title or, on a bot's screen, the bot's first name.
        h.nameTextView = EditTextEmoji(context).apply { getEditText().setText(currentChat?.title ?: currentUser?.first_name) }
        h.avatarContainer.addView(h.nameTextView, LayoutHelper.createLinear(-1, -2))
        h.linearLayout.addView(h.avatarContainer, LayoutHelper.createLinear(-1, -2))
        // The text comes from Host.info, which is a fresh, empty TL_chatFull when nothing is
        // cached for chatId. The view is only placed in the layout for a chat.
        h.descriptionTextView = EditTextBoldCursor(context).apply { setText(h.info.about); hint = LocaleController.getString(R.string.DescriptionPlaceholder) }
        if (currentChat != null) h.avatarContainer.addView(h.descriptionTextView, LayoutHelper.createLinear(-1, -2))
        h.settingsTopSectionCell = ShadowSectionCell(context)
        h.linearLayout.addView(h.settingsTopSectionCell, LayoutHelper.createLinear(-1, -2))

        h.typeEditContainer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        h.settingsContainer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        h.settingsSectionCell = TextInfoPrivacyCell(context)
        h.infoContainer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite)) }
        // Each key gets its own TextCell, and these keys are the names Host's cell properties look
        // up. In this method only log and publicLink are added to a layout.
        cells = listOf("setAvatar", "members", "admin", "inviteLinks", "memberRequests", "block", "log", "type", "history",
            "location", "linked", "reactions", "statistics", "forums", "publicLink", "suggested", "autoTranslation", "welcome", "stickers")
            .associateWith { TextCell(context) }
        cells.getValue("log").setText(LocaleController.getString(R.string.EventLog), false)
        // Opens the admin log only when a chat is loaded; on a bot's screen the tap does nothing.
        cells.getValue("log").setOnClickListener { currentChat?.let { presentFragment(ChannelAdminLogActivity(it)) } }
        h.infoContainer!!.addView(cells.getValue("publicLink"), LayoutHelper.createLinear(-1, -2))
        // The public link row is in the container but starts hidden.
        cells.getValue("publicLink").visibility = View.GONE
        h.infoContainer!!.addView(cells.getValue("log"), LayoutHelper.createLinear(-1, -2))
        // infoContainer joins the screen only for a chat, even though its two rows were added
        // above in both cases.
        if (currentChat != null) h.linearLayout.addView(h.infoContainer, LayoutHelper.createLinear(-1, -2))

        h.colorCell = PeerColorActivity.ChangeNameColorCell(context)
        h.stickersContainer = FrameLayout(context)
        h.stickersInfoCell = TextInfoPrivacyCell(context)
        h.deleteContainer = FrameLayout(context)
        h.deleteCell = TextSettingsCell(context)
        h.deleteInfoCell = ShadowSectionCell(context)
        h.undoView = UndoView(context, this)
        // This is the dialog saveChat shows while its requests are pending and dismisses after the
        // last answer.
        h.progressDialog = AlertDialog(context, 3)
        h.cameraDrawable = RLottieDrawable()

        // Runs last, because the sections read the views assigned above. The type section builds
        // only for a chat, while the three Stars builders run on both kinds of screen; the balance
        // one appends to linearLayout.
        if (currentChat != null) typeSection.build(context)
        starsSection.buildChannelAffiliateCell(context)
        starsSection.buildBotAffiliateCell(context)
        starsSection.buildBotBalance(context, h.linearLayout)
        return root
    }

    /**
     * Built anew on each call from host's current views, so it reflects whatever createView
     * assigned.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> = ChatEditThemeDescriptions(host).build()

    /** The photo picked for the chat or bot, once one is (its upload needs a request TLRPC does not hold). */
    var pickedPhoto: android.net.Uri? = null
        /**
         * Written only by onActivityResultFragment after a successful pick.
         */
        private set

    /** The avatar's choices: a picture from the gallery ([onActivityResultFragment] keeps it). */
    fun openSetPhotoAlert() {
        // Without an attached activity no dialog is shown.
        val context = parentActivity ?: return
        val builder = AlertDialog.Builder(context, resourceProvider)
        builder.setTitle(LocaleController.getString(R.string.SetProfilePhoto))
        // The single item starts the system content picker for images; its result comes back under
        // REQUEST_PICK_PHOTO.
        builder.setItems(arrayOf(LocaleController.getString(R.string.ChooseFromGallery))) { _, _ ->
            startActivityForResult(android.content.Intent(android.content.Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_PHOTO)
        }
        builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null)
        showDialog(builder.create())
    }

    override fun onActivityResultFragment(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        // Other request codes and cancelled picks are ignored.
        if (requestCode != REQUEST_PICK_PHOTO || resultCode != Activity.RESULT_OK) return
        // A result without a URI returns here and leaves both pickedPhoto and hasUploadedPhoto
        // unchanged.
        pickedPhoto = data?.data ?: return
        // hasUploadedPhoto is set on both kinds of screen, but only a bot's photo is uploaded from
        // here.
        host.hasUploadedPhoto = true
        if (userId != 0L) uploadBotPhoto(pickedPhoto!!)
    }

    /** The picked photo is uploaded (in parts of the upload's part size) and set as the bot [userId]'s profile photo. */
    private fun uploadBotPhoto(uri: android.net.Uri) {
        // Reads the whole image into memory. A detached activity or an unreadable URI ends the
        // upload without any message.
        val bytes = parentActivity?.contentResolver?.openInputStream(uri)?.use { it.readBytes() } ?: return
        // The random id ties the uploaded parts together and is named again in the TL_inputFile
        // below.
        val fileId = org.sylelin.messenger.Utilities.random.nextLong()
        val connections = ConnectionsManager.getInstance(currentAccount)
        val size = SendMessagesHelper.UPLOAD_PART_SIZE
        // Ceiling division. If the part size were 524288, a 1,200,000-byte file would give 3
        // parts, and the last part would hold 151,424 bytes.
        val parts = (bytes.size + size - 1) / size
        // Part i is the slice from i*size up to the next boundary, clipped to the array's end for
        // the last part. A non-null failure stops the upload without telling the user.
        SendMessagesHelper.getInstance(currentAccount).uploadParts(fileId, parts, { bytes.copyOfRange(it * size, minOf(bytes.size, (it + 1) * size)) }) { failed ->
            if (failed != null) return@uploadParts
            val req = TLRPC.TL_photos_uploadProfilePhoto()
            req.flags = 32
            req.bot = MessagesController.getInstance(currentAccount).getInputUser(userId)
            // Falls back to "photo.jpg" when the URI has no last path segment.
            req.file = TLRPC.TL_inputFile().also { it.id = fileId; it.parts = parts; it.name = uri.lastPathSegment ?: "photo.jpg" }
            connections.sendRequest(req) { answer, _ ->
                val photo = (answer as? TLRPC.TL_photos_photo)?.photo ?: return@sendRequest
                // Cache and interface updates run on the UI thread, where the bot is looked up
                // again; if it is gone by then, nothing is applied.
                AndroidUtilities.runOnUIThread {
                    val bot = messagesController.getUser(userId) ?: return@runOnUIThread
                    org.sylelin.messenger.utils.PhotoUtilities.applyPhotoToUser(photo, bot, false)
                    // The changed user is stored, then screens are told to redraw avatars.
                    MessagesStorage.getInstance(currentAccount).putUsersAndChats(listOf(bot), null)
                    notificationCenter.postNotificationName(NotificationCenter.updateInterfaces, MessagesController.UPDATE_MASK_AVATAR)
                }
            }
        }
    }

    /**
     * The done button: the changed title, description and history visibility go to the server; the
     * chat keeps them once all are answered, and the screen closes (or, refused, shows the server's error).
     */
    private fun saveChat() {
        val h = host as Host
        // A bot's screen has no chat, so the done action only closes it.
        val chat = currentChat ?: return finishFragment()
        // donePressed blocks a second tap while requests are in flight. It is reset only when a
        // request fails.
        if (h.donePressed) return
        val info = h.info
        val title = h.nameTextView.getEditText().text.toString()
        val about = h.descriptionTextView.text.toString()
        val channel = ChatObject.isChannel(chat)
        val requests = ArrayList<TLObject>()
        // A blank or unchanged title sends nothing. Channels and basic groups use different title
        // requests.
        if (title.isNotBlank() && title != chat.title) requests.add(if (channel) TLRPC.TL_channels_editTitle().also { it.channel = messagesController.getInputChannel(chat.id); it.title = title }
            else TLRPC.TL_messages_editChatTitle().also { it.chat_id = chat.id; it.title = title })
        // A null description counts as empty, so an empty field over a missing description sends
        // no request.
        if (about != (info.about ?: "")) requests.add(TLRPC.TL_messages_editChatAbout().also { it.peer = messagesController.getInputPeer(-chat.id); it.about = about })
        // History visibility is only sent for chats that ChatObject.isChannel accepts, and only
        // when historyHidden differs from the cached value.
        if (channel && h.historyHidden != info.hidden_prehistory) requests.add(TLRPC.TL_channels_togglePreHistoryHidden().also { it.channel = messagesController.getInputChannel(chat.id); it.enabled = h.historyHidden })
        h.donePressed = true
        // With nothing changed, the screen closes without a request and donePressed stays true.
        if (requests.isEmpty()) return finishFragment()
        showDialog(h.progressDialog)
        // left and failed are shared by every callback. They are read and written only inside
        // runOnUIThread, so the callbacks update them one at a time.
        var left = requests.size
        var failed: TLRPC.TL_error? = null
        // All requests go out at once; their answers may come back in any order.
        for (req in requests) h.connectionsManager.sendRequest(req) { _, error ->
            AndroidUtilities.runOnUIThread {
                // Only the error that arrives last is kept, and successful requests still apply
                // their own field.
                if (error != null) failed = error
                // Each success writes just its own field. The else branch covers both title
                // request types.
                if (error == null) when (req) {
                    is TLRPC.TL_messages_editChatAbout -> info.about = about
                    is TLRPC.TL_channels_togglePreHistoryHidden -> info.hidden_prehistory = h.historyHidden
                    else -> {
                        chat.title = title
                        h.messagesStorage.putUsersAndChats(null, listOf(chat))
                        notificationCenter.postNotificationName(NotificationCenter.updateInterfaces, MessagesController.UPDATE_MASK_CHAT_NAME)
                    }
                }
                // Only the last answer goes on. With the title and description changed, left goes
                // from 2 to 1 (return) and then to 0 (finish).
                if (--left > 0) return@runOnUIThread
                // info may be the fresh empty TL_chatFull, so its id is set before it is stored as
                // the chat's full info. This happens even when a request failed.
                info.id = chat.id
                messagesController.putChatFull(info)
                h.progressDialog.dismiss()
                val err = failed
                if (err != null) {
                    // On failure the screen stays open and done works again; the fields already
                    // accepted stay applied to info and the chat.
                    h.donePressed = false
                    // A null error text is shown as an empty string.
                    AlertsCreator.showSimpleAlert(this, err.text ?: "")
                    return@runOnUIThread
                }
                finishFragment()
            }
        }
    }

    /** The screen as its parts see it. */
    private inner class Host : ChatEditHost {
        /**
         * Null until createView has set fragmentView.
         */
        override val context: Context? get() = fragmentView?.context
        override val parentActivity: Activity? get() = this@ChatEditActivity.parentActivity
        override val currentAccount: Int get() = this@ChatEditActivity.currentAccount
        override val fragment: BaseFragment get() = this@ChatEditActivity
        override val parentLayout: INavigationLayout? get() = this@ChatEditActivity.parentLayout
        override var forum = false
        override val imageUpdater = ImageUpdater()
        override lateinit var linearLayout: LinearLayout
        /**
         * Throws while fragmentView is null, for example before createView.
         */
        override val fragmentView: View get() = this@ChatEditActivity.fragmentView!!
        override val actionBar: ActionBar get() = this@ChatEditActivity.actionBar!!
        /**
         * Looked up on every read. With nothing cached, each read returns a new empty TL_chatFull,
         * so writes are lost unless one instance is kept, as saveChat does with its local info.
         */
        override val info: TLRPC.ChatFull get() = messagesController.getChatFull(chatId) ?: TLRPC.TL_chatFull()
        override val userId: Long get() = this@ChatEditActivity.userId
        override var currentUser: TLRPC.User?
            get() = this@ChatEditActivity.currentUser
            set(value) { this@ChatEditActivity.currentUser = value }
        override var currentChat: TLRPC.Chat?
            get() = this@ChatEditActivity.currentChat
            set(value) { this@ChatEditActivity.currentChat = value }
        /**
         * Cell setters ignore their value. Reads always come from the cells map, so a section
         * assigning a cell does not replace the row.
         */
        override var setAvatarCell: TextCell
            get() = cells.getValue("setAvatar")
            set(_) {}
        override val avatarDrawable = AvatarDrawable()
        override lateinit var avatarContainer: LinearLayout
        override var avatar: TLRPC.FileLocation? = null
        override var adminCell: TextCell get() = cells.getValue("admin"); set(_) {}
        override var blockCell: TextCell get() = cells.getValue("block"); set(_) {}
        override var historyCell: TextCell get() = cells.getValue("history"); set(_) {}
        override var linkedCell: TextCell get() = cells.getValue("linked"); set(_) {}
        override var memberRequestsCell: TextCell get() = cells.getValue("memberRequests"); set(_) {}
        override var membersCell: TextCell get() = cells.getValue("members"); set(_) {}
        override var reactionsCell: TextCell get() = cells.getValue("reactions"); set(_) {}
        override var statisticsCell: TextCell get() = cells.getValue("statistics"); set(_) {}
        override var forumsCell: TextCell get() = cells.getValue("forums"); set(_) {}
        override var logCell: TextCell get() = cells.getValue("log"); set(_) {}
        override var typeCell: TextCell get() = cells.getValue("type"); set(_) {}
        override lateinit var descriptionTextView: EditTextBoldCursor
        /**
         * Always null on this screen.
         */
        override val userInfo: TLRPC.UserFull? get() = null
        override val availableReactions: TLRPC.ChatReactions? get() = info.available_reactions
        override var autoTranslationCell: TextCell get() = cells.getValue("autoTranslation"); set(_) {}
        override lateinit var colorCell: PeerColorActivity.ChangeNameColorCell
        /**
         * These hooks for bot-only rows do nothing here; the same holds for the verify and
         * bot-info setters below.
         */
        override fun setEditCommandsCell(cell: TextCell) {}
        override fun setChangeBotSettingsCell(cell: TextCell) {}
        override fun setEditIntroCell(cell: TextCell) {}
        override var inviteLinksCell: TextCell get() = cells.getValue("inviteLinks"); set(_) {}
        override var publicLinkCell: TextCell get() = cells.getValue("publicLink"); set(_) {}
        override var suggestedCell: TextCell get() = cells.getValue("suggested"); set(_) {}
        override val themeResourcesProvider: Theme.ResourcesProvider? get() = resourceProvider
        override val stickersCell: TextCell get() = cells.getValue("stickers")
        override lateinit var nameTextView: EditTextEmoji
        override lateinit var avatarOverlay: View
        override lateinit var avatarImage: BackupImageView
        override lateinit var avatarProgressView: RadialProgressView
        override lateinit var progressDialog: AlertDialog
        override var avatarAnimation: AnimatorSet? = null
        override lateinit var cameraDrawable: RLottieDrawable
        override lateinit var settingsTopSectionCell: ShadowSectionCell
        override lateinit var typeEditContainer: LinearLayout
        override var locationCell: TextCell get() = cells.getValue("location"); set(_) {}
        override val messagesStorage: MessagesStorage get() = MessagesStorage.getInstance(currentAccount)
        override val mediaDataController: MediaDataController get() = MediaDataController.getInstance(currentAccount)
        override val messagesController: MessagesController get() = this@ChatEditActivity.messagesController
        override fun setVerifyCell(cell: TextCell) {}
        override fun setVerifyInfoCell(cell: TextInfoPrivacyCell) {}
        override fun setBotInfoCell(cell: TextInfoPrivacyCell) {}
        override var welcomeMessagesCell: TextCell get() = cells.getValue("welcome"); set(_) {}
        override val connectionsManager: ConnectionsManager get() = ConnectionsManager.getInstance(currentAccount)
        override lateinit var undoView: UndoView
        override lateinit var stickersInfoCell: TextInfoPrivacyCell
        override lateinit var deleteCell: TextSettingsCell
        override lateinit var deleteInfoCell: ShadowSectionCell
        override lateinit var stickersContainer: FrameLayout
        override lateinit var deleteContainer: FrameLayout
        override lateinit var settingsContainer: LinearLayout
        override var settingsSectionCell: TextInfoPrivacyCell? = null
        override var hasUploadedPhoto = false
        /**
         * The setter ignores its value, so chatId always stays the constructor argument.
         */
        override var chatId: Long
            get() = this@ChatEditActivity.chatId
            set(_) {}
        /**
         * donePressed and historyHidden carry saveChat's state. historyHidden starts false and is
         * compared with info.hidden_prehistory when saving.
         */
        override var donePressed = false
        override var historyHidden = false
        override var doneButton: View? = null
        override var canForum = false
        override var forumTabs = false
        override var infoContainer: LinearLayout? = null
        override var createAfterUpload = false
        /**
         * True only for a TL_channel that is not a megagroup; with no chat loaded it is false.
         */
        override fun isChannel(): Boolean = currentChat?.let { it is TLRPC.TL_channel && !it.megagroup } ?: false
        override fun processDone() = saveChat()
        /**
         * Does nothing, so sections that ask for a refresh get no change here.
         */
        override fun updateFields(animated: Boolean, personal: Boolean) {}
        override fun showDialog(dialog: Dialog?): Dialog? = this@ChatEditActivity.showDialog(dialog)
        /**
         * A null fragment returns false without presenting anything.
         */
        override fun presentFragment(fragment: BaseFragment?): Boolean = fragment != null && this@ChatEditActivity.presentFragment(fragment)
        override fun finishFragment() = this@ChatEditActivity.finishFragment()
    }

    companion object {
        /**
         * The request code that onActivityResultFragment matches for the gallery pick.
         */
        private const val REQUEST_PICK_PHOTO = 31
        /**
         * The id of the done menu item, which the menu click listener tests.
         */
        private const val DONE = 1

        /** The row's title followed by a "NEW" mark. */
        @JvmStatic
        fun applyNewSpan(text: String): CharSequence =
            SpannableStringBuilder(text).append("  ").append(LocaleController.getString(R.string.NewFeatureBadge))
    }
}
