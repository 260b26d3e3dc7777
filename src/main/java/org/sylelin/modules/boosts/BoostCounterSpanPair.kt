/*
 * Pairs a spannable with its boost counter span.
 */
package org.sylelin.modules.boosts

import android.text.SpannableString

class BoostCounterSpanPair(@JvmField val spannable: SpannableString, @JvmField val span: BoostCounterSpanPort)
