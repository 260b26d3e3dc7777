/*
 * The typed counterpart of the bare sender: sendRequestTyped receives the executor itself instead
 * of a wrapping delegate, and cancel also goes to cancelRequest.
 */
package org.sylelin.messenger.coroutines

import java.util.concurrent.Executor

import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLMethod

/** Дефолтный [RequestSender] поверх настоящего [ConnectionsManager]. */
internal object ConnectionsManagerRequestSender : RequestSender {
    /**
     * The lambda only forwards response and error; which thread runs it is left to
     * sendRequestTyped and the given executor.
     */
    override fun send(
        account: Int,
        method: TLMethod,
        executor: Executor?,
        callback: ResponseCallback,
        connectionType: Int,
        flags: Int
    ): Int = ConnectionsManager.getInstance(account).sendRequestTyped(
        method, executor, { response, error -> callback.onResponse(response, error) }, connectionType, flags
    )

    override fun cancel(account: Int, requestId: Int, notify: Boolean) {
        ConnectionsManager.getInstance(account).cancelRequest(requestId, notify)
    }
}
