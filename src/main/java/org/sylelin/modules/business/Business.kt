/*
 * Forwards business calls to the implementation that ModuleManager returns for the "business" key,
 * calling ModuleManager.facade again on every call. When that lookup yields null, queries return
 * false, 0, null or an empty list, launchers return false, and void calls do nothing. Several
 * wrappers check nullable arguments first and return the neutral result without reaching the
 * implementation, so it receives non-null names, links, shortcuts and updates there.
 * loadBusinessBots still runs its callback with null when the module is missing, so a caller
 * waiting on it gets an answer either way.
 */
package org.sylelin.modules.business

import android.content.Context
import android.view.View
import org.sylelin.messenger.Utilities
import org.sylelin.modules.ModuleManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_account
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory

/**
 * Facade for the Telegram Business features.
 *
 * Degrades gracefully: with the business module absent,
 * every query returns its neutral empty/false/null value. [isAvailable] tells
 * whether the module is present.
 */
object Business {

    /**
     * Returns the business implementation or null; every wrapper below goes through this or
     * require.
     */
    @JvmStatic
    fun facade(): BusinessFeature? =
        ModuleManager.facade("business", BusinessFeature::class.java)

    /**
     * Recomputed on each read, so it follows whatever ModuleManager currently returns.
     */
    @JvmStatic
    val isAvailable: Boolean get() = facade() != null

    /**
     * Same lookup as facade under a private name; only loadBusinessBots uses it.
     */
    private fun require(): BusinessFeature? = facade()

    // ---- quick replies / business links (store) ----

    @JvmStatic
    fun isSpecialQuickReply(name: String?): Boolean = name?.let { facade()?.isSpecialQuickReply(it) } == true
    /**
     * name?.let skips the lookup for a null name, and comparing with true turns both a null name
     * and a missing module into false.
     */
    @JvmStatic
    fun isGreetingQuickReply(name: String?): Boolean = name?.let { facade()?.isGreetingQuickReply(it) } == true
    @JvmStatic
    fun isAwayQuickReply(name: String?): Boolean = name?.let { facade()?.isAwayQuickReply(it) } == true

    @JvmStatic
    fun loadQuickReplies(currentAccount: Int) { facade()?.loadQuickReplies(currentAccount) }
    /**
     * Comparing with true maps a missing module, where the safe call gives null, to false.
     */
    @JvmStatic
    fun hasQuickReplies(currentAccount: Int): Boolean = facade()?.hasQuickReplies(currentAccount) == true
    /**
     * A null name returns null without consulting the module.
     */
    @JvmStatic
    fun findQuickReplyByName(currentAccount: Int, name: String?): BusinessQuickReply? = name?.let { facade()?.findQuickReplyByName(currentAccount, it) }
    @JvmStatic
    fun findQuickReplyById(currentAccount: Int, id: Int): BusinessQuickReply? = facade()?.findQuickReplyById(currentAccount, id)
    /**
     * If the module exists and name is null, the elvis return leaves the method before the call;
     * without the module the safe call skips the arguments, so the elvis is never reached.
     */
    @JvmStatic
    fun renameQuickReply(currentAccount: Int, id: Int, name: String?) { facade()?.renameQuickReply(currentAccount, id, name ?: return) }
    @JvmStatic
    fun deleteLocalQuickReplyMessages(currentAccount: Int, messages: ArrayList<*>?) { facade()?.deleteLocalQuickReplyMessages(currentAccount, messages) }
    @JvmStatic
    fun checkLocalQuickReplyMessages(currentAccount: Int, messages: ArrayList<*>?) { facade()?.checkLocalQuickReplyMessages(currentAccount, messages) }
    /**
     * The && chain runs left to right, so a null update or shortcut gives false before any lookup;
     * for example update = null returns false even with the module present.
     */
    @JvmStatic
    fun processQuickReplyUpdate(currentAccount: Int, update: TLRPC.Update?, shortcut: String?, id: Int): Boolean =
        update != null && shortcut != null && facade()?.processQuickReplyUpdate(currentAccount, update, shortcut, id) == true
    /**
     * filterIsInstance drops null entries and anything that is not a BusinessQuickReply, so the
     * result holds no nulls despite its element type; a missing module gives an empty list.
     */
    @JvmStatic
    fun quickReplies(currentAccount: Int): List<BusinessQuickReply?> = facade()?.quickReplies(currentAccount)?.filterIsInstance<BusinessQuickReply>() ?: emptyList()

    @JvmStatic
    fun loadBusinessLinks(currentAccount: Int) { facade()?.loadBusinessLinks(currentAccount) }
    /**
     * A null link returns null without a lookup.
     */
    @JvmStatic
    fun findBusinessLink(currentAccount: Int, link: String?): TL_account.TL_businessChatLink? = link?.let { facade()?.findBusinessLink(currentAccount, it) }
    @JvmStatic
    fun editBusinessLinkMessage(currentAccount: Int, link: TL_account.TL_businessChatLink?, text: CharSequence?, entities: Array<TLRPC.MessageEntity?>?, onDone: Runnable?) {
        // With the module present, a null link or text returns before the call; null entities are
        // dropped, so [a, null, b] becomes [a, b], and a null array is passed on as null.
        facade()?.editBusinessLinkMessage(currentAccount, link ?: return, text ?: return, entities?.filterNotNull()?.toTypedArray(), onDone)
    }
    @JvmStatic
    fun stripHttps(link: String?): String? = link?.let { facade()?.stripHttps(it) } ?: link

    // ---- chatbots / business bot info ----

    /**
     * Loads the connected business bots and passes them to callback.run;
     * passes null right away when the business module is absent.
     */
    @JvmStatic
    fun loadBusinessBots(currentAccount: Int, callback: Utilities.Callback<TL_account.connectedBots?>?) {
        val api = require()
        // Running the callback with null here stands in for a load result when no module exists; a
        // null callback is skipped by the safe call, and the return keeps the null api from being
        // used.
        if (api == null) { callback?.run(null); return }
        // With the module present the callback is handed over as is, possibly null; when it runs
        // is up to the implementation.
        api.loadBusinessBots(currentAccount, callback)
    }

    @JvmStatic
    fun invalidateBusinessBots(currentAccount: Int, clearStore: Boolean) {
        facade()?.invalidateBusinessBots(currentAccount, clearStore)
    }
    @JvmStatic
    fun businessBots(currentAccount: Int): TL_account.connectedBots? = facade()?.businessBots(currentAccount)
    @JvmStatic
    fun loadTimezones(currentAccount: Int) { facade()?.loadTimezones(currentAccount) }

    // ---- business flags ----

    @JvmStatic
    fun businessFlagExistingChats(): Int = facade()?.businessFlagExistingChats() ?: 0
    /**
     * Each flag getter returns 0 without the module, so a mask built by OR-ing them, such as
     * businessFlagExistingChats() or businessFlagNewChats(), is 0 and any (value and mask) test
     * yields 0.
     */
    @JvmStatic
    fun businessFlagNewChats(): Int = facade()?.businessFlagNewChats() ?: 0
    @JvmStatic
    fun businessFlagContacts(): Int = facade()?.businessFlagContacts() ?: 0
    @JvmStatic
    fun businessFlagNonContacts(): Int = facade()?.businessFlagNonContacts() ?: 0

    // ---- business UI component launchers ----

    @JvmStatic
    fun openGreetMessages(parentFragment: BaseFragment?): Boolean = facade()?.openGreetMessages(parentFragment) == true
    /**
     * Each open launcher returns true only when the module exists and reports true; a null
     * parentFragment is forwarded unchecked.
     */
    @JvmStatic
    fun openAwayMessages(parentFragment: BaseFragment?): Boolean = facade()?.openAwayMessages(parentFragment) == true
    @JvmStatic
    fun openOpeningHours(parentFragment: BaseFragment?): Boolean = facade()?.openOpeningHours(parentFragment) == true
    @JvmStatic
    fun openChatbots(parentFragment: BaseFragment?): Boolean = facade()?.openChatbots(parentFragment) == true
    @JvmStatic
    fun openQuickReplies(parentFragment: BaseFragment?): Boolean = facade()?.openQuickReplies(parentFragment) == true
    @JvmStatic
    fun openBusinessIntro(parentFragment: BaseFragment?): Boolean = facade()?.openBusinessIntro(parentFragment) == true
    @JvmStatic
    fun openBusinessLinks(parentFragment: BaseFragment?): Boolean = facade()?.openBusinessLinks(parentFragment) == true
    @JvmStatic
    fun openBusinessLocation(parentFragment: BaseFragment?): Boolean = facade()?.openBusinessLocation(parentFragment) == true

    /**
     * Context, bot, onImport and resourcesProvider are forwarded even when null; false when there
     * is no module.
     */
    @JvmStatic
    fun openChatbotSheet(context: Context?, connectedBot: TL_account.TL_connectedBot?, onImport: Runnable?, resourcesProvider: Theme.ResourcesProvider?): Boolean =
        facade()?.openChatbotSheet(context, connectedBot, onImport, resourcesProvider) == true

    // ---- profile business-hours / location cells ----

    /**
     * The business-hours / location cells of a profile screen; null when the
     * business module is absent.
     */
    @JvmStatic
    fun createProfileHoursCell(context: Context?, resourcesProvider: Theme.ResourcesProvider?, onTimezoneClick: Function1<TL_account.TL_businessWorkHours, Unit>?): View? =
        facade()?.createProfileHoursCell(context, resourcesProvider, onTimezoneClick)

    /**
     * Returns null without the module; the bind and color methods below accept a null view too,
     * and then make no call without the module.
     */
    @JvmStatic
    fun createProfileLocationCell(context: Context?, resourcesProvider: Theme.ResourcesProvider?): View? =
        facade()?.createProfileLocationCell(context, resourcesProvider)

    /**
     * Accepts any View, including null or one not made by createProfileHoursCell; no type check
     * happens here.
     */
    @JvmStatic
    fun updateProfileHoursCellColors(view: View?) { facade()?.updateProfileHoursCellColors(view) }

    @JvmStatic
    fun bindProfileHoursCell(view: View?, hours: TL_account.TL_businessWorkHours?, updateUtc: Boolean, clocks24: Boolean, hasLine: Boolean) {
        // All arguments pass through; a null hours is not filtered here, unlike the null link in
        // bindBusinessLinkView.
        facade()?.bindProfileHoursCell(view, hours, updateUtc, clocks24, hasLine)
    }
    @JvmStatic
    fun setProfileHoursCellTimezoneSwitch(view: View?, listener: View.OnClickListener?) {
        // Both view and listener are forwarded even if null.
        facade()?.setProfileHoursCellTimezoneSwitch(view, listener)
    }

    @JvmStatic
    fun bindProfileLocationCell(view: View?, location: TLRPC.TL_businessLocation?, hasLine: Boolean) {
        // A null location is forwarded as is; hasLine goes through unchanged.
        facade()?.bindProfileLocationCell(view, location, hasLine)
    }

    /**
     * Null when the module is absent; user and hours are forwarded even if null.
     */
    @JvmStatic
    fun profileHoursText(currentAccount: Int, user: TLRPC.User?, hours: TL_account.TL_businessWorkHours?): String? =
        facade()?.profileHoursText(currentAccount, user, hours)

    // ---- business bot button / quick-replies chat widgets ----

    @JvmStatic
    fun createBusinessBotButton(context: Context?, parentFragment: BaseFragment?, resourcesProvider: Theme.ResourcesProvider?): View? =
        facade()?.createBusinessBotButton(context, parentFragment, resourcesProvider)

    /**
     * Binds the chat's business bot bar: the bot [botId], its manage link [botUrl] and its
     * [botFlags] as stored for the dialog. did, botId and botFlags are passed through without checks.
     */
    @JvmStatic
    fun bindBusinessBotButton(button: View?, did: Long, botId: Long, botUrl: String?, botFlags: Int) {
        facade()?.bindBusinessBotButton(button, did, botId, botUrl, botFlags)
    }

    /**
     * Null without the module; the bindQuickReplyView and setQuickReplyChecked wrappers below take
     * the view as a plain View.
     */
    @JvmStatic
    fun createQuickReplyView(context: Context?, onDivider: Boolean, resourcesProvider: Theme.ResourcesProvider?): View? =
        facade()?.createQuickReplyView(context, onDivider, resourcesProvider)

    @JvmStatic
    fun createLargeQuickReplyView(context: Context?, resourcesProvider: Theme.ResourcesProvider?): View? =
        facade()?.createLargeQuickReplyView(context, resourcesProvider)

    @JvmStatic
    fun createBusinessLinkView(context: Context?, resourcesProvider: Theme.ResourcesProvider?): View? =
        facade()?.createBusinessLinkView(context, resourcesProvider)

    /**
     * set, query and divider pass through unchanged, and quickReply may be null.
     */
    @JvmStatic
    fun bindQuickReplyView(view: View?, set: Int, quickReply: BusinessQuickReply?, query: String?, divider: Boolean) {
        facade()?.bindQuickReplyView(view, set, quickReply, query, divider)
    }
    @JvmStatic
    fun bindLargeQuickReplyView(view: View?, set: Int, quickReply: BusinessQuickReply?, reorder: Boolean) {
        facade()?.bindLargeQuickReplyView(view, set, quickReply, reorder)
    }
    @JvmStatic
    fun setQuickReplyChecked(view: View?, checked: Boolean, animated: Boolean) {
        // Forwards checked and animated unchanged; does nothing without the module.
        facade()?.setQuickReplyChecked(view, checked, animated)
    }
    @JvmStatic
    fun bindBusinessLinkView(view: View?, link: BusinessLinkWrapper?, divider: Boolean) {
        // Unlike the quick-reply binders, a null link makes the method return before the call when
        // the module is present, so the view is not touched.
        facade()?.bindBusinessLinkView(view, link ?: return, divider)
    }
    @JvmStatic
    fun setQuickReplyReorderable(view: View?, on: Boolean) { facade()?.setQuickReplyReorderable(view, on) }
    /**
     * Returns false both when the module is absent and when the implementation reports false;
     * callers cannot tell these two cases apart.
     */
    @JvmStatic
    fun invalidateQuickReplyViewEmojis(view: View?): Boolean = facade()?.invalidateQuickReplyViewEmojis(view) == true

    // ---- quick-replies attach layout ----

    @JvmStatic
    fun createQuickRepliesAttachLayout(alert: ChatAttachAlert?, context: Context?, resourcesProvider: Theme.ResourcesProvider?, blurredViewFactory: BlurredBackgroundDrawableViewFactory?): View? =
        alert?.let { facade()?.createQuickRepliesAttachLayout(it, context, resourcesProvider, blurredViewFactory) }

    // ---- empty views and rename alerts ----

    @JvmStatic
    fun createQuickRepliesEmptyView(context: Context?, currentAccount: Int, dialogId: Long, topicId: Long, query: String?, resourcesProvider: Theme.ResourcesProvider?): View? =
        facade()?.createQuickRepliesEmptyView(context, currentAccount, dialogId, topicId, query, resourcesProvider)

    /**
     * The link is forwarded even when null; null view without the module.
     */
    @JvmStatic
    fun createBusinessLinksEmptyView(context: Context?, fragment: BaseFragment?, link: TL_account.TL_businessChatLink?, resourcesProvider: Theme.ResourcesProvider?): View? =
        facade()?.createBusinessLinksEmptyView(context, fragment, link, resourcesProvider)

    /**
     * quickReply and onExecute may be null and are forwarded; false without the module.
     */
    @JvmStatic
    fun openRenameQuickReplyAlert(context: Context?, currentAccount: Int, text: String?, quickReply: BusinessQuickReply?, resourcesProvider: Theme.ResourcesProvider?, onExecute: Function1<String?, Unit?>?): Boolean =
        facade()?.openRenameQuickReplyAlert(context, currentAccount, text, quickReply, resourcesProvider, onExecute) == true

    /**
     * A null businessChatLink gives false before any lookup because && short-circuits; a missing
     * module also gives false.
     */
    @JvmStatic
    fun openRenameBusinessLinkAlert(context: Context?, currentAccount: Int, businessChatLink: TL_account.TL_businessChatLink?, resourcesProvider: Theme.ResourcesProvider?): Boolean =
        businessChatLink != null && facade()?.openRenameBusinessLinkAlert(context, currentAccount, businessChatLink, resourcesProvider) == true

    /**
     * Returns the implementation's answer, or false when there is no module; closeParent is
     * forwarded unchanged.
     */
    @JvmStatic
    fun closeBusinessLinkRenameAlert(closeParent: Boolean): Boolean = facade()?.closeBusinessLinkRenameAlert(closeParent) == true
}
