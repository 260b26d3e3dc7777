/*
 * Adapts the PrivacyRule companion to Vector.TLDeserializer, with deserialize forwarding directly
 * to its TLdeserialize.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLUpdateTLUpdatePrivacyReadParamsClosure(private val companion: TLRPC.PrivacyRule.Companion) :
    Vector.TLDeserializer {
    /**
     * The companion does all reading; this method adds no state or checks.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructor: Int,
        exception: Boolean,
    ): TLRPC.PrivacyRule = companion.TLdeserialize(data, constructor, exception)
}
