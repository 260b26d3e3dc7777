package org.sylelin.messenger.coroutines

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Держатель [FragmentScope]: [cancelAndRenew] отменяет текущий scope и заменяет его новым
 * на том же [dispatcher]. Доступ к полю – под [scopeLock].
 */
class FragmentScopeHolder(private val dispatcher: CoroutineDispatcher) {
    private val scopeLock = Any()
    private var current = FragmentScope(dispatcher)

    /**
     * Callers get whichever scope is current at the moment; a reference kept across cancelAndRenew
     * points to the cancelled one.
     */
    val scope: FragmentScope get() = synchronized(scopeLock) { current }

    fun cancelAndRenew() {
        // The swap happens under the lock, but cancel runs outside it so child cancellation
        // handlers never run while the lock is held.
        val old = synchronized(scopeLock) {
            val prev = current
            current = FragmentScope(dispatcher)
            prev
        }
        old.cancel()
    }
}
