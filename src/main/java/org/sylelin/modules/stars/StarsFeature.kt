/*
 * Declares the stars module's entry points: star-rating views, transaction, purchase and gift
 * sheets, paid reactions, revenue updates, bot affiliate programs and bot balances, most keyed by
 * an account index. Stars.facade may yield null, and unlike StoriesFeature no method here has a
 * default body, so each call needs a resolved instance. Views and ports created here are passed to
 * later calls or expose their own setters.
 */
package org.sylelin.modules.stars

import android.content.Context
import android.view.View
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessageSuggestionParams
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.StarsController
import org.sylelin.messenger.Utilities
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_payments
import org.sylelin.tgnet.tl.TL_stars
import org.sylelin.tgnet.tl.TL_update
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity
import java.util.ArrayList

interface StarsFeature {
    /**
     * Returned by createSuperRipple and accepted back by superRippleEffectCount; animate takes a
     * position and a size as floats.
     */
    interface StarRipplePort {
        fun animate(x: Float, y: Float, size: Float)
    }

    /**
     * This call and setStarRatingParentExpanded, setStarRatingVisible, setStarRating and
     * starRatingVisibilityFactor take their target as a plain View, so the types don't tie it to
     * the view createStarRatingView returns.
     */
    fun updateStarRatingColor(statusDrawable: View, newRating: MessagesController.PeerColor?)
    fun createStarRatingView(context: Context): View
    fun setStarRatingParentExpanded(statusDrawable: View, expandProgress: Float)
    fun setStarRatingVisible(statusDrawable: View, visible: Boolean)
    fun setStarRating(statusDrawable: View, rating: TL_stars.Tl_starsRating?)
    fun starRatingVisibilityFactor(statusDrawable: View): Float
    /**
     * Overloaded with the refund form below; the second parameter, Boolean here and Int there,
     * picks the overload, so passing null for the receipt or refund action stays unambiguous.
     */
    fun showTransactionSheet(
        context: Context,
        isIncoming: Boolean,
        currentAccount: Int,
        statsEntity: TLRPC.TL_payments_paymentReceiptStars?,
        resourcesProvider: Theme.ResourcesProvider?,
    ): Boolean

    fun showTransactionSheet(
        context: Context,
        currentAccount: Int,
        date: Int,
        action: TLRPC.TL_messageActionPaymentRefunded?,
        resourcesProvider: Theme.ResourcesProvider?,
    ): Boolean

    fun createBalanceCloud(
        context: Context,
        currentAccount: Int,
        resourcesProvider: Theme.ResourcesProvider?,
    ): View

    fun superRippleEffectCount(v: StarRipplePort?): Int
    fun createSuperRipple(view: View?): StarRipplePort
    fun sendPaidReaction(fragment: ChatActivity?, message: MessageObject?, selectedView: View?, x: Float, y: Float): Boolean
    /**
     * Nullable, unlike pendingPaidReactions below, which always returns a Long, so only the
     * per-message lookup has a null case to handle.
     */
    fun pendingPaidReactionsPeer(currentAccount: Int, messageId: StarsController.MessageId?): Long?
    fun pendingPaidReactions(currentAccount: Int, selectedChatId: Long, topicId: Int): Long
    /**
     * The View returned here is the type detachStarReactionsOverlay takes, and detaching also
     * accepts null.
     */
    fun createStarReactionsOverlay(getChatActivity: ChatActivity?): View
    fun detachStarReactionsOverlay(view: View?)
    fun processStarsRevenueUpdate(currentAccount: Int, u: TL_update.TL_updateStarsRevenueStatus?)
    fun openGiftStars(
        context: Context,
        resourcesProvider: Theme.ResourcesProvider?,
        action: TLRPC.User?,
        onStarsGiftSent: Runnable?,
        fragment: BaseFragment?,
    ): Boolean

    fun openPaidReactionsSheet(
        fragment: ChatActivity?,
        currentAccount: Int,
        selectedChatId: Long,
        message: MessageObject?,
        locations: ArrayList<MessageObject.GroupedMessagePosition?>?,
        add: Boolean,
        topicId: View?,
        resourcesProvider: Theme.ResourcesProvider?,
    ): Boolean

    /**
     * setStarsCallback receives a Long? and a Boolean?, mirroring currentPrice and paid, though
     * both may arrive null while the inputs are non-null.
     */
    fun showMediaPriceSheet(
        context: Context,
        currentPrice: Long,
        paid: Boolean,
        setStarsCallback: Utilities.Callback2<Long?, Boolean?>?,
        resourcesProvider: Theme.ResourcesProvider?,
    ): Boolean

    fun invalidateProfileGiftCollections(currentAccount: Int, fragmentSuccessfullyCreated: Boolean, userId: Long)
    fun showStarsNeeded(
        context: Context,
        resourcesProvider: Theme.ResourcesProvider?,
        amount: Long,
        planStars: Int,
        source: String?,
        onPurchased: Runnable?,
        purpose: Long,
        onCancel: Runnable?,
    ): Boolean

    /**
     * The result comes back through onDone as a TL_inputInvoiceMessage? and cancellation through
     * onCancel; the Boolean return cannot carry the invoice.
     */
    fun openConfirmPurchaseSheet(
        context: Context,
        resourcesProvider: Theme.ResourcesProvider?,
        currentAccount: Int,
        message: MessageObject?,
        dialogId: Long,
        title: String?,
        amount: Long,
        icon: TLRPC.WebDocument?,
        editHideCaption: Int,
        onDone: Utilities.Callback<TLRPC.TL_inputInvoiceMessage?>?,
        onCancel: Runnable?,
    ): Boolean

    fun openSuggestionOffer(
        context: Context,
        currentAccount: Int,
        selectedChatId: Long,
        suggestionParams: MessageSuggestionParams?,
        fragment: ChatActivity?,
        resourcesProvider: Theme.ResourcesProvider?,
        date: Int,
        editCallback: Utilities.Callback<TLRPC.InputPeer?>?,
    ): Boolean

    /**
     * This and createAffiliateProgram, createBotStars and createChannelAffiliatePrograms return
     * non-null fragments, so none of them has a null case.
     */
    fun createStarsIntro(): BaseFragment
    fun showStarsOptions(context: Context, resourcesProvider: Theme.ResourcesProvider?): Boolean
    fun createAffiliateFeatureCell(
        context: Context,
        big: Boolean,
        resourcesProvider: Theme.ResourcesProvider?,
        iconRes: Int,
        text: CharSequence,
        description: CharSequence,
    ): View

    /**
     * Returns a MonetizationLayoutPort; the blur capture and action bar are not parameters here
     * and go through the port's setters instead.
     */
    fun createMonetizationLayout(
        context: Context,
        fragment: BaseFragment?,
        currentAccount: Int,
        dialogId: Long,
        resourcesProvider: Theme.ResourcesProvider?,
        processTouchEvent: Boolean,
        extended: Boolean,
    ): MonetizationLayoutPort

    fun botHasStars(currentAccount: Int, botId: Long): Boolean
    fun createAffiliateProgram(botId: Long): BaseFragment
    /**
     * The connected-bot result arrives through onDone as TL_payments_connectedStarRefBots?; the
     * Boolean return cannot carry it.
     */
    fun getConnectedBot(
        context: Context,
        currentAccount: Int,
        botId: Long,
        dialogId: Long,
        onDone: Utilities.Callback<TLRPC.TL_payments_connectedStarRefBots?>?,
    ): Boolean

    fun showShareAffiliateAlert(
        context: Context,
        currentAccount: Int,
        ref: TL_payments.connectedBotStarRef?,
        dialogId: Long,
        resourcesProvider: Theme.ResourcesProvider?,
    ): Boolean

    fun createBotStars(accountId: Int, selectedBotId: Long): BaseFragment
    /**
     * Same inputs as showShareAffiliateAlert except a starRefProgram in place of a
     * connectedBotStarRef, plus shownOnChannel.
     */
    fun showConnectAffiliateAlert(
        context: Context,
        currentAccount: Int,
        program: TL_payments.starRefProgram?,
        dialogId: Long,
        resourcesProvider: Theme.ResourcesProvider?,
        shownOnChannel: Boolean,
    ): Boolean

    fun createChannelAffiliatePrograms(did: Long): BaseFragment
    fun botHasTransactions(currentAccount: Int, dialogId: Long): Boolean
    /**
     * The stars balance is nullable, while botTonBalance returns a plain Long; each currency has
     * its own Available check beside it.
     */
    fun botStarsBalance(currentAccount: Int, dialogId: Long): TL_stars.StarsAmount?
    fun botStarsBalanceAvailable(currentAccount: Int, dialogId: Long): Boolean
    fun botHasTon(currentAccount: Int, dialogId: Long): Boolean
    fun botTonBalance(currentAccount: Int, dialogId: Long): Long
    fun botTonBalanceAvailable(currentAccount: Int, dialogId: Long): Boolean
    /**
     * The chosen peer comes back through callback as InputPeer?, and onCancel is the separate
     * cancel path.
     */
    fun openStarsChannelInviteSheet(
        context: Context,
        resourcesProvider: Theme.ResourcesProvider?,
        currentAccount: Int,
        invite: TLRPC.ChatInvite?,
        callback: Utilities.Callback<TLRPC.InputPeer?>?,
        onCancel: Runnable?,
    ): Boolean
}
