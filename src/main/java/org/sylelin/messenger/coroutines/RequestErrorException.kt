package org.sylelin.messenger.coroutines

import org.sylelin.tgnet.TLRPC

/**
 * Сервер вернул MTProto-ошибку на suspend-запрос. Бросается из `await`;
 * `awaitOrNull` вместо неё возвращает null.
 *
 * @property error исходная ошибка с сервера (код и текст).
 */
class RequestErrorException(val error: TLRPC.TL_error) :
    RuntimeException("MTProto error ${error.code}: ${error.text}") {

    /**
     * Shortcut to the server error text.
     */
    val text: String get() = error.text
}
