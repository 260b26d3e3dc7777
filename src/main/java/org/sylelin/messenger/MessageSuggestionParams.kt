package org.sylelin.messenger

import org.sylelin.tgnet.tl.TL_stars

/** A suggested post for a channel: the offered price and the time it should go out (0 = any). */
class MessageSuggestionParams(
    @JvmField val amount: TL_stars.StarsAmount?,
    @JvmField val time: Int,
) {
    fun isEmpty(): Boolean = (amount == null || amount.amount == 0L && amount.nanos == 0) && time == 0
}
