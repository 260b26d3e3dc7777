/*
 * Declares the running call service that CallsFeature.service returns. It covers state listeners,
 * microphone control, updates for one-to-one and group calls, and getters for the current call.
 * The getters for user, chat, peer and group call are nullable, so callers must handle each being
 * missing.
 */
package org.sylelin.modules.calls

import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_phone
import org.sylelin.tgnet.tl.TL_update

interface CallsService {
    fun getAccount(): Int

    fun registerStateListener(stateListener: CallsStateListener?)
    fun unregisterStateListener(stateListener: CallsStateListener?)

    fun playAllowTalkSound()
    /**
     * Takes three separate flags: the mute state, byAdmin and hold.
     */
    fun setMicMute(mute: Boolean, byAdmin: Boolean, hold: Boolean)

    fun isConference(): Boolean
    fun onCallUpdated(call: TL_phone.PhoneCall?)
    fun onGroupCallUpdated(call: TLRPC.GroupCall?)
    fun onSignalingData(update: TL_update.TL_updatePhoneCallSignalingData?)
    fun onGroupCallParticipantsUpdate(update: TL_update.TL_updateGroupCallParticipants?)
    fun applyConferenceUpdate(update: TL_update.TL_updateGroupCallChainBlocks?): Boolean
    fun migrateToChat(chat: TLRPC.Chat?)

    fun getGroupCallPeer(): TLRPC.InputPeer?
    fun getUser(): TLRPC.User?
    fun getChat(): TLRPC.Chat?
    fun getGroupCall(): ChatObject.Call?
    fun getGroupCallID(): Long
    fun hasVideoCapturer(): Boolean
    fun isMicMute(): Boolean
    fun isSwitchingStream(): Boolean
    fun getCallState(): Int
    fun getSelfId(): Long
    fun isHangingUp(): Boolean
    fun processMessageUpdate(groupedMessages: MessageObject?)
    fun getVideoState(screencast: Boolean): Int
}
