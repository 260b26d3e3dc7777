package org.sylelin.messenger.coroutines

import java.util.concurrent.Executor
import org.sylelin.tgnet.TLMethod

/**
 * Отправка запроса: [send] возвращает токен, по которому запрос можно отменить через [cancel].
 * Результат приходит в [ResponseCallback].
 */
interface RequestSender : RequestCanceller {
    /**
     * The returned token is the value later passed to cancel for this request.
     */
    fun send(
        classGuid: Int,
        method: TLMethod,
        executor: Executor?,
        callback: ResponseCallback,
        timeout: Int,
        retries: Int
    ): Int
}
