/*
 * Vector.TLDeserializer that passes each element's stream, constructor and exception flag straight
 * to MessageEntity's companion TLdeserialize, returning its possibly null result.
 */
package org.sylelin.messenger.storage.dialogs

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class DialogFiltersStoreLoadDialogFiltersClosure1x1(private val companion: TLRPC.MessageEntity.Companion) : Vector.TLDeserializer {
    override fun deserialize(stream: InputSerializedData, constructor: Int, exception: Boolean): TLRPC.MessageEntity? {
        return companion.TLdeserialize(stream, constructor, exception)
    }
}
