/*
 * A screen with a title bar, a Done item and two single-line fields prefilled with the user's
 * first and last name. onFragmentCreate refuses to open when the messages controller does not know
 * the user id from the arguments. Done runs addToContacts, which edits the cached user, hands it
 * to the contacts controller, posts a name update, tells the delegate and closes. Back closes
 * without changes.
 */
package org.sylelin.ui

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ContactsController
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.R
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.EditTextBoldCursor
import org.sylelin.ui.Components.LayoutHelper

/**
 * Adds the user of args "user_id" to the contacts under the first and last name typed here (filled
 * with the user's own); [ContactAddActivityDelegate.didAddToContacts] hears when it is done.
 */
open class ContactAddActivity(args: Bundle?) : BaseFragment(args) {

    /** Hears that the user was added to the contacts. */
    fun interface ContactAddActivityDelegate {
        fun didAddToContacts()
    }

    /**
     * Missing arguments or a missing key give 0.
     */
    private val userId: Long = args?.getLong("user_id", 0L) ?: 0L
    private var delegate: ContactAddActivityDelegate? = null
    private var firstNameField: EditTextBoldCursor? = null
    private var lastNameField: EditTextBoldCursor? = null

    fun setDelegate(delegate: ContactAddActivityDelegate?) {
        this.delegate = delegate
    }

    /**
     * The user check runs first, so an unknown user stops creation before super.onFragmentCreate
     * runs.
     */
    override fun onFragmentCreate(): Boolean = messagesController.getUser(userId) != null && super.onFragmentCreate()

    override fun createView(context: Context): View {
        val root = createTitledScreen(context, LocaleController.getString(R.string.NewContact))
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // -1 closes the screen, as the back button does, and DONE is the menu item added
                // below.
                if (id == -1) finishFragment() else if (id == DONE) addToContacts()
            }
        })
        actionBar?.createMenu()?.addItem(DONE, LocaleController.getString(R.string.Done))
        val user = messagesController.getUser(userId)
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // Builds one 18 dp single-line field, fills it with text (empty for null) and appends it
        // to the column at a height of 48 dp. The call order sets the field order, with first name
        // above last name.
        fun field(hint: Int, text: String?): EditTextBoldCursor = EditTextBoldCursor(context).also {
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            it.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText))
            it.hint = LocaleController.getString(hint)
            it.setSingleLine(true)
            it.setText(text ?: "")
            column.addView(it, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, AndroidUtilities.dp(48f)))
        }
        firstNameField = field(R.string.FirstName, user?.first_name)
        lastNameField = field(R.string.LastName, user?.last_name)
        column.setPadding(AndroidUtilities.dp(24f), AndroidUtilities.dp(16f), AndroidUtilities.dp(24f), 0)
        column.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        (root as android.widget.FrameLayout).addView(column, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        return root
    }

    /**
     * Keeps the user as a contact under the typed name (an empty first name keeps the user's own) and
     * tells the delegate. The server hears it (contacts.addContact); its answer is kept with the stored users.
     */
    fun addToContacts() {
        // If the user left the cache after the screen opened, Done does nothing and the screen
        // stays open.
        val user: TLRPC.User = messagesController.getUser(userId) ?: return
        val first = firstNameField?.text?.toString()?.trim().orEmpty()
        // The last name is taken only together with a non-empty first name. Example: "  Ann " and
        // " Lee" store "Ann" and "Lee"; "" and "Lee" keep both stored names.
        if (first.isNotEmpty()) {
            user.first_name = first
            user.last_name = lastNameField?.text?.toString()?.trim().orEmpty()
        }
        // The cached user object is changed in place, so every holder of it sees the new name and
        // the contact flag.
        user.contact = true
        ContactsController.getInstance(currentAccount).addContact(user)
        // UPDATE_MASK_NAME tells updateInterfaces observers that names changed.
        notificationCenter.postNotificationName(NotificationCenter.updateInterfaces, org.sylelin.messenger.MessagesController.UPDATE_MASK_NAME)
        // The delegate hears before the screen closes.
        delegate?.didAddToContacts()
        finishFragment()
    }

    private companion object {
        const val DONE = 1
    }
}
