/*
 * Turns a TLMethod into a suspending call. A RequestDecider is consulted first, and then the
 * request is either sent through the RequestSender and awaited, or resolved locally without
 * reaching the sender. awaitOrNull wraps await and turns server errors and ghost outcomes into
 * null.
 */
package org.sylelin.messenger.coroutines

import java.util.concurrent.Executor
import org.sylelin.modules.privacy.Privacy
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLMethod
import org.sylelin.tgnet.TLObject

/**
 * Основа suspend-расширений `await` и `awaitOrNull` для [TLMethod].
 *
 * Перед отправкой запрос проходит через [RequestDecider]: запрос может уйти на сервер, получить
 * готовый ответ, быть отброшен или подделан. [DEFAULT] берёт решения из [Privacy.hooks].
 */
class RequestAwaiter(
    private val sender: RequestSender,
    private val decider: RequestDecider
) {
    suspend fun await(
        method: TLMethod,
        classGuid: Int,
        executor: Executor?,
        timeout: Int,
        retries: Int,
        abortRunning: Boolean
    ): TLObject = when (val outcome = localOutcome(decider, classGuid, method)) {
        // Cancelling the awaiting coroutine cancels the sent request by its token, passing
        // abortRunning as notifyServer.
        LocalRequestOutcome.Send -> awaitRemoteResponse(
            requestName = method.requestName(),
            send = { callback -> sender.send(classGuid, method, executor, callback, ConnectionsManager.ConnectionTypeGeneric, 0) },
            cancel = { token -> sender.cancel(classGuid, token, abortRunning) }
        )
        is LocalRequestOutcome.Answered -> outcome.response.tlCast()
        // A dropped or faked request never reaches the sender. The call ends with an exception
        // that names the request.
        LocalRequestOutcome.Dropped -> throw GhostRequestDroppedException(method.requestName())
        LocalRequestOutcome.Faked -> throw GhostRequestFakedException(method.requestName())
    }

    suspend fun awaitOrNull(
        method: TLMethod,
        classGuid: Int,
        executor: Executor?,
        timeout: Int,
        retries: Int,
        abortRunning: Boolean
    ): TLObject? = try {
        // Only RequestErrorException and GhostRequestException become null; every other exception
        // propagates.
        await(method, classGuid, executor, timeout, retries, abortRunning)
    } catch (_: RequestErrorException) {
        null
    } catch (_: GhostRequestException) {
        null
    }

    companion object {
        /**
         * The decider calls Privacy.hooks() on every request instead of capturing it once.
         */
        val DEFAULT: RequestAwaiter by lazy {
            RequestAwaiter(
                sender = ConnectionsManagerRequestSender,
                decider = RequestDecider { classGuid, request ->
                    Privacy.hooks().decideRequest(classGuid, request)
                }
            )
        }
    }
}
