package org.sylelin.modules

/**
 * With an offset of zero the artifact is downloaded from the start.
 */
interface ModuleTransport {
    /** [offset] > 0 — докачка с этого смещения. */
    fun open(
        url: String,
        offset: Long,
    ): TransportResponse
}
