/*
 * Callbacks for a new group call message per dialog id and for popping one.
 */
package org.sylelin.modules.calls

interface CallsCallMessageListener {
    fun onNewGroupCallMessage(did: Long, message: CallsCallMessage?)

    fun onPopGroupCallMessage()
}
