package org.sylelin.ui

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import org.sylelin.ui.ActionBar.AlertDialog

/**
 * Dialog button listener that resumes the waiting coroutine with `true`
 * if it is still active.
 */
internal class CustomIconControllerConfirmTaskRestartClosure2x1x1(
    private val cont: CancellableContinuation<Boolean>,
) : AlertDialog.OnButtonClickListener {
    override fun onClick(dialog: AlertDialog, which: Int) {
        // The isActive check avoids resuming a continuation that was already cancelled or resumed.
        if (cont.isActive) cont.resume(true)
    }
}
