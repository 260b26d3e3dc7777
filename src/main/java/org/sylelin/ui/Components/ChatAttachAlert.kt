package org.sylelin.ui.Components

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.BottomSheet
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.chatattach.AttachButton
import org.sylelin.ui.Components.chatattach.AttachButtonsHost
import org.sylelin.ui.Components.chatattach.ButtonsAdapter
import org.sylelin.ui.Components.chatattach.ChatAttachAlertPermissions
import org.sylelin.ui.Components.chatattach.PermissionsHost

/**
 * The attach sheet of a chat: a row of buttons (gallery, file, location, poll, contact) over the
 * current layout. What the user picks goes to the chat through [delegate].
 */
open class ChatAttachAlert(
    context: Context,
    @JvmField val baseFragment: BaseFragment?,
    @JvmField val forceDarkTheme: Boolean,
    @JvmField val showingFromDialog: Boolean,
    needFocus: Boolean,
    resourcesProvider: Theme.ResourcesProvider?,
) : BottomSheet(context, needFocus, resourcesProvider), AttachButtonsHost {

    /** What the chat does with the sheet's picks. */
    interface ChatAttachViewDelegate {
        /** Photos chosen in the gallery, as file paths, with the caption. */
        fun didSelectPhotos(paths: ArrayList<String>, caption: CharSequence?, notify: Boolean, scheduleDate: Int)
        /** Files chosen from the device's storage, sent as documents. */
        fun didSelectFiles(paths: ArrayList<String>, caption: CharSequence?, notify: Boolean, scheduleDate: Int)
        /** A poll made in the poll layout. */
        fun sendPoll(poll: TLRPC.TL_messageMediaPoll, notify: Boolean, scheduleDate: Int)
        /** A point (live for [period] seconds when above 0). */
        fun didSelectLocation(location: TLRPC.MessageMedia, period: Int, notify: Boolean, scheduleDate: Int) {}
        /** A contact from the device's address book. */
        fun didSelectContact(name: String, phone: String, notify: Boolean, scheduleDate: Int) {}
    }

    /** One page of the sheet. */
    open class AttachAlertLayout(@JvmField val parentAlert: ChatAttachAlert, context: Context) : FrameLayout(context) {
        open fun onShow(previous: AttachAlertLayout?) {}
        open fun onHide() {}
        open fun getSelectedItemsCount(): Int = 0
        open fun sendSelectedItems(notify: Boolean, scheduleDate: Int) {}
        open fun onButtonsTranslationYUpdated() {}
        /** Whether the sheet's button row fades out as the sheet's action bar comes in over this layout. */
        open fun shouldHideBottomButtons(): Boolean = true
        protected fun getThemedColor(key: Int): Int = Theme.getColor(key, parentAlert.attachResourcesProvider)
        /** Lays out a media page: [list] filling it, [emptyView] saying [emptyText] over it, [sendButton] at the bottom sending the picked items. */
        protected fun addPageViews(list: View, emptyView: android.widget.TextView, emptyText: String, sendButton: android.widget.TextView) {
            addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            emptyView.text = emptyText
            emptyView.gravity = Gravity.CENTER
            emptyView.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteGrayText))
            addView(emptyView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            sendButton.gravity = Gravity.CENTER
            sendButton.setTextColor(getThemedColor(Theme.key_featuredStickers_buttonText))
            sendButton.setBackgroundColor(getThemedColor(Theme.key_featuredStickers_addButton))
            sendButton.setOnClickListener { sendSelectedItems(true, 0) }
            addView(sendButton, LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48f), Gravity.BOTTOM))
        }
    }

    @JvmField var delegate: ChatAttachViewDelegate? = null
    /** Routes permission and activity results to the layouts that asked for them. */
    @JvmField val permissions = ChatAttachAlertPermissions(object : PermissionsHost {
        override val sheetPhotoLayout get() = this@ChatAttachAlert.sheetPhotoLayout
        override val sheetLocationLayout get() = this@ChatAttachAlert.sheetLocationLayout
        override val pollLayout get() = this@ChatAttachAlert.pollLayout
        override val isShowing get() = this@ChatAttachAlert.isShowing
        override val sheetCurrentAttachLayout get() = this@ChatAttachAlert.sheetCurrentAttachLayout
        override fun openContactsLayout() = this@ChatAttachAlert.openContactsLayout()
    })
    val attachResourcesProvider: Theme.ResourcesProvider? get() = resourcesProvider

    private val layoutContainer = FrameLayout(context)
    private val buttonsRow = RecyclerListView(context)
    @JvmField val buttonsAdapter = ButtonsAdapter(this)

    @JvmField var sheetPhotoLayout: ChatAttachAlertPhotoLayout? = null
    @JvmField var sheetLocationLayout: ChatAttachAlertLocationLayout? = null
    @JvmField var pollLayout: ChatAttachAlertPollLayout? = null
    @JvmField var documentLayout: ChatAttachAlertDocumentLayout? = null
    @JvmField var contactsLayout: ChatAttachAlertContactsLayout? = null
    @JvmField var audioLayout: ChatAttachAlertAudioLayout? = null
    lateinit var sheetCurrentAttachLayout: AttachAlertLayout

    override val attachAlert: ChatAttachAlert get() = this
    override var sheetBaseFragment: BaseFragment? = baseFragment
    override val currentAccount: Int get() = baseFragment?.currentAccount ?: UserConfig.selectedAccount
    override var selectedId: Long = 0
    override var pollsEnabled = true
    override var todoEnabled = false
    override var pollAllowedLayouts = 0
    override var plainTextEnabled = true
    override var photosEnabled = true
    override var videosEnabled = true
    private var pollAttach = false
    override fun isPollAttach(): Boolean = pollAttach
    override fun setPollAttach(value: Boolean) { pollAttach = value }
    override var sheetEditingMessageObject: MessageObject? = null
    override var editType = 0
    override var sheetAllowEnterCaption = true
    @JvmField var isDismissed = false

    init {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.addView(layoutContainer, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(360f)))
        buttonsRow.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        buttonsRow.adapter = buttonsAdapter
        root.addView(buttonsRow, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(56f)).also { it.gravity = Gravity.CENTER_HORIZONTAL })
        setCustomView(root)
        setApplyTopPadding(false)
        updateButtons()
        sheetPhotoLayout = ChatAttachAlertPhotoLayout(this, context)
        showLayout(sheetPhotoLayout!!)
    }

    /** Rebuilds the button row from what the chat allows. */
    fun updateButtons() {
        buttonsAdapter.buttons.clear()
        if (photosEnabled) buttonsAdapter.buttons.add(ButtonsAdapter.Button(BUTTON_GALLERY, LocaleController.getString(R.string.ChatGallery)))
        buttonsAdapter.buttons.add(ButtonsAdapter.Button(BUTTON_FILE, LocaleController.getString(R.string.ChatDocument)))
        buttonsAdapter.buttons.add(ButtonsAdapter.Button(BUTTON_MUSIC, LocaleController.getString(R.string.ChatMusic)))
        buttonsAdapter.buttons.add(ButtonsAdapter.Button(BUTTON_LOCATION, LocaleController.getString(R.string.ChatLocation)))
        if (pollsEnabled) buttonsAdapter.buttons.add(ButtonsAdapter.Button(BUTTON_POLL, LocaleController.getString(R.string.Poll)))
        buttonsAdapter.buttons.add(ButtonsAdapter.Button(BUTTON_CONTACT, LocaleController.getString(R.string.AttachContact)))
        buttonsAdapter.notifyDataSetChanged()
    }

    /** A tap on a button of the row: shows its layout. */
    fun onButtonClick(id: Int) {
        val layout = when (id) {
            BUTTON_GALLERY -> sheetPhotoLayout ?: ChatAttachAlertPhotoLayout(this, context).also { sheetPhotoLayout = it }
            BUTTON_FILE -> documentLayout ?: ChatAttachAlertDocumentLayout(this, context).also { documentLayout = it }
            BUTTON_MUSIC -> audioLayout ?: ChatAttachAlertAudioLayout(this, context).also { audioLayout = it }
            BUTTON_LOCATION -> sheetLocationLayout ?: ChatAttachAlertLocationLayout(this, context).also { sheetLocationLayout = it }
            BUTTON_POLL -> pollLayout ?: ChatAttachAlertPollLayout(this, context).also { pollLayout = it }
            BUTTON_CONTACT -> { openContactsLayout(); return }
            else -> return
        }
        selectedId = id.toLong()
        showLayout(layout)
    }

    /** Puts [layout] in the sheet in place of the current one. */
    fun showLayout(layout: AttachAlertLayout) {
        val previous = if (this::sheetCurrentAttachLayout.isInitialized) sheetCurrentAttachLayout else null
        if (previous === layout) return
        previous?.onHide()
        layoutContainer.removeAllViews()
        layoutContainer.addView(layout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        sheetCurrentAttachLayout = layout
        layout.onShow(previous)
        for (i in 0 until buttonsRow.childCount) (buttonsRow.getChildAt(i) as? AttachButton)?.updateCheckedState(true)
    }

    fun openContactsLayout() {
        selectedId = BUTTON_CONTACT.toLong()
        showLayout(contactsLayout ?: ChatAttachAlertContactsLayout(this, context).also { contactsLayout = it })
    }

    override fun applyAttachButtonColors(parent: View?) {
        parent?.setBackgroundColor(if (forceDarkTheme) Color.BLACK else getThemedColor(Theme.key_dialogBackground))
    }

    fun onRequestPermissionsResultFragment(requestCode: Int, permissions: Array<String?>?, grantResults: IntArray?) =
        this.permissions.onRequestPermissionsResultFragment(requestCode, permissions, grantResults)

    fun onActivityResultFragment(requestCode: Int, data: Intent?, currentPicturePath: String?) {
        if (requestCode == ChatAttachAlertDocumentLayout.REQUEST_PICK_FILE) documentLayout?.onActivityResultFragment(data)
        else if (requestCode == ChatAttachAlertPollLayout.REQUEST_POLL_FILE) permissions.onPollAttachFilePicker(data)
        else permissions.onActivityResultFragment(requestCode, data, currentPicturePath)
    }

    /** Called when closing starts, before the sheet leaves the screen. */
    open fun onDismissAnimationStart() {}

    /** Whether the sheet's window takes the keyboard focus; without it the chat's field may take it back. */
    fun setFocusable(focusable: Boolean) {
        val flag = android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        if (focusable) window?.clearFlags(flag) else window?.addFlags(flag)
    }

    override fun dismissInternal() {
        if (!isDismissed) {
            isDismissed = true
            onDismissAnimationStart()
            if (this::sheetCurrentAttachLayout.isInitialized) sheetCurrentAttachLayout.onHide()
        }
        super.dismissInternal()
    }

    companion object {
        const val BUTTON_GALLERY = 1
        const val BUTTON_FILE = 4
        const val BUTTON_MUSIC = 3
        const val BUTTON_LOCATION = 6
        const val BUTTON_POLL = 9
        const val BUTTON_CONTACT = 5
    }
}
