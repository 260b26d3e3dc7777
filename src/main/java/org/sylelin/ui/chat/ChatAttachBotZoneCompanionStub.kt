/*
 * Provides a single static no-op method that Java code can call directly.
 */
package org.sylelin.ui.chat

object ChatAttachBotZoneCompanionStub {
    @JvmStatic
    fun doNothing() = Unit
}
