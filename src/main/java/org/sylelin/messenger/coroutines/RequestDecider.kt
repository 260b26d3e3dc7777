package org.sylelin.messenger.coroutines

import org.sylelin.modules.privacy.PrivacyDecision
import org.sylelin.tgnet.TLObject

/** Источник privacy-решений для запроса; null — запрос отправляется как есть. */
fun interface RequestDecider {
    /**
     * Returning null sends the request unchanged.
     */
    fun decide(classGuid: Int, request: TLObject): PrivacyDecision?
}
