/*
 * Builds Bulletin objects tied to one container frame and one theme provider. Every create method
 * ends in the Bulletin constructor, and the two-line variants join title and subtitle with a
 * newline into a single text. The constructor is private, so instances come only from the
 * companion's of and global functions. The create methods return the bulletin unshown for the
 * caller to show, while showForwardedBulletinWithTag and showForError show it themselves.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.FrameLayout
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.LaunchActivity

/** Makes [Bulletin]s for a screen (its navigation layout) or for a plain frame. */
class BulletinFactory private constructor(
    private val container: FrameLayout?,
    private val resourcesProvider: Theme.ResourcesProvider?,
) {
    /**
     * Falls back to the application context when there is no container, so a factory made from a
     * null fragment or a missing layout still builds bulletins.
     */
    private val context: Context
        get() = container?.context ?: ApplicationLoader.applicationContext

    /** The round icon that stands for an animated (raw) icon. */
    private fun rawIcon(rawRes: Int): Drawable = GradientDrawable().apply {
        // An oval filled with the theme's undo-cancel colour, with its intrinsic size set to one
        // pixel each way; each call makes a new drawable.
        shape = GradientDrawable.OVAL
        setColor(Theme.getColor(Theme.key_undo_cancelColor, resourcesProvider))
        setSize(1, 1)
    }

    /**
     * Text only, with no button: both the button label and its action go to the Bulletin
     * constructor as null.
     */
    fun createSimpleBulletin(iconRawRes: Int, text: CharSequence?): Bulletin =
        Bulletin(container, context, rawIcon(iconRawRes), text, null, null, resourcesProvider)

    /**
     * The same text bulletin, with button as the button's label and onButton as its action, both
     * handed to the Bulletin constructor.
     */
    fun createSimpleBulletin(iconRawRes: Int, text: CharSequence?, button: CharSequence?, onButton: Runnable?): Bulletin =
        Bulletin(container, context, rawIcon(iconRawRes), text, button, onButton, resourcesProvider)

    /** A bulletin with an animated icon, a title and a second line. */
    fun createSimpleBulletin(iconRawRes: Int, title: CharSequence?, subtitle: CharSequence?): Bulletin =
        createSimpleBulletin(rawIcon(iconRawRes), title, subtitle, null, null)

    /**
     * Takes a ready drawable, such as the emoji drawable from createEmojiBulletin, in place of a
     * raw icon id.
     */
    fun createSimpleBulletin(icon: Drawable?, text: CharSequence?): Bulletin =
        Bulletin(container, context, icon, text, null, null, resourcesProvider)

    /** A bulletin with a title, a second line and a button. */
    fun createSimpleBulletin(icon: Drawable?, title: CharSequence?, subtitle: CharSequence?, button: CharSequence?, onButton: Runnable?): Bulletin =
        Bulletin(container, context, icon, if (subtitle.isNullOrEmpty()) title else "$title\n$subtitle", button, onButton, resourcesProvider)

    /** Tells that a caption is past the chat's limit and that Premium allows [premiumLimit] characters; [onPremium] opens Premium. */
    fun createCaptionLimitBulletin(premiumLimit: Int, onPremium: Runnable): Bulletin =
        createSimpleBulletin(rawIcon(0), LocaleController.getString(R.string.CaptionPremiumTitle),
            LocaleController.formatString(R.string.CaptionPremiumSubtitle, premiumLimit), LocaleController.getString(R.string.PremiumMore), onPremium)

    /**
     * Tells [text] (with [subtitle] under it) about [users]; the first user's name leads when there
     * is no text. [onUndo], when given, is the bulletin's undo button.
     */
    fun createUsersBulletin(users: List<TLRPC.User>?, text: CharSequence?, subtitle: CharSequence?, onUndo: Runnable?): Bulletin =
        createSimpleBulletin(rawIcon(0), text ?: users?.firstOrNull()?.let { org.sylelin.messenger.UserObject.getUserName(it) }, subtitle,
            onUndo?.let { LocaleController.getString(R.string.Undo) }, onUndo)

    /** Tells that a link was copied. */
    fun createCopyLinkBulletin(): Bulletin = createCopyBulletin(LocaleController.getString(R.string.LinkCopied))

    /** Tells that [text] was copied. */
    fun createCopyBulletin(text: CharSequence?): Bulletin = createSimpleBulletin(0, text)

    /** A bulletin with a custom emoji as icon. */
    fun createEmojiBulletin(document: TLRPC.Document?, text: CharSequence?): Bulletin =
        createSimpleBulletin(document?.let { AnimatedEmojiDrawable.SwapAnimatedEmojiDrawable(null, AndroidUtilities.dp(24f), 0).apply { set(it, false) } }, text)

    /**
     * Tells that [count] messages went to the user's own chat [dialogId] (the caller checked it is
     * the signed-in user's); false, showing nothing, without a chat.
     */
    fun showForwardedBulletinWithTag(dialogId: Long, count: Int): Boolean {
        // A zero id means there is no chat to tell about: nothing is built or shown, and the
        // caller learns this from the false result.
        if (dialogId == 0L) return false
        // Exactly one message gets the singular string, and any other count is formatted into the
        // plural one; for example, count 3 puts 3 into FwdMessagesToSavedMessages.
        val text = if (count == 1) LocaleController.getString(R.string.FwdMessageToSavedMessages)
            else LocaleController.formatString(R.string.FwdMessagesToSavedMessages, count)
        // Unlike the create methods, this builds the bulletin and shows it at once, leaving
        // nothing for the caller to do.
        createSimpleBulletin(0, text).show()
        return true
    }

    /** Shows the server error [error] as a bulletin. */
    fun showForError(error: String?): Bulletin = createSimpleBulletin(0, "Error: ${error ?: ""}").show()

    /**
     * A null error object passes null on, which shows the prefix followed by an empty message.
     */
    fun showForError(error: TLRPC.TL_error?): Bulletin = showForError(error?.text)

    /**
     * The only way to get a factory, because the constructor is private; the of and global
     * functions differ only in the frame and theme they pass.
     */
    companion object {
        /** Bulletins over [fragment]'s screen. */
        @JvmStatic
        fun of(fragment: BaseFragment?): BulletinFactory =
            BulletinFactory(fragment?.parentLayout?.getView() as? FrameLayout, fragment?.resourceProvider)

        // For a frame other than a fragment's navigation layout, with its own theme provider; a
        // null container falls back to the application context.
        @JvmStatic
        fun of(container: FrameLayout?, resourcesProvider: Theme.ResourcesProvider?): BulletinFactory =
            BulletinFactory(container, resourcesProvider)

        /** True when [fragment] is on screen in a layout that can hold a bulletin. */
        @JvmStatic
        fun canShowBulletin(fragment: BaseFragment?): Boolean =
            fragment != null && fragment.fragmentView != null && fragment.parentLayout?.getView() is FrameLayout

        /** Tells that the chat's notifications are now [muted] or on. */
        @JvmStatic
        fun createMuteBulletin(fragment: BaseFragment?, muted: Boolean, resourcesProvider: Theme.ResourcesProvider?): Bulletin =
            of(fragment).createSimpleBulletin(if (muted) R.drawable.msg_mute else R.drawable.msg_unmute,
                LocaleController.getString(if (muted) R.string.NotificationsMuted else R.string.NotificationsUnmuted))

        /** Tells what a mute choice did: [setting] 4 unmuted, 5 muted for [timeInSeconds], else muted for good. */
        @JvmStatic
        fun createMuteBulletin(fragment: BaseFragment?, setting: Int, timeInSeconds: Int, resourcesProvider: Theme.ResourcesProvider?): Bulletin = when (setting) {
            // Setting 4 reuses the unmuted message of the boolean overload.
            4 -> createMuteBulletin(fragment, false, resourcesProvider)
            // Setting 5 names how long the mute lasts: AndroidUtilities.formatShortDuration turns
            // timeInSeconds into short text, and that text fills NotificationsMutedFor.
            5 -> of(fragment).createSimpleBulletin(R.drawable.msg_mute,
                LocaleController.formatString(R.string.NotificationsMutedFor, AndroidUtilities.formatShortDuration(timeInSeconds)))
            else -> createMuteBulletin(fragment, true, resourcesProvider)
        }

        /** Tells that the chat's notification sound is now on ([type] 0) or off (1). */
        @JvmStatic
        fun createSoundEnabledBulletin(fragment: BaseFragment?, type: Int, resourcesProvider: Theme.ResourcesProvider?): Bulletin =
            of(fragment).createSimpleBulletin(if (type == 0) R.drawable.msg_unmute else R.drawable.msg_silent,
                LocaleController.getString(if (type == 0) R.string.SoundEnabledBulletin else R.string.SoundDisabledBulletin))

        /** Bulletins over whatever screen the app shows. */
        @JvmStatic
        fun global(): BulletinFactory = BulletinFactory(LaunchActivity.instance?.actionBarLayoutField()?.getView() as? FrameLayout, null)
    }
}
