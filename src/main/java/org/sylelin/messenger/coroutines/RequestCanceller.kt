package org.sylelin.messenger.coroutines

/** Отмена отправленного запроса по токену, который вернул [RequestSender.send]. */
fun interface RequestCanceller {
    /**
     * notifyServer receives abortRunning from RequestAwaiter.
     */
    fun cancel(classGuid: Int, token: Int, notifyServer: Boolean)
}
