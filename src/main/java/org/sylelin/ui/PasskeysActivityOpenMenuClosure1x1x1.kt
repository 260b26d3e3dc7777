/*
 * Deletes a passkey by awaiting a deletePasskey request on the activity's current account; if the
 * server answers false or reports an error, it shows an error bulletin and calls restorePasskey.
 * It is a suspend function value taking a CoroutineScope, so it can be passed directly as a
 * coroutine body.
 */
package org.sylelin.ui

import kotlinx.coroutines.CoroutineScope
import org.sylelin.messenger.coroutines.GhostRequestException
import org.sylelin.messenger.coroutines.RequestErrorException
import org.sylelin.messenger.coroutines.await
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_account
import org.sylelin.ui.Components.BulletinFactory

internal class PasskeysActivityOpenMenuClosure1x1x1(
    private val req: TL_account.deletePasskey,
    private val activity: PasskeysActivity,
    private val restorePasskey: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val response = req.await(activity.currentAccount)
            // A false reply counts as a failed deletion, so it is shown like a server error.
            if (response is TLRPC.TL_boolFalse) {
                val errorUnknown = "FALSE"
                BulletinFactory.of(activity).showForError(errorUnknown)
                restorePasskey()
            }
        } catch (error: RequestErrorException) {
            // The server's error text is shown as is.
            BulletinFactory.of(activity).showForError(error.error)
            restorePasskey()
        } catch (_: GhostRequestException) {
            // ghost requests are ignored
        }
    }
}
