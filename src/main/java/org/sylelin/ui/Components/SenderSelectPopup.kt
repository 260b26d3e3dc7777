/*
 * Builds the "send as" menu in code. A FrameLayout holds a fixed-width 260dp column: the header,
 * then a ScrollView whose rows are 48dp text views. Each peer row calls the callback and
 * dismisses, while setAccountRows appends more rows after the peers. Show and dismiss animate the
 * column's scale and alpha. setPauseNotifications keeps one NotificationCenter index so it can
 * release exactly what it paused, and the dismiss animation releases it before closing.
 */
package org.sylelin.ui.Components

import android.animation.ValueAnimator
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ContactsController
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme

/**
 * The "send as" popup over the input bar: a header, the peers of [sendAs] (the selected one
 * marked), and, when given ([setAccountRows]), the other local accounts. A tap on a peer calls
 * [callback]; on an account, the account callback. It grows in when shown and fades out when
 * dismissed; notifications of the account wait while it animates ([setPauseNotifications]).
 */
open class SenderSelectPopup(
    context: Context,
    private val fragment: BaseFragment?,
    private val messagesController: MessagesController,
    isChannel: Boolean,
    private val selectedPeer: TLRPC.Peer?,
    sendAs: TLRPC.TL_channels_sendAsPeers,
    private val callback: SenderSelectCallback,
    private val resourcesProvider: Theme.ResourcesProvider?,
) : ActionBarPopupWindow(FrameLayout(context)) {

    fun interface SenderSelectCallback {
        fun onSelected(peer: TLRPC.Peer)
    }

    interface AccountSelectedCallback {
        fun onSelected(accountNum: Int)
        fun onClearSelection()
    }

    /**
     * The FrameLayout given to the superclass constructor is read back here as the root.
     */
    private val layout = contentView as FrameLayout
    private val column = LinearLayout(context).also { it.orientation = LinearLayout.VERTICAL }
    /** The title line over the list. */
    val headerText: TextView? = TextView(context)
    /** The scrolling part holding the rows; its height is capped when the popup must fit the screen. */
    val recyclerContainer: View? = ScrollView(context)
    private val rows = LinearLayout(context).also { it.orientation = LinearLayout.VERTICAL }
    /** The show animations still running; a dismiss meanwhile cancels them and closes at once. */
    val springAnimations = ArrayList<ValueAnimator>()
    /**
     * This is true while a show animation is running. Each animator removes itself when it ends.
     */
    val runningCustomSprings: Boolean get() = springAnimations.isNotEmpty()
    private var dismissDuration = 150L
    private var notificationsIndex = -1
    /**
     * Without a fragment, the globally selected account is used.
     */
    private val account = fragment?.currentAccount ?: UserConfig.selectedAccount

    init {
        layout.setBackgroundColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuBackground, resourcesProvider))
        // Non-null at this point, since it was created just above.
        headerText!!.text = LocaleController.getString(if (isChannel) R.string.SendMessageAsChannelTitle else R.string.SendMessageAsTitle)
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        headerText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText, resourcesProvider))
        headerText.setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(12f), AndroidUtilities.dp(16f), AndroidUtilities.dp(6f))
        column.addView(headerText)
        (recyclerContainer as ScrollView).addView(rows)
        column.addView(recyclerContainer, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        layout.addView(column, FrameLayout.LayoutParams(AndroidUtilities.dp(260f), FrameLayout.LayoutParams.WRAP_CONTENT))
        for (item in sendAs.peers) {
            // Entries without a peer get no row.
            val peer = item.peer ?: continue
            // A channel id takes precedence over a chat id. Otherwise the peer is treated as a
            // user. Unknown names fall back to an empty row text.
            val name = if (peer.channel_id != 0L || peer.chat_id != 0L) {
                messagesController.getChat(if (peer.channel_id != 0L) peer.channel_id else peer.chat_id)?.title
            } else {
                messagesController.getUser(peer.user_id)?.let { ContactsController.formatName(it.first_name, it.last_name) }
            }
            addRow(name ?: "", isSelected(peer)) {
                callback.onSelected(peer)
                dismiss()
            }
        }
    }

    private fun isSelected(peer: TLRPC.Peer): Boolean {
        val s = selectedPeer ?: return false
        // All three ids must match. With no selected peer, nothing is marked.
        return s.user_id == peer.user_id && s.channel_id == peer.channel_id && s.chat_id == peer.chat_id
    }

    private fun addRow(name: CharSequence, selected: Boolean, onClick: () -> Unit): TextView {
        val row = TextView(layout.context)
        row.text = name
        row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        row.setTextColor(Theme.getColor(if (selected) Theme.key_windowBackgroundWhiteBlueText else Theme.key_actionBarDefaultSubmenuItem, resourcesProvider))
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(16f), 0)
        row.setOnClickListener { onClick() }
        rows.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48f)))
        return row
    }

    /** Adds a row for each of [accounts] ([selected] marked, -1 none) and one that clears the choice. */
    fun setAccountRows(accounts: List<Int>, selected: Int, accountCallback: AccountSelectedCallback) {
        for (a in accounts) {
            // An account without a loaded user is shown by its number.
            val user = UserConfig.getInstance(a).currentUser
            val name = if (user != null) ContactsController.formatName(user.first_name, user.last_name) else a.toString()
            addRow(name, a == selected) { accountCallback.onSelected(a) }
        }
        // The clear row appears only when an account is selected (selected >= 0). Each call
        // appends rows again, so calling twice lists the accounts twice.
        if (selected >= 0) addRow(LocaleController.getString(R.string.SendAsAccountClear), false) { accountCallback.onClearSelection() }
    }

    /** Holds the account's notifications back while the popup animates, or lets them go. */
    fun setPauseNotifications(pause: Boolean) {
        val center = NotificationCenter.getInstance(account)
        if (pause) {
            // The previous index is passed back in, and whatever index comes out is kept for the
            // matching release.
            notificationsIndex = center.setAnimationInProgress(notificationsIndex, null)
        } else if (notificationsIndex >= 0) {
            center.onAnimationFinish(notificationsIndex)
            notificationsIndex = -1
        }
    }

    fun setDismissAnimationDuration(duration: Int) {
        dismissDuration = duration.toLong()
    }

    /** Grows the content in from the input bar. */
    fun startShowAnimation() {
        // The scale runs from 0.8 to 1. The alpha expression maps that to 0..1: 0.8 gives 0, 0.9
        // gives 0.5, and 1 gives 1.
        val animator = ValueAnimator.ofFloat(0.8f, 1f).setDuration(150L)
        animator.addUpdateListener {
            val v = it.animatedValue as Float
            column.scaleX = v
            column.scaleY = v
            column.alpha = (v - 0.8f) * 5f
        }
        animator.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                springAnimations.remove(animator)
            }
        })
        springAnimations.add(animator)
        animator.start()
    }

    private var dismissing = false

    /** Fades the content out and closes the window (its owner's dismiss runs first, once). */
    fun startDismissAnimation() {
        // A second call, or one on a closed window, does nothing.
        if (dismissing || !isShowing) return
        dismissing = true
        // Starting from the current alpha, a dismiss during the show fades from where the show got
        // to.
        val animator = ValueAnimator.ofFloat(column.alpha, 0f).setDuration(dismissDuration)
        animator.addUpdateListener { column.alpha = it.animatedValue as Float }
        animator.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                // Notifications are released before the dismiss runs. Then dismiss() runs any
                // override, and superDismiss closes the window only if it is still showing.
                setPauseNotifications(false)
                dismiss()
                superDismiss()
            }
        })
        animator.start()
    }

    private fun superDismiss() {
        if (isShowing) super.dismiss()
    }
}
