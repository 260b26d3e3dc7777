package org.sylelin.ui

/**
 * The birthday effect a profile or chat plays on a user's birthday. The effect's animations come
 * from the account's sticker sets; [BirthdayEffectFetcher] holds that fetch while a chat waits.
 */
class ProfileBirthdayEffect {

    /** The fetch of the birthday effect's assets for account [currentAccount]. */
    class BirthdayEffectFetcher(@JvmField val currentAccount: Int)
}
