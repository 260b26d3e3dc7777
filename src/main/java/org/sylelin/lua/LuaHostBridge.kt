package org.sylelin.lua

/**
 * Принимает пакеты команд от нативного ядра: пакет смены интереса сразу
 * уведомляет слушателя, прочие копятся в очереди до [takePending].
 */
object LuaHostBridge {
    /**
     * This lock guards every read and write of pending, since onCommand may arrive from native
     * threads.
     */
    private val lock = Any()
    private val pending = ArrayDeque<ByteArray>()

    // пакет-сигнал об изменении интереса
    private val INTEREST_CHANGED_PACKET = "heli/interest-changed/1".toByteArray(Charsets.US_ASCII)

    /** Точка входа для входящего пакета; null и пустые пакеты пропускаются. */
    @JvmStatic
    fun onCommand(bytes: ByteArray?) {
        // Null and empty packets are dropped before the lock is taken.
        if (bytes == null || bytes.isEmpty()) return
        // This is a byte-exact comparison, so a packet with any extra trailing byte is queued as
        // an ordinary command.
        if (bytes.contentEquals(INTEREST_CHANGED_PACKET)) {
            try {
                interestListener()
            } catch (_: Throwable) {
                // ошибка слушателя наружу не выходит
            }
            // The interest signal is never queued and never triggers onCommandsPending.
            return
        }
        // The lock is released before notifying the runtime, so the callback can call takePending
        // without blocking.
        synchronized(lock) { pending.addLast(bytes) }
        PluginRuntime.onCommandsPending()
    }

    /** Забирает и очищает накопленные пакеты. */
    internal fun takePending(): List<ByteArray> = synchronized(lock) {
        // This takes a snapshot and clears the queue in one locked step, so each packet is handed
        // out exactly once.
        if (pending.isEmpty()) emptyList() else pending.toList().also { pending.clear() }
    }

    /**
     * The field is volatile so that a replaced listener is seen by whichever thread delivers the
     * next packet.
     */
    @Volatile
    private var interestListener: () -> Unit = { PluginBatchWriter.onInterestChanged() }
}
