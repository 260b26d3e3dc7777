/*
 * Tracks whether the user can boost the current dialog and which slot or existing boost to use.
 * setMyBoosts derives canApply, slot, replaceDialogId, needSelector, alreadyActive and boostCount
 * from the user's boosts. It reads currentDialogId and isMaxLvl, so those must be set before
 * calling it.
 */
package org.sylelin.modules.boosts

import org.sylelin.messenger.DialogObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_stories

class CanApplyBoostState(
    @JvmField var canApply: Boolean = false,
    @JvmField var empty: Boolean = false,
    @JvmField var replaceDialogId: Long = 0L,
    @JvmField var alreadyActive: Boolean = false,
    @JvmField var needSelector: Boolean = false,
    @JvmField var floodWait: Int = 0,
    @JvmField var slot: Int = 0,
    @JvmField var myBoosts: TL_stories.TL_premium_myBoosts? = null,
    @JvmField var boostCount: Int = 0,
    @JvmField var currentPeer: TLRPC.Peer? = null,
    @JvmField var currentDialogId: Long = 0L,
    @JvmField var currentChat: TLRPC.Chat? = null,
    @JvmField var boostedNow: Boolean = false,
    @JvmField var isMaxLvl: Boolean = false,
) {
    /** Copy with floodWait and boostedNow reset to their defaults. */
    fun copy(): CanApplyBoostState =
        CanApplyBoostState(
            canApply, empty, replaceDialogId, alreadyActive, needSelector,
            slot = slot, myBoosts = myBoosts, boostCount = boostCount, currentPeer = currentPeer,
            currentDialogId = currentDialogId, currentChat = currentChat, isMaxLvl = isMaxLvl
        )

    fun setMyBoosts(boosts: TL_stories.TL_premium_myBoosts) {
        this.myBoosts = boosts
        boostCount = 0
        slot = 0
        alreadyActive = false
        canApply = false
        needSelector = false
        replaceDialogId = 0L
        // empty is only ever set to true here, never cleared, so it stays true after a later
        // non-empty list.
        if (boosts.my_boosts.isEmpty()) {
            empty = true
        }
        // Counts the boosts already on this dialog. For example, two of three boosts on it give
        // boostCount 2 and alreadyActive true.
        for (myBoost in boosts.my_boosts) {
            if (currentDialogId == DialogObject.getPeerDialogId(myBoost.peer)) {
                boostCount++
            }
        }
        if (boostCount > 0) {
            alreadyActive = true
        }
        // The first boost with no peer is a free slot, and it takes priority over replacing any
        // boost.
        for (myBoost in boosts.my_boosts) {
            if (myBoost.peer == null) {
                slot = myBoost.slot
                break
            }
        }
        // A slot value of 0 is read as "no free slot found".
        if (slot == 0) {
            val applied = mutableListOf<TL_stories.TL_myBoost>()
            for (myBoost in boosts.my_boosts) {
                val peer = myBoost.peer
                if (peer != null && DialogObject.getPeerDialogId(peer) != currentDialogId) {
                    applied.add(myBoost)
                }
            }
            // Only boosts on other dialogs can be moved. One with no cooldown is replaced
            // directly. With two or more, needSelector is set, and the first one is preselected
            // only when multi-boosts are unavailable.
            if (applied.size == 1 && applied[0].cooldown_until_date == 0) {
                val myBoost = applied[0]
                replaceDialogId = DialogObject.getPeerDialogId(myBoost.peer)
                slot = myBoost.slot
                canApply = true
            } else if (applied.size >= 1) {
                needSelector = true
                if (!Boosts.isMultiBoostsAvailable()) {
                    val myBoost = applied[0]
                    replaceDialogId = DialogObject.getPeerDialogId(myBoost.peer)
                    slot = myBoost.slot
                }
                canApply = true
            } else {
                canApply = false
            }
        } else {
            canApply = true
        }
        // Max level overrides every result above.
        if (isMaxLvl) {
            canApply = false
        }
    }

    override fun toString(): String =
        "CanApplyBoostState(canApply=$canApply, slot=$slot, boostCount=$boostCount, isMaxLvl=$isMaxLvl)"
}
