/*
 * Animator listener for a chat-to-chat transition. On start it takes an animation token from the
 * account's NotificationCenter and shares it with the host. On end it marks the fragment opened,
 * releases the token 32 ms later and resets the transition state. It then runs the callback and
 * restores the avatar and top-panel transforms on both chats.
 */
package org.sylelin.ui.chat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.NotificationCenter
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatAvatarContainer

class ChatTransitionZoneOnCustomTransitionAnimationClosure2 internal constructor(
    private val zone: ChatTransitionZone,
    private val previousChat: BaseFragment,
    private val callback: Runnable,
    private val avatarContainer: ChatAvatarContainer?
) : AnimatorListenerAdapter() {
    /**
     * Token from setAnimationInProgress; it starts at 0, is passed back in on start and later goes
     * to onAnimationFinish.
     */
    private var index = 0

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        index = NotificationCenter.getInstance(zone.host.getCurrentAccount()).setAnimationInProgress(index, null)
        // The chat keeps the token too, to hand it back itself when it goes before the animation ends.
        zone.host.setTransitionAnimationIndex(index)
    }

    override fun onAnimationEnd(animation: Animator) {
        zone.host.setFragmentOpened(true)
        zone.host.setFragmentBeginToShow(true)
        zone.host.setFragmentTransition(null)
        // Release the animation lock shortly after the transition ends
        AndroidUtilities.runOnUIThread(
            { NotificationCenter.getInstance(zone.host.getCurrentAccount()).onAnimationFinish(index) },
            32
        )
        super.onAnimationEnd(animation)

        zone.host.getContentView()?.invalidate()
        zone.host.getContentView()?.skipBackgroundDrawing = false
        zone.host.setToPullingDownTransition(false)
        // previousChat is cast to ChatActivity here and below, so any other BaseFragment throws
        // ClassCastException.
        zone.host.setTransitionToChatProgress(previousChat as ChatActivity, 0f)
        zone.host.setTransitionToChatActivity(previousChat as ChatActivity, null)

        zone.host.getFragmentView()?.alpha = 1f

        // Runs after the transition flags and fragment alpha are reset, but before the avatar
        // transforms are restored.
        callback.run()

        avatarContainer?.translationY = 0f

        (previousChat as ChatActivity).avatarContainer?.translationY = 0f
        (previousChat as ChatActivity).avatarContainer?.avatarImageView?.translationY = 0f

        // Undoes scale and fade on this chat's avatar image so it is drawn at full size and
        // opacity.
        avatarContainer?.avatarImageView?.scaleX = 1f
        avatarContainer?.avatarImageView?.scaleY = 1f
        avatarContainer?.avatarImageView?.alpha = 1f

        (previousChat as ChatActivity).avatarContainer?.avatarImageView?.scaleX = 1f
        (previousChat as ChatActivity).avatarContainer?.avatarImageView?.scaleY = 1f
        (previousChat as ChatActivity).avatarContainer?.avatarImageView?.alpha = 1f

        val topPanel = zone.host.topPanelLayout(previousChat as ChatActivity)
        topPanel?.alpha = 1f
    }
}
