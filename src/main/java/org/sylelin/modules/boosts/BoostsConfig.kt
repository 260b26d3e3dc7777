/*
 * Holds mutable boost and giveaway limits with their defaults. DEFAULT is one shared instance,
 * which Boosts.config returns whenever the module or its config is unavailable.
 */
package org.sylelin.modules.boosts

/** Boost and giveaway limits with their default values. */
class BoostsConfig(
    @JvmField var giveawayAddPeersMax: Long = 10,
    @JvmField var giveawayPeriodMax: Long = 7,
    @JvmField var giveawayCountriesMax: Long = 10,
    @JvmField var giveawayBoostsPerPremium: Long = 4,
    @JvmField var boostsPerSentGift: Long = 3,
    @JvmField var giveawayGiftsPurchaseAvailable: Boolean = false,
    @JvmField var boostsChannelLevelMax: Int = 100,
) {
    companion object {
        /**
         * This single object is shared by every fallback caller.
         */
        @JvmField val DEFAULT = BoostsConfig()
    }
}
