package org.sylelin.modules.boosts

import android.content.Context
import android.content.Intent
import android.text.TextPaint
import android.view.View
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.Utilities
import org.sylelin.messenger.browser.Browser
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_stories
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.BottomSheet
import org.sylelin.ui.ActionBar.Theme

/**
 * Entry points of the boosts module. [Boosts] wraps each one with a safe fallback for when the
 * module is not installed.
 */
interface BoostsFeature {
    /** Config snapshot for boosts/giveaways. */
    fun config(currentAccount: Int): BoostsConfig?

    /** Per-account boosts domain controller, or null when the module is disabled. */
    fun boostsController(currentAccount: Int): BoostsControllerPort?

    /** Cell for a giveaway message, or null if unsupported. */
    fun createGiveawayMessageCell(parent: View): GiveawayCellPort?

    /** Cell for giveaway results, or null if unsupported. */
    fun createGiveawayResultsMessageCell(parent: View): GiveawayCellPort?

    /** Whether giveaways are supported. */
    fun isGiveawaySupported(): Boolean

    /** Boosts fragment, or null if unsupported. */
    fun createBoostsActivity(dialogId: Long, status: TL_stories.TL_premium_boostsStatus?): BaseFragment?

    /** Currently visible boost pager sheet, or null. */
    fun boostPagerInstance(): BottomSheet?

    /** Opens the boost pager sheet for a channel. */
    fun showBoostPager(fragment: BaseFragment, dialogId: Long, resourcesProvider: Theme.ResourcesProvider?)

    /** Creates the boost counter span holder, or null when unsupported. */
    fun createBoostCounterSpan(parent: View, messageTextPaint: TextPaint, maxWidthProp: Int): BoostCounterSpanPair?

    /** Boost counter spans found in a message text. */
    fun boostCounterSpans(messageText: CharSequence?): Array<BoostCounterSpanPort>?

    /** Shows the boosts bulletin for [chat] from [fragment]. */
    fun showBulletin(fragment: BaseFragment, chat: TLRPC.Chat?, animated: Boolean)

    /** Error toast for boost flows. */
    fun showToastError(context: Context, error: TLRPC.TL_error?)

    /** Flood-wait toast for boost flows. */
    fun showFloodWait(timeToWait: Int)

    /** Notice that [dialogId] needs more boosts. */
    fun showMoreBoostsNeeded(dialogId: Long, sheet: BottomSheet)

    /** Opens the giveaway status dialog for a message. */
    fun openGiveAwayStatusDialog(
        messageObject: MessageObject,
        progress: Browser.Progress?,
        context: Context,
        resourcesProvider: Theme.ResourcesProvider?,
    )

    /** Boost link for a channel. */
    fun createBoostLink(currentAccount: Int, channelId: Long): String?

    /** Handles a gift-info intent. Returns true when consumed. */
    fun handleGiftInfoIntent(intent: Intent, progress: Browser.Progress?): Boolean

    /** Shows gift info for a slug/link. */
    fun showGiftInfo(fragment: BaseFragment, link: String?, progress: Browser.Progress?)

    /** Reassign-a-boost peer selector. */
    fun showReassignBoost(fragment: BaseFragment, myBoosts: TL_stories.TL_premium_myBoosts?, chat: TLRPC.Chat?, onDismiss: Runnable?)

    /** Channel "boost this channel" layout, or null when disabled. */
    fun createChannelBoostLayout(fragment: BaseFragment, dialogId: Long, resourcesProvider: Theme.ResourcesProvider?): ChannelBoostLayoutPort?

    /** Loads gift payment options. Returns a request id. */
    fun loadGiftOptions(currentAccount: Int, chat: TLRPC.Chat?, callback: Utilities.Callback<*>?): Int

    /** Pays for gift codes for the given users. */
    fun payGiftCode(
        users: MutableList<TLRPC.User>?,
        option: TLRPC.TL_premiumGiftCodeOption?,
        chat: TLRPC.Chat?,
        message: TLRPC.TL_textWithEntities?,
        fragment: BaseFragment?,
        onSubscriptionSuccess: Utilities.Callback<*>?,
        onAlreadyActive: Utilities.Callback<*>?,
    )

    /** Filters premium gift options for the given account. */
    fun filterGiftOptions(options: MutableList<TLRPC.TL_premiumGiftCodeOption>?, currentAccount: Int): MutableList<*>?

    /** Filters premium gift options by billing availability. */
    fun filterGiftOptionsByBilling(options: MutableList<TLRPC.TL_premiumGiftCodeOption>?): MutableList<*>?

    /** Notice that premium gifts were sent. */
    fun showPremiumGiftSent(users: MutableList<TLRPC.User>?)
}
