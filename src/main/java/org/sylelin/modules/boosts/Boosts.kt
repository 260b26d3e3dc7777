/*
 * Sends each boosts call from the main app through the facade registered under "boosts" in
 * ModuleManager, and gives a fallback value when there is none. The object keeps no state of its
 * own. Every method looks the facade up again on each call, so a call sees whatever ModuleManager
 * reports at that moment. Stats and eligibility calls also go through the per-account controller,
 * so they need both the facade and the controller.
 */
package org.sylelin.modules.boosts

import android.content.Context
import android.content.Intent
import android.text.TextPaint
import android.view.View
import java.util.function.Consumer
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.Utilities
import org.sylelin.messenger.browser.Browser
import org.sylelin.modules.ModuleManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_stories
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.BottomSheet
import org.sylelin.ui.ActionBar.Theme

/**
 * Single façade for the boosts / gifting domain used by main-app code. Every entry point
 * degrades to a safe value when the module is not installed.
 */
object Boosts {
    /**
     * Every other method calls this instead of keeping a reference, so the lookup happens on each
     * call.
     */
    @JvmStatic
    fun facade(): BoostsFeature? = ModuleManager.facade("boosts", BoostsFeature::class.java)

    /**
     * Asks ModuleManager.isActive directly rather than checking whether facade() returns non-null.
     */
    @JvmStatic
    fun isInstalled(): Boolean = ModuleManager.isActive("boosts")

    /**
     * Falls back to the shared DEFAULT instance when there is no facade or the facade returns
     * null. Its fields are var, so a write to the returned object is seen by every later fallback
     * caller.
     */
    @JvmStatic
    fun config(currentAccount: Int): BoostsConfig = facade()?.config(currentAccount) ?: BoostsConfig.DEFAULT

    @JvmStatic
    fun boostsController(currentAccount: Int): BoostsControllerPort? = facade()?.boostsController(currentAccount)

    /**
     * With no facade or no controller for the account, nothing runs and the callback is never
     * invoked.
     */
    @JvmStatic
    fun getBoostsStats(currentAccount: Int, dialogId: Long, callback: Consumer<*>?) {
        boostsController(currentAccount)?.getBoostsStats(dialogId, callback)
    }

    @JvmStatic
    fun userCanBoostChannel(
        currentAccount: Int,
        dialogId: Long,
        cachedStatus: TL_stories.TL_premium_boostsStatus?,
        callback: Consumer<*>?,
    ) {
        // Like getBoostsStats, the callback is not called at all when the controller is missing.
        boostsController(currentAccount)?.userCanBoostChannel(dialogId, cachedStatus, callback)
    }

    @JvmStatic
    fun createBoostCounterSpan(parent: View, messageTextPaint: TextPaint, maxWidthProp: Int): BoostCounterSpanPair? =
        facade()?.createBoostCounterSpan(parent, messageTextPaint, maxWidthProp)

    /**
     * Returns a fresh empty array both when there is no facade and when the facade returns null,
     * so callers can iterate without null checks.
     */
    @JvmStatic
    fun boostCounterSpans(messageText: CharSequence?): Array<BoostCounterSpanPort> =
        facade()?.boostCounterSpans(messageText) ?: emptyArray()

    @JvmStatic
    fun createGiveawayMessageCell(parent: View): GiveawayCellPort? = facade()?.createGiveawayMessageCell(parent)

    @JvmStatic
    fun createGiveawayResultsMessageCell(parent: View): GiveawayCellPort? =
        facade()?.createGiveawayResultsMessageCell(parent)

    @JvmStatic
    fun isGiveawaySupported(): Boolean = facade()?.isGiveawaySupported() ?: false

    @JvmStatic
    fun showBulletin(fragment: BaseFragment, chat: TLRPC.Chat?, animated: Boolean) {
        facade()?.showBulletin(fragment, chat, animated)
    }

    @JvmStatic
    fun showToastError(context: Context, error: TLRPC.TL_error?) {
        facade()?.showToastError(context, error)
    }

    @JvmStatic
    fun showFloodWait(timeToWait: Int) {
        facade()?.showFloodWait(timeToWait)
    }

    @JvmStatic
    fun showMoreBoostsNeeded(dialogId: Long, sheet: BottomSheet) {
        facade()?.showMoreBoostsNeeded(dialogId, sheet)
    }

    @JvmStatic
    fun openGiveAwayStatusDialog(
        messageObject: MessageObject,
        progress: Browser.Progress?,
        context: Context,
        resourcesProvider: Theme.ResourcesProvider?,
    ) {
        facade()?.openGiveAwayStatusDialog(messageObject, progress, context, resourcesProvider)
    }

    /**
     * Gives an empty string instead of null when there is no facade or no link, so callers test
     * for emptiness.
     */
    @JvmStatic
    fun createBoostLink(currentAccount: Int, channelId: Long): String =
        facade()?.createBoostLink(currentAccount, channelId) ?: ""

    @JvmStatic
    fun showBoostPager(fragment: BaseFragment, dialogId: Long, resourcesProvider: Theme.ResourcesProvider?) {
        facade()?.showBoostPager(fragment, dialogId, resourcesProvider)
    }

    /**
     * false means the intent was not consumed, including when the module is absent, so the caller
     * can handle it another way.
     */
    @JvmStatic
    fun handleGiftInfoIntent(intent: Intent, progress: Browser.Progress?): Boolean =
        facade()?.handleGiftInfoIntent(intent, progress) ?: false

    @JvmStatic
    fun showGiftInfo(fragment: BaseFragment, link: String?, progress: Browser.Progress?) {
        facade()?.showGiftInfo(fragment, link, progress)
    }

    @JvmStatic
    fun showReassignBoost(
        fragment: BaseFragment,
        myBoosts: TL_stories.TL_premium_myBoosts?,
        chat: TLRPC.Chat?,
        onDismiss: Runnable?,
    ) {
        facade()?.showReassignBoost(fragment, myBoosts, chat, onDismiss)
    }

    @JvmStatic
    fun createBoostsActivity(dialogId: Long, status: TL_stories.TL_premium_boostsStatus?): BaseFragment? =
        facade()?.createBoostsActivity(dialogId, status)

    @JvmStatic
    fun boostPagerInstance(): BottomSheet? = facade()?.boostPagerInstance()

    /**
     * Reads the config of the selected account. With no facade, DEFAULT gives boostsPerSentGift =
     * 3, and 3 > 0, so this returns true even without the module.
     */
    @JvmStatic
    fun isMultiBoostsAvailable(): Boolean = config(UserConfig.selectedAccount).boostsPerSentGift > 0

    @JvmStatic
    fun createChannelBoostLayout(
        fragment: BaseFragment,
        dialogId: Long,
        resourcesProvider: Theme.ResourcesProvider?,
    ): ChannelBoostLayoutPort? = facade()?.createChannelBoostLayout(fragment, dialogId, resourcesProvider)

    /**
     * Returns 0 as the request id when there is no facade.
     */
    @JvmStatic
    fun loadGiftOptions(currentAccount: Int, chat: TLRPC.Chat?, callback: Utilities.Callback<*>?): Int =
        facade()?.loadGiftOptions(currentAccount, chat, callback) ?: 0

    /**
     * The Boolean only tells whether a facade took the call, not whether payment succeeded. The
     * outcome arrives through the callbacks.
     */
    @JvmStatic
    fun payGiftCode(
        users: MutableList<TLRPC.User>?,
        option: TLRPC.TL_premiumGiftCodeOption?,
        chat: TLRPC.Chat?,
        message: TLRPC.TL_textWithEntities?,
        fragment: BaseFragment?,
        onSubscriptionSuccess: Utilities.Callback<*>?,
        onAlreadyActive: Utilities.Callback<*>?,
    ): Boolean {
        val feature = facade() ?: return false
        feature.payGiftCode(users, option, chat, message, fragment, onSubscriptionSuccess, onAlreadyActive)
        return true
    }

    /**
     * The fallback is an empty read-only list; otherwise it is the facade's list exposed as
     * List<*>.
     */
    @JvmStatic
    fun filterGiftOptions(options: MutableList<TLRPC.TL_premiumGiftCodeOption>?, currentAccount: Int): List<*> =
        facade()?.filterGiftOptions(options, currentAccount) ?: emptyList<Any>()

    @JvmStatic
    fun filterGiftOptionsByBilling(options: MutableList<TLRPC.TL_premiumGiftCodeOption>?): List<*> =
        facade()?.filterGiftOptionsByBilling(options) ?: emptyList<Any>()

    @JvmStatic
    fun showPremiumGiftSent(users: MutableList<TLRPC.User>?) {
        facade()?.showPremiumGiftSent(users)
    }
}
