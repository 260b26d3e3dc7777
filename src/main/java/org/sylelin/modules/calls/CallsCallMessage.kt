/*
 * Holds a Long id and an isOut flag as read-only fields exposed to Java.
 */
package org.sylelin.modules.calls

class CallsCallMessage(@JvmField val id: Long, @JvmField val isOut: Boolean)
