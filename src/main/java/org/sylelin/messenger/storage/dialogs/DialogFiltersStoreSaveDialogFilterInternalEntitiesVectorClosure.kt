/*
 * Vector.TLDeserializer that builds each MessageEntity element by delegating the stream,
 * constructor and exception flag to the companion's TLdeserialize and returning its result.
 */
package org.sylelin.messenger.storage.dialogs

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class DialogFiltersStoreSaveDialogFilterInternalEntitiesVectorClosure(private val companion: TLRPC.MessageEntity.Companion) : Vector.TLDeserializer {
    override fun deserialize(stream: InputSerializedData, constructor: Int, exception: Boolean): TLRPC.MessageEntity? {
        return companion.TLdeserialize(stream, constructor, exception)
    }
}
