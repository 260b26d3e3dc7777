package org.sylelin.messenger.coroutines

import org.sylelin.tgnet.TLRPC

/** Результат запроса: ответ сервера или ошибка. */
fun interface ResponseCallback {
    /**
     * A non-null error means failure. A null response without an error is read as a faked request.
     */
    fun onResponse(response: Any?, error: TLRPC.TL_error?)
}
