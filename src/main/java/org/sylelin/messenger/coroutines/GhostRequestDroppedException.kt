package org.sylelin.messenger.coroutines

/** Локальный гейт отбросил запрос, не отправив его в сеть. */
class GhostRequestDroppedException(private val requestName: String) :
    GhostRequestException("request dropped by local gate: $requestName")
