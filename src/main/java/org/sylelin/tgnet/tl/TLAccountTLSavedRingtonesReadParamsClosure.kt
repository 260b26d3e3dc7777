/*
 * Builds each Document element of a vector by delegating to a supplied companion, with no state
 * beyond that reference.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

// Adapts `Document.Companion.TLdeserialize` to `Vector.TLDeserializer` for vector element parsing.
internal class TLAccountTLSavedRingtonesReadParamsClosure(
    private val companion: TLRPC.Document.Companion,
) : Vector.TLDeserializer {
    /**
     * Arguments pass through unchanged; the companion's TLdeserialize decides the result, and the
     * return type fixes it as Document.
     */
    override fun deserialize(data: InputSerializedData, constructorId: Int, unknown: Boolean): TLRPC.Document =
        companion.TLdeserialize(data, constructorId, unknown)
}
