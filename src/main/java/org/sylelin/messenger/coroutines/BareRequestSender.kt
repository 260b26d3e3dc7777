/*
 * Sends an untyped TLObject request and reports the result to a callback, with cancel inherited
 * from RequestCanceller.
 */
package org.sylelin.messenger.coroutines

import java.util.concurrent.Executor

import org.sylelin.tgnet.TLObject

/** Отправка bare-запросов ([TLObject] без типизированного метода). */
interface BareRequestSender : RequestCanceller {
    fun send(
        account: Int,
        request: TLObject,
        executor: Executor?,
        callback: ResponseCallback,
        connectionType: Int,
        flags: Int
    ): Int
}
