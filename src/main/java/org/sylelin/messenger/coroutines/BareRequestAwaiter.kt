/*
 * Turns a raw TLObject request into a suspending call that returns the response cast to the
 * expected class. The decider is asked first, through localOutcome. Only a Send outcome reaches
 * the sender: its send and cancel are handed to awaitRemoteResponse. Answered returns the local
 * object, while Dropped and Faked throw GhostRequestException subclasses. awaitOrNull turns those
 * exceptions and RequestErrorException into null.
 */
package org.sylelin.messenger.coroutines

import java.util.concurrent.Executor

import org.sylelin.modules.privacy.Privacy
import org.sylelin.tgnet.TLObject

/** Корутинный вход bare-запроса: [TLObject] вместо типизированного метода. */
class BareRequestAwaiter internal constructor(
    private val sender: BareRequestSender,
    private val decider: RequestDecider
) {

    /** Отправить [request] и дождаться ответа; [c] – класс ожидаемого TL-объекта. */
    suspend fun <T : TLObject> await(
        request: TLObject,
        c: Class<T>,
        account: Int,
        executor: Executor?,
        connectionType: Int,
        flags: Int,
        notify: Boolean
    ): T? {
        val name = request.requestName()
        // The local decision is made before any network work, so the sender is never called for an
        // Answered, Dropped or Faked request.
        when (val outcome = localOutcome(decider, account, request)) {
            LocalRequestOutcome.Send -> {
                val response = awaitRemoteResponse(
                    requestName = name,
                    send = { callback -> sender.send(account, request, executor, callback, connectionType, flags) },
                    cancel = { id -> sender.cancel(account, id, notify) }
                )
                // Class.cast lets a null response through as null but throws ClassCastException
                // for a response of another type, and awaitOrNull does not catch that exception.
                return c.cast(response)
            }
            is LocalRequestOutcome.Answered -> {
                return c.cast(outcome.response)
            }
            LocalRequestOutcome.Dropped -> throw GhostRequestDroppedException(name)
            LocalRequestOutcome.Faked -> throw GhostRequestFakedException(name)
        }
    }

    /** То же, что [await], но ошибка запроса или решение локального гейта дают `null` вместо исключения. */
    suspend fun <T : TLObject> awaitOrNull(
        request: TLObject,
        c: Class<T>,
        account: Int,
        executor: Executor?,
        connectionType: Int,
        flags: Int,
        notify: Boolean
    ): T? = try {
        await(request, c, account, executor, connectionType, flags, notify)
    } catch (e: RequestErrorException) {
        null
    } catch (e: GhostRequestException) {
        null
    }

    companion object {
        /**
         * The decider lambda calls Privacy.hooks() again for each request rather than keeping one
         * hooks instance inside DEFAULT.
         */
        val DEFAULT: BareRequestAwaiter by lazy {
            BareRequestAwaiter(
                sender = ConnectionsManagerBareRequestSender,
                decider = RequestDecider { account, request -> Privacy.hooks().decideRequest(account, request) }
            )
        }
    }
}
