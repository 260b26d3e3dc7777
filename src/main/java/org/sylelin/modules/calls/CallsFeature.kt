/*
 * Declares the full contract the optional calls module implements; the Calls facade looks it up by
 * name. It covers one-to-one call control and notifications, group call UI and picture-in-picture
 * state, screen capture, and the incoming call screen. It also covers participant loading, call
 * message views and listeners, the call log, and ways to start, join or link a call. Calls wraps
 * only a few of these and substitutes defaults when the module or a nullable result is missing;
 * other callers must first get a non-null facade. Several members come in pairs a caller is
 * expected to balance, such as subscribe and unsubscribe, or pause and resume.
 */
package org.sylelin.modules.calls

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import java.util.ArrayList
import java.util.Collection
import java.util.HashSet

import org.sylelin.messenger.AccountInstance
import org.sylelin.messenger.ChatObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_phone
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.LaunchActivity

interface CallsFeature {
    /**
     * Returns a non-null service, which Calls.service passes on unchanged.
     */
    fun service(): CallsService
    fun setAccount(account: Int)
    /**
     * A setter and getter pair for a nullable pending call.
     */
    fun setPendingIntentCall(call: TL_phone.PhoneCall?)
    fun pendingIntentCall(): TL_phone.PhoneCall?
    fun buildVoIPServiceIntent(context: Context): Intent
    fun showCallScreen(activity: Activity, account: Int)
    fun finishCallScreen()
    fun showPreNotification(context: Context, intent: Intent, call: TL_phone.PhoneCall?)
    fun dismissPreNotification(context: Context, immediate: Boolean)
    fun requestGroupCallNotification(context: Context, currentAccount: Int, chatId: Long, chatTitle: String, callTime: Long, scheduleDate: Int, muted: Boolean)
    /**
     * Group call notifications can be hidden either by notification id or by call id.
     */
    fun hideGroupCallNotification(context: Context, currentAccount: Int, notificationId: Int)
    fun hideGroupCallNotificationByCallId(context: Context, currentAccount: Int, callId: Long)

    fun onCallScreenStateChanged(state: Int)
    fun showCallDebugSettings(context: Context)
    fun enableGroupCallCamera()
    fun hasRtmpStream(): Boolean
    fun isAnyCallActive(): Boolean
    fun maxGroupCallAmplitude(): Float
    fun hasGroupCallUiInstance(): Boolean
    fun isGroupCallPipShowing(): Boolean
    /**
     * Pause and resume hooks for the group call UI, matching the incoming call UI pair below.
     */
    fun onGroupCallUiPause()
    fun onGroupCallUiResume()
    fun isGroupCallUiVisible(): Boolean
    fun groupCallUiContainer(): FrameLayout
    fun onGroupCallPipBackPressed(): Boolean
    fun updateGroupCallPipVisibility(parentView: Context?)
    fun dismissGroupCallUi()
    fun isGroupCallLandscapeMode(): Boolean
    fun clearGroupCallPipForce()

    fun checkScreenCapturerSize()
    fun setMediaProjectionResultData(data: Intent?)
    fun onScreenCastStart()
    fun isIncomingCallUiVisible(): Boolean
    /**
     * Receives the raw permission arrays, both of which are nullable.
     */
    fun onIncomingCallPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?)
    fun onIncomingCallUiPause()
    fun onIncomingCallUiResume()

    fun sortParticipants(call: ChatObject.Call?)
    fun checkOnlineCallParticipants(call: ChatObject.Call?)
    fun loadCallMembers(call: ChatObject.Call?, isAdmin: Boolean)
    fun loadMembers(call: ChatObject.Call?, fromCache: Boolean)
    /**
     * Participant ids arrive as nullable lists of nullable Ints.
     */
    fun loadUnknownCallParticipants(call: ChatObject.Call?, participantsToLoad: ArrayList<Int?>?, autoJoin: Boolean)
    fun onCallParticipantsLoaded(call: ChatObject.Call?, ids: ArrayList<Int?>?, forceResend: Boolean, json: String?, tt: String?, count: Int, rev: Int)
    fun processUnknownVideoParticipants(chatCall: ChatObject.Call?, ids: IntArray?, whenDone: ChatObject.Call.OnParticipantsLoad?)

    /**
     * Nullable here; Calls.rotatedFrameSize turns null into a two-element array of zeros.
     */
    fun rotatedFrameSize(view: View?): IntArray?
    fun setCallParticipantCellColors(cell: View?, dividerColor: Int, nameTextColor: Int)
    fun isCallParticipantCell(view: View?): Boolean
    fun isCallMessageCell(view: View?): Boolean
    /**
     * Subscriptions are per account, so unsubscribing takes the same account along with the
     * listener.
     */
    fun subscribeToCallMessages(account: Int, listener: CallsCallMessageListener?)
    fun unsubscribeFromCallMessages(account: Int, listener: CallsCallMessageListener?)
    fun processCallMessageUpdate(update: TLRPC.Update?)
    fun callMessageReactionCenterX(view: View?): Float
    fun createCallMessageView(context: Context?, message: CallsCallMessage?): View?
    fun createCallLog(args: Bundle?): BaseFragment?
    fun presentCallLog(fragment: BaseFragment?)
    /**
     * Two overloads: one without and one with an argument Bundle.
     */
    fun presentCallLogIn(fragment: BaseFragment?)
    fun presentCallLogIn(fragment: BaseFragment?, args: Bundle?)
    fun openCreateCall(activity: Activity?)
    fun notifyCallDebugDone(callId: Long, success: Boolean)
    fun canRateCall(action: TLRPC.TL_messageActionPhoneCall?): Boolean
    fun showRateAlert(context: Context?, action: TLRPC.TL_messageActionPhoneCall?)
    fun showGroupCallAlert(fragment: BaseFragment?, chat: TLRPC.Chat?, peer: TLRPC.InputPeer?, isVideo: Boolean, account: AccountInstance?)
    /**
     * There are three startCall overloads: two for a chat or peer, one of which adds a nullable
     * videosEnabled flag, and one for a user with optional full user info.
     */
    fun startCall(chat: TLRPC.Chat?, peer: TLRPC.InputPeer?, name: String?, isVideo: Boolean, activity: Activity?, fragment: BaseFragment?, account: AccountInstance?)
    fun startCall(chat: TLRPC.Chat?, peer: TLRPC.InputPeer?, name: String?, isVideo: Boolean, videosEnabled: Boolean?, activity: Activity?, fragment: BaseFragment?, account: AccountInstance?)
    fun startCall(user: TLRPC.User?, isVideo: Boolean, isEmpty: Boolean, activity: Activity?, userFull: TLRPC.UserFull?, account: AccountInstance?)
    fun showCreateGroupCallSheet(context: Context?, members: Collection<TLRPC.User?>?): Dialog?
    fun showGroupCallSheet(context: Context?, account: Int, dialogId: Long, callItems: String?)
    /**
     * The first overload takes an extra HashSet of Ints that the second leaves out.
     */
    fun joinConference(activity: Activity?, account: Int, chat: TLRPC.InputGroupCall?, hasRtmpStream: Boolean, call: TLRPC.GroupCall?, uids: HashSet<Int>?)
    fun joinConference(activity: Activity?, account: Int, chat: TLRPC.InputGroupCall?, hasRtmpStream: Boolean, call: TLRPC.GroupCall?)
    fun createCallLink(context: Context?, account: Int, callback: Runnable?)
    fun openCallLink(fragment: BaseFragment?, callSlug: String?, name: String?, key: String?)
    fun isCallParticipantVideoActive(participant: TLRPC.GroupCallParticipant?, small: Boolean, call: ChatObject.Call?): Boolean
    fun permissionDenied(activity: Activity?, whenAskPermissions: Runnable?, code: Int)
    /**
     * A read-only property rather than a function.
     */
    val dataSavingDefault: Int
    fun createGroupCallUi(activity: LaunchActivity, account: AccountInstance, chat: TLRPC.Chat, groupCallPeer: TLRPC.InputPeer?, hasRtmpStream: Boolean, reqInviteHash: String?)
    /**
     * Nullable; Calls.callAvatarWaves substitutes NoOpCallAvatarWaves when this returns null.
     */
    fun createCallAvatarWaves(userAvatarCornerMask: Int, waveColor: Int): CallAvatarWaves?
    fun createCaptureDevice(screencast: Boolean)
    fun isSpeakerMuted(): Boolean
    fun setSpeakerMute(speakerMute: Boolean)
    fun createGroupCallPipButton(context: Context?, size: Int, animated: Boolean): View?
}
