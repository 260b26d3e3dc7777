package org.sylelin.messenger.coroutines

import org.sylelin.tgnet.TLObject

/**
 * The sealed interface lets when in BareRequestAwaiter cover all four cases without an else
 * branch.
 */
sealed interface LocalRequestOutcome {
    /** Локально не решён – уходит в сеть. */
    object Send : LocalRequestOutcome
    /** Решён локально – вернём это. */
    class Answered(val response: TLObject) : LocalRequestOutcome
    /** Запрос отброшен локальным гейтом. */
    object Dropped : LocalRequestOutcome
    /** Запрос отвечен локально, но без объекта ответа. */
    object Faked : LocalRequestOutcome
}
