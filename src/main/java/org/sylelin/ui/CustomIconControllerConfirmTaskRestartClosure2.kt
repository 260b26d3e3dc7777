/*
 * Suspends the calling coroutine on a two-button dialog and resumes it once. OK hands the
 * continuation to the positive-button listener, while Cancel, back or a tap outside end in the
 * dismiss listener. The dismiss listener resumes with false only when the continuation is still
 * active.
 */
package org.sylelin.ui

import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment

/**
 * Asks whether the app may restart so the new launcher icon takes effect: true when the user agrees,
 * false when the dialog is cancelled or dismissed, or when [fragment] has no window to show it in.
 */
internal class CustomIconControllerConfirmTaskRestartClosure2(
    private val fragment: BaseFragment,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val activity = fragment.parentActivityProperty() ?: return false
        // The continuation is resumed once: after another listener has resumed it, isActive is
        // false and the dismiss listener does nothing.
        return suspendCancellableCoroutine { cont ->
            val dialog = AlertDialog.Builder(activity)
                .setTitle(LocaleController.getString(R.string.HeliAppIconRestartTitle))
                .setMessage(LocaleController.getString(R.string.HeliAppIconRestartText))
                .setPositiveButton(LocaleController.getString(R.string.OK), CustomIconControllerConfirmTaskRestartClosure2x1x1(cont))
                .setNegativeButton(LocaleController.getString(R.string.Cancel), null)
                .setOnDismissListener { if (cont.isActive) cont.resume(false) }
                .create()
            fragment.showDialog(dialog)
            // Cancelling the coroutine dismisses the dialog. Because the continuation is then
            // inactive, the dismiss listener does not try to resume it.
            cont.invokeOnCancellation { dialog.dismiss() }
        }
    }
}
