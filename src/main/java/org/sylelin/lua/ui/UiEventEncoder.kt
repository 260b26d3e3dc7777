package org.sylelin.lua.ui

import com.google.flatbuffers.FlatBufferBuilder
import heli.plugins.UiEvent

/**
 * Encodes `heli.plugins.UiEvent` FlatBuffers messages (UI→plugin direction).
 */
object UiEventEncoder {

    /**
     * Build a FlatBuffers-encoded UiEvent. Returns the finished byte buffer.
     *
     * @param nodeId structural node id the event originated from
     * @param eventId event id
     * @param payloadJson event payload as a compact JSON string
     */
    fun encode(nodeId: String, eventId: String, payloadJson: String): ByteArray {
        // 128 is only a starting capacity; the builder grows as strings are added.
        val builder = FlatBufferBuilder(128)
        val nodeIdOffset = builder.createString(nodeId)
        val eventIdOffset = builder.createString(eventId)
        val payloadOffset = builder.createString(payloadJson)
        val root = UiEvent.createUiEvent(builder, nodeIdOffset, eventIdOffset, payloadOffset)
        builder.finish(root)
        // Returns only the finished bytes, not the builder's larger backing array.
        return builder.sizedByteArray()
    }
}
