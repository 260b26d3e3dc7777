/*
 * Helpers shared by the request awaiters. localOutcome maps a privacy decision to one of four
 * outcomes: send, answer locally, drop or fake. awaitRemoteResponse turns a callback-based send
 * into a cancellable suspension. The public extensions forward to RequestAwaiter.DEFAULT or
 * BareRequestAwaiter.DEFAULT.
 */
package org.sylelin.messenger.coroutines

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.sylelin.modules.privacy.PrivacyAction
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLMethod
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC

/**
 * A null decision means the request is sent unchanged. A fakeResponse is checked before the
 * action, so any decision that carries a prepared response is answered locally, whatever its
 * action.
 */
internal fun localOutcome(decider: RequestDecider, classGuid: Int, request: TLObject): LocalRequestOutcome {
    val decision = decider.decide(classGuid, request) ?: return LocalRequestOutcome.Send
    decision.fakeResponse?.let { return LocalRequestOutcome.Answered(it) }
    return when (decision.action) {
        PrivacyAction.PASS -> LocalRequestOutcome.Send
        PrivacyAction.DROP -> LocalRequestOutcome.Dropped
        PrivacyAction.FAKE -> LocalRequestOutcome.Faked
    }
}

/**
 * The completed flag makes whichever comes first final: a response, an error or cancellation.
 * Later callbacks return without touching the continuation, so it is resumed at most once.
 */
internal suspend fun awaitRemoteResponse(
    requestName: String,
    send: (ResponseCallback) -> Int,
    cancel: (Int) -> Unit
): TLObject = suspendCancellableCoroutine { continuation ->
    val completed = AtomicBoolean(false)
    val token = send(object : ResponseCallback {
        override fun onResponse(response: Any?, error: TLRPC.TL_error?) {
            if (!completed.compareAndSet(false, true)) return
            when {
                error != null -> continuation.resumeWithException(RequestErrorException(error))
                // A callback with neither an error nor a response is reported as a faked request,
                // not as success.
                response == null -> continuation.resumeWithException(GhostRequestFakedException(requestName))
                else -> continuation.resume((response as TLObject).tlCast())
            }
        }
    })
    // Cancellation sets completed before cancelling by token, so any callback that arrives
    // afterwards is ignored.
    continuation.invokeOnCancellation {
        completed.set(true)
        cancel(token)
    }
}

/**
 * The erased cast itself never fails. A type mismatch surfaces as ClassCastException where the
 * caller uses the result as T.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T : TLObject> TLObject.tlCast(): T = this as T

/**
 * The simple class name serves as the request label in exceptions raised for dropped or faked
 * requests.
 */
internal fun TLObject.requestName(): String = javaClass.simpleName

/** Отправляет запрос через [RequestAwaiter.DEFAULT] и ждёт ответа. */
suspend fun TLMethod.await(
    classGuid: Int,
    timeout: Int = Int.MAX_VALUE,
    retries: Int = 0,
    abortRunning: Boolean = false
): TLObject = RequestAwaiter.DEFAULT.await(this, classGuid, null, timeout, retries, abortRunning)

/** Как [await], но ответ доставляется через [executor]. */
suspend fun TLMethod.await(
    classGuid: Int,
    executor: Executor,
    timeout: Int = Int.MAX_VALUE,
    retries: Int = 0,
    abortRunning: Boolean = false
): TLObject = RequestAwaiter.DEFAULT.await(this, classGuid, executor, timeout, retries, abortRunning)

/** Как [await], но при ошибке сервера или перехваченном запросе возвращает null. */
suspend fun TLMethod.awaitOrNull(
    classGuid: Int,
    timeout: Int = Int.MAX_VALUE,
    retries: Int = 0,
    abortRunning: Boolean = false
): TLObject? = RequestAwaiter.DEFAULT.awaitOrNull(this, classGuid, null, timeout, retries, abortRunning)

/** Отправляет запрос через `BareRequestAwaiter.DEFAULT` и ждёт ответа типа [responseClass]. */
suspend fun <T : TLObject> TLObject.awaitResponse(
    classGuid: Int,
    responseClass: Class<T>,
    executor: Executor? = null,
    retries: Int = 0,
    timeout: Int = Int.MAX_VALUE,
    abortRunning: Boolean = false
) = BareRequestAwaiter.DEFAULT.await(this, responseClass, classGuid, executor, ConnectionsManager.ConnectionTypeGeneric, 0, abortRunning)

/** Как [awaitResponse], но через `BareRequestAwaiter.awaitOrNull`. */
suspend fun <T : TLObject> TLObject.awaitResponseOrNull(
    classGuid: Int,
    responseClass: Class<T>,
    executor: Executor? = null,
    retries: Int = 0,
    timeout: Int = Int.MAX_VALUE,
    abortRunning: Boolean = false
) = BareRequestAwaiter.DEFAULT.awaitOrNull(this, responseClass, classGuid, executor, ConnectionsManager.ConnectionTypeGeneric, 0, abortRunning)
