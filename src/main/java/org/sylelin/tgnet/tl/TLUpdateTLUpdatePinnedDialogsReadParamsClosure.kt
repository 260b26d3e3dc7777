/*
 * Turns the DialogPeer companion into a Vector.TLDeserializer whose deserialize just calls the
 * companion's TLdeserialize.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLUpdateTLUpdatePinnedDialogsReadParamsClosure(private val companion: TLRPC.DialogPeer.Companion) :
    Vector.TLDeserializer {
    /**
     * The constructor value and exception flag pass straight to the companion.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructor: Int,
        exception: Boolean,
    ): TLRPC.DialogPeer = companion.TLdeserialize(data, constructor, exception)
}
