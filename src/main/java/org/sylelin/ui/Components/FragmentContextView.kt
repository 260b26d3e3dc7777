/*
 * Shows a one-line bar naming what the media player plays and hides itself when nothing does.
 * While attached, it listens on the fragment's account for the player's start, reset and
 * play-state notifications. Each one reruns checkPlayer, which reads the player's current message,
 * writes the title and sets visibility. Clicks go straight to the player to pause or resume that
 * message.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.R
import org.sylelin.messenger.UserObject
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme

/**
 * The bar over a screen's top that tells of what plays outside the list: the message or song the
 * player plays (its title and author) while it plays; a tap pauses or plays it again. With
 * [isLocation] it stands for live location sharing, which this app does not run, so it stays hidden.
 */
open class FragmentContextView(
    context: Context,
    @JvmField protected val fragment: BaseFragment?,
    paddingView: View?,
    @JvmField val isLocation: Boolean,
    @JvmField protected val resourcesProvider: Theme.ResourcesProvider?,
) : FrameLayout(context), NotificationCenter.NotificationCenterDelegate {

    private val titleView = TextView(context)

    /** A call's bar shows (calls are not run here: never). */
    val isCallTypeVisible: Boolean get() = false

    /** The bar's height in dp. */
    val styleHeight: Int get() = 36

    init {
        setBackgroundColor(Theme.getColor(Theme.key_chat_messagePanelBackground, resourcesProvider))
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        titleView.setTextColor(Theme.getColor(Theme.key_chat_messagePanelText, resourcesProvider))
        titleView.isSingleLine = true
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.gravity = Gravity.CENTER_VERTICAL
        titleView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0)
        // The text fills the width and is exactly styleHeight tall.
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, styleHeight.toFloat()))
        setOnClickListener {
            val player = MediaController.getInstance()
            // Does nothing when the player holds no message.
            val playing = player.playingMessageObject ?: return@setOnClickListener
            if (player.isMessagePaused()) player.playMessage(playing) else player.pauseMessage(playing)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Falls back to account 0 without a fragment. Detach computes the same account, so it
        // removes exactly the observers added here.
        val center = NotificationCenter.getInstance(fragment?.currentAccount ?: 0)
        for (id in observed) center.addObserver(this, id)
        // Syncs the bar at once, since a track may already be playing before any notification
        // arrives.
        checkPlayer()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val center = NotificationCenter.getInstance(fragment?.currentAccount ?: 0)
        for (id in observed) center.removeObserver(this, id)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) = checkPlayer()

    /** Shows the playing message's title and author, or hides the bar when nothing plays. */
    private fun checkPlayer() {
        val playing = if (isLocation) null else MediaController.getInstance().playingMessageObject
        if (playing != null && playing.isVoice) {
            // A voice note has no title or performer: its sender, and that it is a voice message.
            val controller = MessagesController.getInstance(playing.currentAccount)
            // A zero sender id falls back to the dialog. Positive ids are users and negative ones
            // chats, so -100 looks up chat 100.
            val from = playing.getFromChatId().takeIf { it != 0L } ?: playing.dialogId
            val sender = if (from > 0) UserObject.getUserName(controller.getUser(from)) else controller.getChat(-from)?.title
            // A missing sender leaves just the audio label, with no dash.
            titleView.text = listOfNotNull(sender, LocaleController.getString(R.string.AttachAudio)).joinToString(" \u2013 ")
        } else if (playing != null) {
            val author = playing.getMusicAuthor(false)
            // An empty author is dropped, so the bar shows the title alone rather than a trailing
            // dash.
            titleView.text = listOfNotNull(playing.getMusicTitle(true), author?.takeIf { it.isNotEmpty() }).joinToString(" \u2013 ")
        }
        // When nothing plays, the old text stays but the bar is gone.
        setVisibility(if (playing != null) VISIBLE else GONE)
    }

    /**
     * Read only on attach and detach, after construction has set it.
     */
    private val observed = intArrayOf(
        NotificationCenter.messagePlayingDidStart,
        NotificationCenter.messagePlayingDidReset,
        NotificationCenter.messagePlayingPlayStateChanged,
    )
}
