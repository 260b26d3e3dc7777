package org.sylelin.modules.passport

data class PassportAuthParams(
    val botId: Long,
    val scope: String?,
    val publicKey: String?,
    val payload: String?,
    val nonce: String?,
    val callbackUrl: String?,
)
