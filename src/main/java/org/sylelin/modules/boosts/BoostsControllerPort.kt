/*
 * Declares the per-account controller that Boosts forwards stats and eligibility requests to.
 * Every method returns Unit, so results come back only through the callbacks.
 */
package org.sylelin.modules.boosts

import java.util.function.Consumer
import org.sylelin.messenger.Utilities
import org.sylelin.tgnet.tl.TL_stories

/**
 * Per-account boosts controller. Callbacks are untyped (raw java.util.function shapes).
 */
interface BoostsControllerPort {
    fun getBoostsStats(dialogId: Long, callback: Consumer<*>?)

    fun userCanBoostChannel(dialogId: Long, cachedStatus: TL_stories.TL_premium_boostsStatus?, callback: Consumer<*>?)

    /**
     * Boosts has no wrapper for this method, so callers reach it through Boosts.boostsController.
     */
    fun applyBoost(channelId: Long, slot: Int, onComplete: Utilities.Callback<*>?, onError: Utilities.Callback<*>?)
}
