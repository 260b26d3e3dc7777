package org.sylelin.messenger.coroutines

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/**
 * Scope корутин фрагмента.
 *
 * [SupervisorJob], чтобы отказ одной дочерней корутины не убил остальные; [dispatcher] задаёт,
 * на какой очереди выполняются корутины. [cancel] отменяет все корутины scope.
 */
class FragmentScope(dispatcher: CoroutineDispatcher) : CoroutineScope {
    private val supervisor = SupervisorJob()
    /**
     * Children of a SupervisorJob fail independently; after cancel the scope stays cancelled and
     * new launches are cancelled at once.
     */
    override val coroutineContext = supervisor + dispatcher

    fun cancel() {
        supervisor.cancel()
    }
}
