/*
 * Wraps the RestrictionReason companion's parser as a Vector.TLDeserializer, so it can be passed
 * wherever that interface is expected.
 */
package org.sylelin.tgnet.tl.legacy

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLLegacyMessageTLMessageLayer226ReadParamsClosure2(
    private val companion: TLRPC.RestrictionReason.Companion,
) : Vector.TLDeserializer {
    /**
     * Forwards all three arguments unchanged and returns the companion's result as-is.
     */
    override fun deserialize(data: InputSerializedData, classId: Int, exception: Boolean): TLRPC.RestrictionReason? {
        return companion.TLdeserialize(data, classId, exception)
    }
}
