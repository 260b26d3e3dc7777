package org.sylelin.messenger.coroutines

/** Гейт ответил на запрос локально, но без объекта ответа. */
class GhostRequestFakedException(private val requestName: String) :
    GhostRequestException("request answered locally without a response: $requestName")
