/*
 * Static entry point for reaching the optional calls module without depending on it directly. Most
 * methods look the module up again through ModuleManager under the key "calls". They then forward
 * the call or, if the module is absent, return false, null, a zero-filled array or the no-op waves
 * renderer. As a result, canPlaceCalls reports only whether the module is present.
 */
package org.sylelin.modules.calls

import android.app.Activity
import android.view.View

import org.sylelin.modules.ModuleManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.LaunchActivity

/**
 * Facade for the optional calls module.
 */
object Calls {
    @JvmStatic
    fun facade(): CallsFeature? {
        return ModuleManager.facade<CallsFeature>("calls", CallsFeature::class.java)
    }

    @JvmStatic
    fun service(): CallsService? {
        // Null when the module is missing; otherwise the module's non-null service.
        val facade = facade()
        return facade?.service()
    }

    @JvmStatic
    fun isAnyCallActive(): Boolean {
        val facade = facade()
        return facade != null && facade.isAnyCallActive()
    }

    @JvmStatic
    fun hasRtmpStream(): Boolean {
        val facade = facade()
        return facade != null && facade.hasRtmpStream()
    }

    @JvmStatic
    fun callAvatarWaves(userAvatarCornerMask: Int, waveColor: Int): CallAvatarWaves {
        val feature = facade()
        // Falls back to NoOpCallAvatarWaves when the module is absent or returns null, so this
        // never returns null.
        return feature?.createCallAvatarWaves(userAvatarCornerMask, waveColor) ?: NoOpCallAvatarWaves
    }

    @JvmStatic
    fun rotatedFrameSize(renderer: View): IntArray {
        val feature = facade()
        // Falls back to a two-element array of zeros when the module is absent or returns null.
        return feature?.rotatedFrameSize(renderer) ?: IntArray(2)
    }

    @JvmStatic
    fun isGroupCallPipShowing(): Boolean {
        val feature = facade()
        return feature != null && feature.isGroupCallPipShowing()
    }

    @JvmStatic
    fun isGroupCallUiVisible(): Boolean {
        val feature = facade()
        return feature != null && feature.isGroupCallUiVisible()
    }

    @JvmStatic
    fun hasGroupCallUiInstance(): Boolean {
        val feature = facade()
        return feature != null && feature.hasGroupCallUiInstance()
    }

    @JvmStatic
    fun isIncomingCallUiVisible(): Boolean {
        val feature = facade()
        return feature != null && feature.isIncomingCallUiVisible()
    }

    @JvmStatic
    fun isGroupCallLandscapeMode(): Boolean {
        val feature = facade()
        return feature != null && feature.isGroupCallLandscapeMode()
    }

    @JvmStatic
    fun isCallParticipantCell(view: View): Boolean {
        val feature = facade()
        return feature != null && feature.isCallParticipantCell(view)
    }

    @JvmStatic
    fun canPlaceCalls(): Boolean {
        return facade() != null
    }

    @JvmStatic
    fun canCallUser(userFull: TLRPC.UserFull?): Boolean {
        // Requires loaded user info, its phone_calls_available flag and the module; null user info
        // means no calling.
        return userFull != null && userFull.phone_calls_available && canPlaceCalls()
    }

    fun presentCallLog(activity: LaunchActivity): Boolean {
        val fragment = topFragment(activity) ?: return false
        val feature = facade()
        if (feature == null) {
            return false
        }
        feature.presentCallLogIn(fragment)
        return true
    }

    fun openCreateCall(activity: Activity): Boolean {
        val feature = facade()
        if (feature == null) {
            return false
        }
        feature.openCreateCall(activity)
        return true
    }

    /**
     * Takes the last entry of componentMainFragments, or null when the list is empty.
     */
    fun topFragment(activity: LaunchActivity): BaseFragment? {
        return activity.componentMainFragments.lastOrNull()
    }
}
