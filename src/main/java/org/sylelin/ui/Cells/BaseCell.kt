/*
 * Serves as the base for views that paint everything in onDraw: it never places children, and it
 * times long presses. A subclass calls startCheckLongPress when a press starts and
 * cancelCheckLongPress when the press ends or leaves. If the long-press timeout passes first, the
 * posted runnable calls onLongPress. When that returns true and in-app vibration is on for the
 * selected account, the view also gives haptic feedback.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.view.ViewConfiguration
import android.view.ViewGroup

/**
 * Base of the list cells that draw their content themselves: no child layout of its own, and a
 * long-press check that the cell starts on a touch and cancels when the touch ends or moves away.
 */
abstract class BaseCell(context: Context) : ViewGroup(context) {
    private var checkingForLongPress = false
    private var pressCount = 0
    private val pendingCheckForLongPress = Runnable {
        // The runnable does nothing once the check was cancelled or the view has no parent.
        if (checkingForLongPress && parent != null && pressCount == currentPressCount) {
            checkingForLongPress = false
            if (onLongPress() && org.sylelin.general.GeneralConfig.inAppVibration(org.sylelin.messenger.UserConfig.selectedAccount)) {
                performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS)
            }
        }
    }
    private var currentPressCount = 0

    init {
        // A ViewGroup skips onDraw unless this is cleared, and subclasses draw all their content
        // there.
        setWillNotDraw(false)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}

    /** Starts the long-press timer; [onLongPress] runs once it elapses without a cancel. */
    protected fun startCheckLongPress() {
        // A second start while a check is pending is ignored, so at most one runnable is queued.
        if (checkingForLongPress) return
        checkingForLongPress = true
        currentPressCount = ++pressCount
        postDelayed(pendingCheckForLongPress, ViewConfiguration.getLongPressTimeout().toLong())
    }

    protected fun cancelCheckLongPress() {
        checkingForLongPress = false
        removeCallbacks(pendingCheckForLongPress)
    }

    /** Called when a press lasted the long-press timeout; true when it was handled. */
    protected open fun onLongPress(): Boolean = true

    override fun hasOverlappingRendering(): Boolean = false
}
