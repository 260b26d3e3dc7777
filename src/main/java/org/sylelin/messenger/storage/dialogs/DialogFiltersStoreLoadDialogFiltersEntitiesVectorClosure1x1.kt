/*
 * Vector.TLDeserializer that reads MessageEntity elements by forwarding the stream, constructor
 * and exception flag unchanged to the companion's TLdeserialize and returning what it yields.
 */
package org.sylelin.messenger.storage.dialogs

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class DialogFiltersStoreLoadDialogFiltersEntitiesVectorClosure1x1(private val companion: TLRPC.MessageEntity.Companion) : Vector.TLDeserializer {
    override fun deserialize(stream: InputSerializedData, constructor: Int, exception: Boolean): TLRPC.MessageEntity? {
        return companion.TLdeserialize(stream, constructor, exception)
    }
}
