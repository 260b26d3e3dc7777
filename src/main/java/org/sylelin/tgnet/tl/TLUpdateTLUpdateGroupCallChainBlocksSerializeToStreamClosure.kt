/*
 * Callback that writes each ByteArray it is handed to the OutputSerializedData captured at
 * construction.
 */
package org.sylelin.tgnet.tl

import org.sylelin.messenger.Utilities
import org.sylelin.tgnet.OutputSerializedData

internal class TLUpdateTLUpdateGroupCallChainBlocksSerializeToStreamClosure(private val data: OutputSerializedData) :
    Utilities.Callback<ByteArray> {
    override fun run(bs: ByteArray) {
        data.writeByteArray(bs)
    }
}
