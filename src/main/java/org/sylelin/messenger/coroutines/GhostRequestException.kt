package org.sylelin.messenger.coroutines

/** Запрос решён локально, без сети: [GhostRequestDroppedException] – отброшен гейтом, [GhostRequestFakedException] – локальный ответ без объекта ответа. */
abstract class GhostRequestException(message: String) : RuntimeException(message)
