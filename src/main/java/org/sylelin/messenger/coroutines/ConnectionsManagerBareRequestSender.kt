/*
 * Sends an untyped request through the account's ConnectionsManager by wrapping the callback in a
 * RequestDelegate and returning the Int from sendRequest; cancel forwards to cancelRequest for the
 * same account.
 */
package org.sylelin.messenger.coroutines

import java.util.concurrent.Executor

import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.RequestDelegate
import org.sylelin.tgnet.TLObject

/** Дефолтный [BareRequestSender] поверх [ConnectionsManager]. */
internal object ConnectionsManagerBareRequestSender : BareRequestSender {
    override fun send(
        account: Int,
        request: TLObject,
        executor: Executor?,
        callback: ResponseCallback,
        connectionType: Int,
        flags: Int
    ): Int {
        // With an executor, the callback is posted to it and runs there; with null, it runs
        // directly on whatever thread invokes the delegate.
        val delegate = RequestDelegate { response, error ->
            if (executor != null) {
                executor.execute { callback.onResponse(response, error) }
            } else {
                callback.onResponse(response, error)
            }
        }
        // connectionType and flags are passed in the reverse of this method's parameter order, so
        // the two must not be swapped here.
        return ConnectionsManager.getInstance(account).sendRequest(
            request, delegate, null, null, flags, connectionType, 1, true
        )
    }

    override fun cancel(account: Int, requestId: Int, notify: Boolean) {
        ConnectionsManager.getInstance(account).cancelRequest(requestId, notify)
    }
}
