/*
 * Declares every operation the host calls on the Mini Apps module through MiniApps.facade(). The
 * shown callers chain on that lookup with ?., so they get null when no implementation is present.
 * Most members take a host View? and read or change it, so the host can keep those views opaque
 * and route each change back through this interface. Launch inputs travel as a MiniAppsWebRequest,
 * and webRequestFromUrlParts takes parameters that match that class's getters one for one. Event
 * payloads come from webViewEventData, which MiniAppsBotWebView.obj calls either with no arguments
 * or with one key and value.
 */
package org.sylelin.modules.mini_apps

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import org.sylelin.messenger.Utilities
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_bots
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.BottomSheetTabs
import org.sylelin.ui.ActionBar.BottomSheetTabsOverlay
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.RecyclerListView
import org.json.JSONObject

/**
 * Everything the org.sylelin host needs from the Mini Apps surface, exported through the single
 * [MiniApps.facade] seam. Every signature is in terms of the [MiniAppsWebRequest] DTO, raw TL
 * objects (`TLRPC.*`), platform types, and the `MiniApps*` surface types.
 */
interface MiniAppsFeature {
    // Bot-sheet / WebView-sheet actions
    fun requestBotAttachWebView(
        views: View?,
        currentAccount: Int,
        dialogId: Long,
        botId: Long,
        replyToMsgId: Int,
        startParam: String?,
        queryId: Long,
    )

    /**
     * Takes the same views object as requestBotAttachWebView and returns a nullable command
     * string, so callers must handle null.
     */
    fun botAttachStartCommand(views: View?): String?

    fun botAttachNeedReload(views: View?): Boolean

    fun deleteAttachMenuBot(
        currentAccount: Int,
        botId: Long,
        afterDelete: Runnable?,
    )

    // Web-call requests
    fun requestWebViewSheet(
        context: Context?,
        resourcesProvider: Theme.ResourcesProvider?,
        parentActivity: Activity?,
        fragment: BaseFragment?,
        request: MiniAppsWebRequest?,
        botApp: TLRPC.BotApp?,
        user: TLRPC.User?,
        isButtonMenu: Boolean,
        isGame: Boolean,
    ): Boolean

    /**
     * The callback takes four values in order: String?, String?, a TLRPC.InputCheckPasswordSRP?
     * and String?. The Boolean result comes back to the caller directly, apart from the callback.
     */
    fun requestAgeVerificationSheet(
        context: Context?,
        resourcesProvider: Theme.ResourcesProvider?,
        parentActivity: Activity?,
        fragment: BaseFragment?,
        request: MiniAppsWebRequest?,
        user: TLRPC.User?,
        callback: Utilities.Callback4<String?, String?, TLRPC.InputCheckPasswordSRP?, String?>?,
    ): Boolean

    fun closeGuardBotWebApp(
        botId: Long,
        dialogId: Long,
    )

    /**
     * Pairs with hasActiveWebViewSheets. Neither takes arguments, so both act on sheets the
     * implementation tracks itself.
     */
    fun dismissActiveWebViewSheets()

    fun hasActiveWebViewSheets(): Boolean

    fun applyWebViewSheetsNavigationBarColor(color: Int): Int

    /**
     * Reopens a sheet from a BottomSheetTabs.WebTabData rather than a MiniAppsWebRequest. The
     * other inputs match requestWebViewSheet, minus botApp, user and the two flags.
     */
    fun restoreWebViewSheet(
        context: Context?,
        resourcesProvider: Theme.ResourcesProvider?,
        parentActivity: Activity?,
        fragment: BaseFragment?,
        tabData: BottomSheetTabs.WebTabData?,
    ): Boolean

    // Builds a web request from its individual parts
    fun webRequestFromUrlParts(
        currentAccount: Int,
        peerId: Long,
        botId: Long,
        buttonText: String?,
        buttonUrl: String?,
        type: Int,
        replyToMsgId: Int,
        monoforumTopicId: Long,
        silent: Boolean,
        startParam: String?,
        flags: Int,
        compact: Boolean,
        fullscreen: Boolean,
        queryId: Long,
    ): MiniAppsWebRequest?

    // Factories
    fun createBotWebButton(context: Context?): MiniAppsBotWebButton?

    fun webViewThemeParams(resourcesProvider: Theme.ResourcesProvider?): JSONObject?

    fun webViewEventData(vararg keyVals: Any?): JSONObject?

    fun createBotAttachWebLayout(
        parent: ChatAttachAlert?,
        context: Context?,
        resourcesProvider: Theme.ResourcesProvider?,
        delegate: MiniAppsBotWebDelegate?,
    ): View?

    fun updateBotKeyboardColors(view: View?)

    // Bot commands menu and keyboard
    fun createBotCommandsMenuButton(context: Context?): MiniAppsBotCommandsMenuButton?

    fun isBotCommandsMenuWebView(view: View?): Boolean

    /**
     * Setter counterpart of isBotCommandsMenuWebView, taking the same view argument.
     */
    fun setBotCommandsMenuWebView(
        view: View?,
        isWebView: Boolean,
    )

    fun setBotKeyboardPanelHeight(
        view: View?,
        panelHeight: Int,
    )

    fun createBotKeyboard(
        fragment: BaseFragment?,
        context: Context?,
        resourcesProvider: Theme.ResourcesProvider?,
        listener: FloatConsumer?,
    ): MiniAppsBotKeyboard?

    fun setBotKeyboardDelegate(
        view: View?,
        delegate: MiniAppsBotKeyboardDelegate?,
    )

    fun createBotCommandsAdapter(): MiniAppsBotCommandsAdapter?

    fun isBotCommandItem(child: View?): Boolean

    fun botCommandOf(view: View?): String?

    fun setBotKeyboardButtons(
        view: View?,
        buttons: TLRPC.TL_replyKeyboardMarkup?,
    )

    /**
     * Returns a Boolean as well as setting the text, so callers can branch on the outcome of the
     * call.
     */
    fun setBotCommandsMenuText(
        view: View?,
        text: String?,
    ): Boolean

    /**
     * Counterpart of isBotCommandsMenuOpened. Expansion is a separate state with its own pair,
     * setBotCommandsMenuExpanded and isBotCommandsMenuExpanded.
     */
    fun setBotCommandsMenuOpened(
        view: View?,
        opened: Boolean,
    )

    fun isBotCommandsMenuOpened(view: View?): Boolean

    fun isBotCommandsMenuExpanded(view: View?): Boolean

    fun setBotCommandsMenuExpanded(
        view: View?,
        expanded: Boolean,
        animated: Boolean,
    )

    fun invalidateBotKeyboardViews(view: View?)

    fun showBotCommandsMenu(view: View?)

    fun dismissBotCommandsMenu(view: View?)

    fun updateBotCommandsMenuColors(view: View?)

    fun isBotKeyboardFullSize(view: View?): Boolean

    fun botKeyboardHeight(view: View?): Int

    fun createBotCommandsMenuContainer(
        context: Context?,
        onOpenKeyboard: Runnable?,
        onCloseKeyboard: Runnable?,
    ): MiniAppsBotCommandsMenuContainer?

    fun setBotWebButtonMenuButton(
        view: View?,
        button: View?,
    )

    /**
     * Takes any Dialog and answers whether it is the bot web-view one, so callers can test a
     * dialog without knowing its concrete type.
     */
    fun isBotWebViewDialogVisible(dialog: Dialog?): Boolean

    fun isBotSheet(sheet: BottomSheetTabsOverlay.Sheet?): Boolean

    /**
     * Takes no arguments, so the answer comes from state the implementation keeps itself rather
     * than from a passed view.
     */
    fun hasAttachedBotWebViewSheet(): Boolean

    // Views (theme / measure / callback mutations on the opaque view)
    fun isBotAttachWebLayout(view: View?): Boolean

    fun setBotWebButtonMeasuredWidth(
        view: View?,
        width: Int,
    )

    fun botCommandsClipBottom(view: View?): Float

    fun botCommandsMenuContainerOf(view: View?): View?

    fun botCommandsListView(view: View?): RecyclerListView?

    fun botCommandViewClass(): Class<*>?

    // Bot-sheet WebView lifecycle
    fun destroyBotWebView(view: View?)

    fun botAttachSetMeasureOffsetY(
        view: View?,
        offsetY: Int,
    )

    fun botAttachCanExpandByRequest(view: View?): Boolean

    fun botAttachDisallowSwipeOffsetAnimation(view: View?)

    /**
     * Takes from and to colors plus an ActionBar and a Utilities.Callback that receives a
     * RecyclerListView?. Every argument except the two colors may be null.
     */
    fun botAttachAnimateActionBarColors(
        view: View?,
        from: Int,
        to: Int,
        actionBar: ActionBar?,
        themeDelegate: Utilities.Callback<RecyclerListView?>?,
    )

    fun botAttachSetCustomBackground(
        view: View?,
        color: Int,
    )

    fun botAttachSetCustomActionBarBackground(
        view: View?,
        color: Int,
    )

    /**
     * Maps a fragment's AttachedSheet to a BottomSheetTabsOverlay.SheetView, and both the argument
     * and the result are nullable.
     */
    fun botAttachedSheetWindowView(attachedSheet: BaseFragment.AttachedSheet?): BottomSheetTabsOverlay.SheetView?

    fun botAttachIsBotButtonAvailable(views: View?): Boolean

    fun botAttachPressMainButton(views: View?)

    fun botAttachOnInvoiceStatusUpdate(
        views: View?,
        slug: String?,
        status: String?,
    )

    fun botAttachShowJustAddedBulletin(views: View?)

    fun botAttachSetAllowSwipes(
        views: View?,
        allow: Boolean,
    )

    fun botAttachSettingsItem(views: View?): View?

    fun botAttachSetNeedCloseConfirmation(
        views: View?,
        need: Boolean,
    )

    /**
     * Builds a Drawable from one color with no view argument, so it can be called before any bot
     * view exists.
     */
    fun mainButtonRippleDrawable(color: Int): Drawable?

    // Bot permissions, biometry, location, privacy and verification
    fun botBiometry(
        context: Context?,
        currentAccount: Int,
        botId: Long,
    ): MiniAppsBotBiometry?

    fun botBiometryEntries(
        context: Context?,
        currentAccount: Int,
        callback: Utilities.Callback<List<*>?>?,
    )

    /**
     * Like botBiometry, it is keyed by context, account and bot id, and its result is nullable.
     */
    fun botLocation(
        context: Context?,
        currentAccount: Int,
        botId: Long,
    ): MiniAppsBotLocation?

    fun clearBotPermissions()

    fun createBiometrySettingsFragment(): BaseFragment?

    fun isEmojiStatusAccessRequested(
        context: Context?,
        currentAccount: Int,
        botId: Long,
    ): Boolean

    /**
     * Returns a Boolean to the caller, unlike openBotVerify, which returns nothing and also takes
     * TL_bots.botVerifierSettings.
     */
    fun openBotPrivacy(
        currentAccount: Int,
        botId: Long,
    ): Boolean

    fun openBotVerify(
        currentAccount: Int,
        botId: Long,
        settings: TL_bots.botVerifierSettings?,
    )
}
