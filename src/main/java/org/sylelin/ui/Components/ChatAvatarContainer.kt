package org.sylelin.ui.Components

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.FrameLayout
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.UserObject
import org.sylelin.ui.ActionBar.SimpleTextView
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity

/**
 * The chat screen's header in the action bar: the peer's avatar, the chat title and a subtitle.
 */
open class ChatAvatarContainer(
    context: Context,
    @JvmField protected val parentFragment: ChatActivity?,
    occupyStatusBar: Boolean,
    @JvmField protected val resourcesProvider: Theme.ResourcesProvider?,
) : FrameLayout(context) {

    val avatarImageView = BackupImageView(context)
    val titleTextView = SimpleTextView(context)
    val subtitleTextView = SimpleTextView(context)
    private val avatarDrawable = AvatarDrawable()

    init {
        avatarImageView.setRoundRadius(21)
        addView(avatarImageView, LayoutHelper.createFrame(42, 42, Gravity.START or Gravity.CENTER_VERTICAL, 0f, 0f, 0f, 0f))
        titleTextView.setTextSize(18)
        titleTextView.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle, resourcesProvider))
        titleTextView.isSingleLine = true
        titleTextView.ellipsize = TextUtils.TruncateAt.END
        addView(titleTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.START or Gravity.TOP, 54f, 4f, 0f, 0f))
        subtitleTextView.setTextSize(14)
        subtitleTextView.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubtitle, resourcesProvider))
        subtitleTextView.isSingleLine = true
        addView(subtitleTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.START or Gravity.TOP, 54f, 28f, 0f, 0f))
        setOnClickListener { if (canSearch()) openSearch() }
    }

    var title: CharSequence?
        get() = titleTextView.text
        set(value) { titleTextView.text = if (value != null && org.sylelin.tweaks.TweaksConfig.filterZalgo()) org.sylelin.tweaks.ZalgoFilter.filter(value.toString()) else value }

    fun setSubtitle(value: CharSequence?) {
        subtitleTextView.text = value
    }

    /**
     * A private chat's subtitle: the peer's typing (here, or in a group we share), else its status
     * (online, last seen, or the last seen kept locally where the server hides it). Chats keep theirs; the own chat has none.
     */
    fun updateSubtitle() {
        val chat = parentFragment ?: return
        if (chat.currentChat != null) return
        val user = chat.messagesController.getUser(chat.currentUser?.id) ?: chat.currentUser ?: return
        if (UserObject.isUserSelf(user)) return setSubtitle(null)
        // The menu layout's typing status (per account) off: the header shows no typing.
        val printing = chat.printingSubtitle()?.takeIf { org.sylelin.menuextras.MenuExtrasConfig.typingStatus(chat.currentAccount) }
        setSubtitle(printing ?: LocaleController.formatUserStatus(chat.currentAccount, user))
        // Typing lapses without an update: look again once it would have.
        removeCallbacks(subtitleRefresh)
        if (printing != null) postDelayed(subtitleRefresh, 6_000L)
    }

    private val subtitleRefresh = Runnable { updateSubtitle() }

    /** Status and typing changes redraw the subtitle while the header shows. */
    private val interfaceObserver = NotificationCenter.NotificationCenterDelegate { _, _, args ->
        val mask = args.getOrNull(0) as? Int ?: 0
        if (mask and (MessagesController.UPDATE_MASK_STATUS or MessagesController.UPDATE_MASK_USER_PRINT) != 0) updateSubtitle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val account = parentFragment?.currentAccount ?: return
        NotificationCenter.getInstance(account).addObserver(interfaceObserver, NotificationCenter.updateInterfaces)
        NotificationCenter.getGlobalInstance().addObserver(badgesObserver, NotificationCenter.heliBadgesDidLoad)
        updateSubtitle()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val account = parentFragment?.currentAccount ?: return
        removeCallbacks(subtitleRefresh)
        NotificationCenter.getInstance(account).removeObserver(interfaceObserver, NotificationCenter.updateInterfaces)
        NotificationCenter.getGlobalInstance().removeObserver(badgesObserver, NotificationCenter.heliBadgesDidLoad)
    }

    /** The avatar again from the chat or user as the messages controller now has it (a new photo, another topic). */
    fun checkAndUpdateAvatar() {
        parentFragment?.checkAndUpdateAvatar()
    }

    /** Shows the peer's avatar (a placeholder drawn from the name) and the user's badge after the title. */
    fun setUserAvatar(user: org.sylelin.tgnet.TLRPC.User?) {
        avatarDrawable.setInfo(user)
        avatarImageView.setForUserOrChat(user, avatarDrawable)
        parentFragment?.let { org.sylelin.badges.BadgeBulletins.bindTitleBadge(it, titleTextView, user?.id ?: 0L, it.currentChat) }
    }

    /** The badge feed arrived: the title's badge again, then the chat's own title icons. */
    private val badgesObserver = NotificationCenter.NotificationCenterDelegate { _, _, _ ->
        parentFragment?.let {
            org.sylelin.badges.BadgeBulletins.bindTitleBadge(it, titleTextView, it.currentUser?.id ?: 0L, it.currentChat)
            it.updateTitleIcons()
        }
    }

    /** Shows a group's or channel's avatar (a placeholder drawn from the title, its photo once read). */
    fun setChatAvatar(chat: org.sylelin.tgnet.TLRPC.Chat?) {
        avatarDrawable.setInfo(chat)
        avatarImageView.setForUserOrChat(chat, avatarDrawable)
    }

    private var titleRightIcon: android.graphics.drawable.Drawable? = null

    /** Puts [leftIcon] before the title and [rightIcon] (the mute icon) after it, in place of the badge while it shows. */
    fun setTitleIcons(leftIcon: android.graphics.drawable.Drawable?, rightIcon: android.graphics.drawable.Drawable?) {
        val size = org.sylelin.messenger.AndroidUtilities.dp(16f)
        leftIcon?.setBounds(0, 0, size, size)
        rightIcon?.setBounds(0, 0, size, size)
        val badge = titleTextView.compoundDrawables[2]?.takeIf { it !== titleRightIcon }
        titleRightIcon = rightIcon
        titleTextView.setCompoundDrawables(leftIcon, null, rightIcon ?: badge, null)
    }

    /** The bot verification emoji [iconId] as a drawable for the title, or null for none (0). */
    fun getBotVerificationDrawable(iconId: Long, animated: Boolean): AnimatedEmojiDrawable.SwapAnimatedEmojiDrawable? {
        if (iconId == 0L) return null
        return AnimatedEmojiDrawable.SwapAnimatedEmojiDrawable(titleTextView, org.sylelin.messenger.AndroidUtilities.dp(16f), 0).also { it.set(iconId, animated) }
    }

    /** Opens the profile of the chat's peer. */
    fun openProfile(byAvatar: Boolean) {
        val chat = parentFragment ?: return
        chat.presentFragment(org.sylelin.ui.ProfileActivity.of(chat.dialog_id))
    }

    /** True where the subtitle animates its changes. */
    open fun useAnimatedSubtitle(): Boolean = false

    /** True where a tap on the header opens the search. */
    open fun canSearch(): Boolean = false

    open fun openSearch() {}
}
