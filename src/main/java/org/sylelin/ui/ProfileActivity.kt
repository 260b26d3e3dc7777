/*
 * Builds a simple profile screen as a vertical column of text rows for one user or chat given in
 * the arguments. createView finds the user (in memory, then in storage, then the signed-in user)
 * or the chat, sets the title, then adds rows for the status, username, phone, id and data centre,
 * and a tappable row that opens the chat. A row is skipped when its text is null or empty. With
 * "open_gifts", the gifts module's container fills the rest of the height. At the end, plugin UI
 * rules get the title view and the message row. of() turns a signed dialog id back into these
 * arguments.
 */
package org.sylelin.ui

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.R
import org.sylelin.messenger.UserObject
import org.sylelin.modules.gifts.Gifts
import org.sylelin.modules.gifts.ProfileGiftsContainerPort
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.BackupImageView

/**
 * The profile of a user ("user_id") or a chat ("chat_id"): its name, username and phone, with a row
 * that opens the chat. "my_profile" shows the signed-in user's own profile.
 */
open class ProfileActivity @JvmOverloads constructor(args: Bundle?, private val sharedMediaPreloader: Any? = null) : BaseFragment(args) {

    /** The profile's avatar view. */
    open class AvatarImageView(context: Context) : BackupImageView(context)

    /**
     * Each id is 0 when its key is missing or there are no arguments at all.
     */
    @JvmField val userId: Long = args?.getLong("user_id", 0L) ?: 0L
    @JvmField val chatId: Long = args?.getLong("chat_id", 0L) ?: 0L

    /** 1: the profile opens with the avatar animation from the chat header, 0: without. */
    var playProfileAnimation = 0
        private set
    fun setPlayProfileAnimation(type: Int) { playProfileAnimation = type }

    /** The dialog id of the profile: the user's id, or the chat's id negated. */
    val dialogId: Long get() = if (userId != 0L) userId else -chatId

    override fun createView(context: Context): View {
        // A user not in memory after a restart is read from storage; one's own is kept by UserConfig, when no update has brought it back yet.
        val user = if (userId != 0L) messagesController.getUser(userId) ?: MessagesStorage.getInstance(currentAccount).getUserSync(userId)
            ?.also { messagesController.putUser(it, true) } ?: userConfig.currentUser?.takeIf { it.id == userId } else null
        // A chat is looked up only in memory; if it is not there, only the user-dependent rows can
        // appear.
        val chat = if (chatId != 0L) messagesController.getChat(chatId) else null
        // Falls back from the user's name to the chat title, and then to an empty title.
        actionBar?.setTitle(user?.let { UserObject.getUserName(it) } ?: chat?.title ?: "")
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) { if (id == -1) finishFragment() }
        })
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        // Adds a row only for non-empty text and returns it, or returns null. Rows with a click
        // action get the blue text colour. Rows appear in the order of the calls below.
        fun row(text: CharSequence?, onClick: (() -> Unit)? = null): View? {
            if (text.isNullOrEmpty()) return null
            val view = TextView(context)
            view.text = text
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            view.setTextColor(getThemedColor(if (onClick != null) Theme.key_windowBackgroundWhiteBlueText4 else Theme.key_windowBackgroundWhiteBlackText))
            view.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(12), AndroidUtilities.dp(21), AndroidUtilities.dp(12))
            onClick?.let { click -> view.setOnClickListener { click() } }
            root.addView(view)
            return view
        }
        // The user's presence, with the last seen the privacy module kept where the server hides it.
        row(user?.let { LocaleController.formatUserStatus(currentAccount, it) })
        // The user's username wins; the chat's username is used only when there is no user or the
        // user has none.
        row(user?.username?.let { "@$it" } ?: chat?.username?.let { "@$it" })
        // "Hide my phone number" (General page) keeps the number off one's own profile.
        row(user?.phone?.takeUnless { userId == userConfig.clientUserId && org.sylelin.tweaks.TweaksConfig.hidePhoneNumber() }?.let { "+$it" })
        // "Show ID and DC" (General page): the profile's id, with 2 also its data centre (where its photo is kept).
        val dc = user?.photo?.dc_id ?: chat?.photo?.dc_id ?: 0
        // Mode 1 shows only the id. Mode 2 adds the data centre when one is known. Any other value
        // adds no row. For example, chat 55 whose photo is on DC 2, in mode 2, shows "ID: 55, DC:
        // 2". A chat's id is shown positive, not as the dialog id.
        row(when (org.sylelin.tweaks.TweaksConfig.showIdAndDc()) {
            1 -> "ID: ${if (userId != 0L) userId else chatId}"
            2 -> "ID: ${if (userId != 0L) userId else chatId}" + if (dc > 0) ", DC: $dc" else ""
            else -> null
        })
        // There is no message row when neither a user nor a chat was found, and message stays
        // null.
        val message = if (user != null || chat != null) {
            row(LocaleController.getString(R.string.SendMessage)) {
                val chatArgs = Bundle()
                // The chat is opened with the same key this profile was opened with.
                if (userId != 0L) chatArgs.putLong("user_id", userId) else chatArgs.putLong("chat_id", chatId)
                presentFragment(ChatActivity(chatArgs))
            }
        } else null
        // A gift link ("open_gifts") shows the profile's gifts in the gifts module's list (nothing
        // without the module).
        if (arguments?.getBoolean("open_gifts") == true) {
            // Without the gifts module the facade is null and no container is made. The host never
            // reacts to reordering and leaves colours unchanged.
            val gifts = Gifts.facade()?.createProfileGiftsContainer(this, context, currentAccount, dialogId, resourceProvider, object : ProfileGiftsContainerPort.Host {
                override fun updatedReordering(reordering: Boolean) {}
                override fun processColor(color: Int): Int = color
            })
            // Height 0 with weight 1 makes the gifts container take all the height the rows above
            // leave free.
            gifts?.let { root.addView(it.asView(), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)) }
        }
        // Plugins' UI rules for the profile (screen "profile"): its name and message button.
        org.sylelin.lua.UiModify.applyProfile(null, actionBar?.titleTextView, mapOf("profile.actions.message" to message))
        // Set only after the plugin rules, so the screen already carries their changes when it is
        // shown.
        fragmentView = root
        return root
    }

    companion object {
        /** The profile of [dialogId] (a user when positive, a chat when negative). */
        @JvmStatic
        fun of(dialogId: Long): ProfileActivity {
            val args = Bundle()
            // Zero counts as a user id. For example, -77 becomes chat_id 77.
            if (dialogId >= 0) args.putLong("user_id", dialogId) else args.putLong("chat_id", -dialogId)
            return ProfileActivity(args)
        }
    }
}
