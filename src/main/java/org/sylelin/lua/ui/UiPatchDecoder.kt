package org.sylelin.lua.ui

/**
 * Thin call-site seam for UI patch decoding; delegates to [UiOpsCodec.decode].
 */
object UiPatchDecoder {
    /** Decode a `heli_ui_ops` batch (see [UiOpsCodec.decode]). */
    fun decodeOps(bytes: ByteArray): List<LuaPatchOp>? = UiOpsCodec.decode(bytes)
}
