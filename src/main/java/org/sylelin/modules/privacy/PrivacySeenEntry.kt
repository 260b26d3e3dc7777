/*
 * A time value, a display label and an online flag.
 */
package org.sylelin.modules.privacy

data class PrivacySeenEntry(@JvmField val at: Int, @JvmField val label: CharSequence, @JvmField val online: Boolean)
