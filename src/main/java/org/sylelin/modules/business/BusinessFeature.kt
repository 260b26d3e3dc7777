/*
 * Declares the contract a business module implements for quick replies, business chat links,
 * connected business bots, working hours and locations. Methods that need one take an account
 * index. There are three kinds of members: data methods that load, look up or change state;
 * factory methods that return nullable views; and bind or set methods that update a view passed
 * back in. Navigation and alert methods return a Boolean, so a caller can tell whether the
 * implementation handled the request. The interface holds no state of its own, and any caching or
 * load order is left to the implementation.
 */
package org.sylelin.modules.business

import android.content.Context
import android.view.View

import java.util.ArrayList


import org.sylelin.messenger.Utilities
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_account
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory

/**
 * Module facade for business features.
 */
interface BusinessFeature {
    /**
     * Returns a nullable list typed only as Any, so callers must check for null and cast elements
     * themselves; hasQuickReplies gives a Boolean answer without exposing the list.
     */
    fun quickReplies(currentAccount: Int): List<Any>?
    fun hasQuickReplies(currentAccount: Int): Boolean
    fun loadQuickReplies(currentAccount: Int)
    /**
     * Takes a cache name and hash along with the update and reports a Boolean result to the
     * caller.
     */
    fun processQuickReplyUpdate(currentAccount: Int, update: TLRPC.Update, cacheName: String, cacheHash: Int): Boolean
    /**
     * Both lookups, by id and by name, have nullable results, so callers must handle a quick reply
     * that is not found.
     */
    fun findQuickReplyById(currentAccount: Int, id: Int): BusinessQuickReply?
    fun findQuickReplyByName(currentAccount: Int, name: String): BusinessQuickReply?
    fun checkLocalQuickReplyMessages(currentAccount: Int, messages: ArrayList<*>?)
    /**
     * Like the check method above, takes an ArrayList of unspecified element type that may be
     * null.
     */
    fun deleteLocalQuickReplyMessages(currentAccount: Int, messages: ArrayList<*>?)
    fun renameQuickReply(currentAccount: Int, id: Int, name: String)
    /**
     * These three checks work from a cache name string alone, with no account index.
     */
    fun isSpecialQuickReply(cacheName: String): Boolean
    fun isGreetingQuickReply(cacheName: String): Boolean
    fun isAwayQuickReply(cacheName: String): Boolean

    fun loadBusinessLinks(currentAccount: Int)
    /**
     * The result is nullable, so a slug may match no link.
     */
    fun findBusinessLink(currentAccount: Int, slug: String): TL_account.TL_businessChatLink?
    fun editBusinessLinkMessage(currentAccount: Int, link: TL_account.TL_businessChatLink, text: CharSequence, entities: Array<TLRPC.MessageEntity>?, callback: Runnable?)
    /**
     * A plain string helper that needs no account index.
     */
    fun stripHttps(link: String): String

    fun invalidateBusinessBots(currentAccount: Int, force: Boolean)
    /**
     * The four business flags come from the module as plain Int values instead of being declared
     * as constants here.
     */
    fun businessFlagNewChats(): Int
    fun businessFlagExistingChats(): Int
    fun businessFlagNonContacts(): Int
    fun businessFlagContacts(): Int
    /**
     * Returns what is currently held for the account, possibly null; loadBusinessBots requests the
     * data and passes a possibly null result to an optional callback.
     */
    fun businessBots(currentAccount: Int): TL_account.connectedBots?
    fun loadBusinessBots(currentAccount: Int, callback: Utilities.Callback<TL_account.connectedBots?>?)

    /**
     * Builds a nullable String from a user and work hours, and both inputs may be null.
     */
    fun profileHoursText(currentAccount: Int, user: TLRPC.User?, tlWorkHours: TL_account.TL_businessWorkHours?): String?
    fun loadTimezones(currentAccount: Int)

    /**
     * Every factory returns a nullable View, so callers must handle an implementation that builds
     * nothing.
     */
    fun createQuickRepliesEmptyView(context: Context?, currentAccount: Int, dialogId: Long, did: Long, query: String?, resourcesProvider: Theme.ResourcesProvider?): View?
    fun createProfileHoursCell(context: Context?, resourcesProvider: Theme.ResourcesProvider?, onEditTimezone: Function1<TL_account.TL_businessWorkHours, Unit>?): View?
    fun createProfileLocationCell(context: Context?, resourcesProvider: Theme.ResourcesProvider?): View?
    fun createBusinessLinksEmptyView(context: Context?, fragment: BaseFragment?, tlChatLink: TL_account.TL_businessChatLink?, resourcesProvider: Theme.ResourcesProvider?): View?
    fun createBusinessLinkView(context: Context?, resourcesProvider: Theme.ResourcesProvider?): View?
    fun createQuickReplyView(context: Context?, removable: Boolean, resourcesProvider: Theme.ResourcesProvider?): View?
    fun createLargeQuickReplyView(context: Context?, resourcesProvider: Theme.ResourcesProvider?): View?
    fun createQuickRepliesAttachLayout(
        alert: ChatAttachAlert,
        context: Context?,
        resourcesProvider: Theme.ResourcesProvider?,
        blurredBackgroundDrawableViewFactory: BlurredBackgroundDrawableViewFactory?,
    ): View?
    fun createBusinessBotButton(context: Context?, fragment: BaseFragment?, resourcesProvider: Theme.ResourcesProvider?): View?

    fun bindQuickReplyView(view: View?, currentAccount: Int, quickReply: BusinessQuickReply?, drawable: String?, checked: Boolean)
    /**
     * The bind and set methods take a nullable View typed only as View, so the concrete view they
     * expect is set by the implementation, not by these signatures.
     */
    fun bindLargeQuickReplyView(view: View?, currentAccount: Int, quickReply: BusinessQuickReply?, checked: Boolean)
    fun bindProfileLocationCell(view: View?, location: TLRPC.TL_businessLocation?, animated: Boolean)
    fun bindProfileHoursCell(view: View?, tlWorkHours: TL_account.TL_businessWorkHours?, animated: Boolean, isHoursExpanded: Boolean, divider: Boolean)
    fun setProfileHoursCellTimezoneSwitch(view: View?, onClickListener: View.OnClickListener?)
    fun setQuickReplyChecked(view: View?, checked: Boolean, animated: Boolean)
    fun setQuickReplyReorderable(view: View?, reorderable: Boolean)
    /**
     * Takes the wrapper rather than the raw link, so two bindings of the same content compare
     * equal.
     */
    fun bindBusinessLinkView(view: View?, link: BusinessLinkWrapper, animated: Boolean)
    fun bindBusinessBotButton(view: View?, dialogId: Long, botId: Long, statValue: String?, imageKey: Int)
    fun invalidateQuickReplyViewEmojis(view: View?): Boolean
    fun updateProfileHoursCellColors(view: View?)
    /**
     * Takes only an animation flag, with no view, context or account, and reports a Boolean.
     */
    fun closeBusinessLinkRenameAlert(animated: Boolean): Boolean

    /**
     * Each open method takes a nullable parent fragment and returns a Boolean.
     */
    fun openQuickReplies(parentFragment: BaseFragment?): Boolean
    fun openGreetMessages(parentFragment: BaseFragment?): Boolean
    fun openAwayMessages(parentFragment: BaseFragment?): Boolean
    fun openChatbots(parentFragment: BaseFragment?): Boolean
    fun openChatbotSheet(context: Context?, bot: TL_account.TL_connectedBot?, callback: Runnable?, resourcesProvider: Theme.ResourcesProvider?): Boolean
    fun openBusinessLocation(parentFragment: BaseFragment?): Boolean
    fun openOpeningHours(parentFragment: BaseFragment?): Boolean
    fun openBusinessIntro(parentFragment: BaseFragment?): Boolean
    fun openBusinessLinks(parentFragment: BaseFragment?): Boolean
    /**
     * The callback receives the nullable new name; its Unit? return type still accepts an ordinary
     * Kotlin lambda.
     */
    fun openRenameQuickReplyAlert(context: Context?, currentAccount: Int, editingName: String?, editingQuickReply: BusinessQuickReply?, resourcesProvider: Theme.ResourcesProvider?, whenRenamed: Function1<String?, Unit?>?): Boolean
    fun openRenameBusinessLinkAlert(context: Context?, currentAccount: Int, link: TL_account.TL_businessChatLink, resourcesProvider: Theme.ResourcesProvider?): Boolean
}
