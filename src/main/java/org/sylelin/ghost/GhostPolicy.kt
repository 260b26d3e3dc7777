package org.sylelin.ghost

/**
 * Everything ghost mode asks about, as one seam, so [GhostGate]'s rules can run against
 * any policy.
 */
interface GhostPolicy {
    /**
     * When false, only disableAds and sendWithoutSoundMode still affect requests in GhostGate.
     */
    fun isGhostActive(account: Int): Boolean
    fun sendTypingPackets(account: Int): Boolean
    /** Per-chat override, tri-state: 0 none — follow the global setting; 1 blocked; 2 allowed. */
    fun typingExclusion(account: Int, dialogId: Long): Int
    /**
     * Also decides isLocalRead and whether markReadAfterAction applies at all.
     */
    fun sendReadMessagePackets(account: Int): Boolean
    /** Per-chat override, tri-state: 0 none — follow the global setting; 1 blocked; 2 included
     *  — read normally even though receipts are off. */
    fun readExclusion(account: Int, dialogId: Long): Int
    /** When reads are kept local, also send this chat's read after our own action. */
    fun markReadAfterAction(account: Int): Boolean
    fun sendReadStoryPackets(account: Int): Boolean
    /**
     * Read only while ghost is active, through GhostGate.hidesOwnOnline.
     */
    fun sendOnlinePackets(account: Int): Boolean
    /**
     * When true, an offline packet follows an answered request that reveals us as online.
     */
    fun sendOfflineAfterOnline(account: Int): Boolean
    /** 1 = always send silently. */
    fun sendWithoutSoundMode(account: Int): Int
    /**
     * Not per account: it turns the promo-data rule on for every account.
     */
    fun disableAds(): Boolean
    fun storyGhostAlert(account: Int): Boolean
}
