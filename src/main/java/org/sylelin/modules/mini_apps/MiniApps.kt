/*
 * Gives static, Java-callable access to the optional mini_apps module: bot permissions, web view
 * sheets, and the bot attach layout with its commands menu, keyboard and web button. Every method
 * looks up MiniAppsFeature through facade() on each call and forwards to it. When the lookup gives
 * null, Boolean queries return false, numeric ones return 0, object getters return null, and
 * actions do nothing. The one exception is loadBiometryBots, which still runs onReady. The only
 * state kept here is the hasBiometryBots flag, written from the module's callback in
 * loadBiometryBots and read by hasBiometryBots().
 */
package org.sylelin.modules.mini_apps

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import org.sylelin.messenger.Utilities
import org.sylelin.modules.ModuleManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_bots
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.BottomSheetTabsOverlay
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.RecyclerListView
import org.json.JSONObject

/**
 * Public facade of the `mini_apps` module.
 */
object MiniApps {

    /**
     * Resolves the module under the key mini_apps; nothing here caches the result, so availability
     * is checked again on every call.
     */
    @JvmStatic
    fun facade(): MiniAppsFeature? =
        ModuleManager.facade("mini_apps", MiniAppsFeature::class.java)

    /**
     * The == true comparison maps a missing module, and so a null Boolean?, to false.
     */
    @JvmStatic
    fun hasActiveSheets(): Boolean = facade()?.hasActiveWebViewSheets() == true

    /**
     * dialog may be null and is passed through; the result is false when the module is absent or
     * reports false.
     */
    @JvmStatic
    fun isBotDialog(dialog: Dialog?): Boolean = facade()?.isBotWebViewDialogVisible(dialog) == true

    @JvmStatic
    fun isBotSheet(sheet: BottomSheetTabsOverlay.Sheet?): Boolean = facade()?.isBotSheet(sheet) == true

    /**
     * Null both when the module is absent and when the module returns null for this sheet; callers
     * cannot tell these apart.
     */
    @JvmStatic
    fun botAttachedSheetWindowView(sheet: BaseFragment.AttachedSheet?): BottomSheetTabsOverlay.SheetView? =
        facade()?.botAttachedSheetWindowView(sheet)

    /** Loads the biometry bots and updates [hasBiometryBots]; [onReady] runs afterwards. */
    @JvmStatic
    fun loadBiometryBots(context: Context, account: Int, onReady: Runnable?) {
        // Read once into a local so the null test and the later call use the same lookup.
        val module = facade()
        if (module == null) {
            // Without the module, onReady still runs straight away, and hasBiometryBots keeps its
            // previous value, which is false unless an earlier load set it.
            onReady?.run()
        } else {
            // The flag is written before onReady runs, so onReady already sees the new value
            // through hasBiometryBots(). Null or empty entries give false, and one or more entries
            // give true; until the module calls back, readers see the old value.
            module.botBiometryEntries(context, account) { entries ->
                hasBiometryBots = entries?.isNotEmpty() == true
                onReady?.run()
            }
        }
    }

    /** Synchronous read of the biometry bots gate, as set by [loadBiometryBots]. */
    @JvmStatic
    fun hasBiometryBots(): Boolean = hasBiometryBots

    /**
     * Null without the module, so callers must check it before calling asked or granted.
     */
    @JvmStatic
    fun botLocation(context: Context, currentAccount: Int, botId: Long): MiniAppsBotLocation? =
            facade()?.botLocation(context, currentAccount, botId)

    /**
     * Like botLocation, this is null without the module; the grant state is read and set through
     * the returned object.
     */
    @JvmStatic
    fun botBiometry(context: Context, currentAccount: Int, botId: Long): MiniAppsBotBiometry? =
            facade()?.botBiometry(context, currentAccount, botId)

    /**
     * Uses ?: false instead of == true; the result is the same, false when the module is absent.
     */
    @JvmStatic
    fun isEmojiStatusRequested(context: Context, currentAccount: Int, botId: Long): Boolean =
            facade()?.isEmojiStatusAccessRequested(context, currentAccount, botId) ?: false

    @JvmStatic
    fun clearBotPermissions() {
        // Does nothing without the module; there is no return value to show whether anything was
        // cleared.
        facade()?.clearBotPermissions()
    }

    /** Null when the feature is absent. */
    @JvmStatic
    fun biometrySettingsFragment(): BaseFragment? = facade()?.createBiometrySettingsFragment()

    /**
     * True only when the module exists and itself returns true.
     */
    @JvmStatic
    fun openPrivacy(currentAccount: Int, peerId: Long): Boolean =
            facade()?.openBotPrivacy(currentAccount, peerId) == true

    /** Opens the bot verification flow. */
    @JvmStatic
    fun openVerify(currentAccount: Int, peerId: Long, settings: TL_bots.botVerifierSettings) {
        // Returns Unit, so a caller cannot tell whether the flow opened or the module was absent.
        facade()?.openBotVerify(currentAccount, peerId, settings)
    }

    @JvmStatic
    fun deleteAttachMenuBot(currentAccount: Int, botId: Long, onDeleted: Runnable?) {
        // onDeleted is handed to the module; with no module it never runs, unlike onReady in
        // loadBiometryBots.
        facade()?.deleteAttachMenuBot(currentAccount, botId, onDeleted)
    }

    /**
     * Null without the module, so web view theme code needs its own fallback.
     */
    @JvmStatic
    fun themeParams(resourcesProvider: Theme.ResourcesProvider?): JSONObject? =
        facade()?.webViewThemeParams(resourcesProvider)

    /**
     * color is passed on unchanged; the result is null without the module.
     */
    @JvmStatic
    fun mainButtonRipple(color: Int): Drawable? = facade()?.mainButtonRippleDrawable(color)

    /** Builds a web view request from URL parts, or null when the feature is absent. */
    @JvmStatic
    fun webViewRequest(
        currentAccount: Int,
        botId: Long,
        peerId: Long,
        startParam: String?,
        url: String?,
        originType: Int,
        reqScreen: Int,
        threadId: Long,
        fullscreenApi: Boolean,
        defaultFullscreenMode: String?,
        fallbackColor: Int,
        fallbackCanSetActionBar: Boolean,
        addToAttachmentPending: Boolean,
        silent: Long = 0L
    ): MiniAppsWebRequest? =
        facade()?.webRequestFromUrlParts(
            currentAccount,
            botId,
            peerId,
            startParam,
            url,
            originType,
            reqScreen,
            threadId,
            fullscreenApi,
            defaultFullscreenMode,
            fallbackColor,
            fallbackCanSetActionBar,
            addToAttachmentPending,
            silent
        )

    /**
     * Accepts any View?; this layer checks neither its type nor null.
     */
    @JvmStatic
    fun botCommandsMenuContainerOf(recyclerListView: View?): View? =
        facade()?.botCommandsMenuContainerOf(recyclerListView)

    @JvmStatic
    fun isBotAttachLayout(view: View?): Boolean = facade()?.isBotAttachWebLayout(view) == true

    @JvmStatic fun hasAttachedBotWebViewSheet(): Boolean = facade()?.hasAttachedBotWebViewSheet() == true

    @JvmStatic fun closeGuardBotWebApp(dialogId: Long, botId: Long) {
        // The argument order flips here: callers pass dialogId then botId, while the feature
        // method receives botId then dialogId.
        facade()?.closeGuardBotWebApp(botId, dialogId)
    }

    /** Bot commands menu of the attach layout. */
    @JvmStatic
    fun isBotCommandsMenuOpened(botAttachLayout: View?): Boolean =
        facade()?.isBotCommandsMenuOpened(botAttachLayout) == true

    /**
     * As with the other attach-layout methods, a null botAttachLayout is not filtered here and
     * reaches the module as null.
     */
    @JvmStatic
    fun setBotCommandsMenuOpened(botAttachLayout: View?, opened: Boolean) {
        facade()?.setBotCommandsMenuOpened(botAttachLayout, opened)
    }

    @JvmStatic
    fun setBotCommandsMenuExpanded(botAttachLayout: View?, value: Boolean, animated: Boolean) {
        facade()?.setBotCommandsMenuExpanded(botAttachLayout, value, animated)
    }

    @JvmStatic
    fun isBotCommandsMenuExpanded(botAttachLayout: View?): Boolean =
        facade()?.isBotCommandsMenuExpanded(botAttachLayout) == true

    @JvmStatic
    fun isBotCommandsMenuWebView(botAttachLayout: View?): Boolean =
        facade()?.isBotCommandsMenuWebView(botAttachLayout) == true

    @JvmStatic
    fun setBotCommandsMenuWebView(botAttachLayout: View?, value: Boolean) {
        facade()?.setBotCommandsMenuWebView(botAttachLayout, value)
    }

    /**
     * False both when the module is absent and when it reports false.
     */
    @JvmStatic
    fun setBotCommandsMenuText(botAttachLayout: View?, text: String): Boolean =
        facade()?.setBotCommandsMenuText(botAttachLayout, text) == true

    @JvmStatic
    fun botCommandsListView(botAttachLayout: View?): RecyclerListView? =
        facade()?.botCommandsListView(botAttachLayout)

    @JvmStatic
    fun dismissBotCommandsMenu(botAttachLayout: View?) {
        facade()?.dismissBotCommandsMenu(botAttachLayout)
    }

    @JvmStatic
    fun showBotCommandsMenu(botAttachLayout: View?) {
        facade()?.showBotCommandsMenu(botAttachLayout)
    }

    @JvmStatic
    fun updateBotCommandsMenuColors(botAttachLayout: View?) {
        facade()?.updateBotCommandsMenuColors(botAttachLayout)
    }

    @JvmStatic
    fun botCommandsClipBottom(botAttachLayout: View?): Float =
        facade()?.botCommandsClipBottom(botAttachLayout) ?: 0f

    /** Attach-layout keyboard getters and setters; 0, false or no-op when the feature is absent. */
    @JvmStatic
    fun botKeyboardHeight(botAttachLayout: View?): Int =
        facade()?.botKeyboardHeight(botAttachLayout) ?: 0

    /**
     * value is forwarded unchecked; no range is enforced here.
     */
    @JvmStatic
    fun setBotKeyboardPanelHeight(botAttachLayout: View?, value: Int) {
        facade()?.setBotKeyboardPanelHeight(botAttachLayout, value)
    }

    /**
     * markup may be null and is passed on without checks.
     */
    @JvmStatic
    fun setBotKeyboardButtons(
            botAttachLayout: View?,
            markup: TLRPC.TL_replyKeyboardMarkup?
    ) {
        facade()?.setBotKeyboardButtons(botAttachLayout, markup)
    }

    @JvmStatic
    fun isBotKeyboardFullSize(botAttachLayout: View?): Boolean =
        facade()?.isBotKeyboardFullSize(botAttachLayout) == true

    @JvmStatic
    fun updateBotKeyboardColors(botAttachLayout: View?) {
        facade()?.updateBotKeyboardColors(botAttachLayout)
    }

    @JvmStatic
    fun invalidateBotKeyboardViews(botAttachLayout: View?) {
        facade()?.invalidateBotKeyboardViews(botAttachLayout)
    }

    /**
     * A null delegate is forwarded as is; what it means is left to the module.
     */
    @JvmStatic
    fun setBotKeyboardDelegate(
            botAttachLayout: View?,
            delegate: MiniAppsBotKeyboardDelegate?
    ) {
        facade()?.setBotKeyboardDelegate(botAttachLayout, delegate)
    }

    @JvmStatic
    fun setBotWebButtonMenuButton(
            botAttachLayout: View?,
            botWebButton: View?
    ) {
        facade()?.setBotWebButtonMenuButton(botAttachLayout, botWebButton)
    }

    @JvmStatic
    fun setBotWebButtonMeasuredWidth(botAttachLayout: View?, width: Int) {
        facade()?.setBotWebButtonMeasuredWidth(botAttachLayout, width)
    }

    /**
     * Null when the module is absent or returns no command, with no way for the caller to tell
     * which.
     */
    @JvmStatic
    fun botAttachStartCommand(botAttachLayout: View?): String? =
        facade()?.botAttachStartCommand(botAttachLayout)

    @JvmStatic
    fun botAttachNeedReload(botAttachLayout: View?): Boolean =
        facade()?.botAttachNeedReload(botAttachLayout) == true

    @JvmStatic
    fun botAttachDisallowSwipeOffsetAnimation(botAttachLayout: View?) {
        facade()?.botAttachDisallowSwipeOffsetAnimation(botAttachLayout)
    }

    @JvmStatic
    fun botAttachShowJustAddedBulletin(botAttachLayout: View?) {
        facade()?.botAttachShowJustAddedBulletin(botAttachLayout)
    }

    @JvmStatic
    fun botAttachSetNeedCloseConfirmation(botAttachLayout: View?, value: Boolean) {
        facade()?.botAttachSetNeedCloseConfirmation(botAttachLayout, value)
    }

    @JvmStatic
    fun botAttachSetAllowSwipes(botAttachLayout: View?, value: Boolean) {
        facade()?.botAttachSetAllowSwipes(botAttachLayout, value)
    }

    @JvmStatic
    fun botAttachSetCustomBackground(botAttachLayout: View?, color: Int) {
        facade()?.botAttachSetCustomBackground(botAttachLayout, color)
    }

    @JvmStatic
    fun botAttachSetCustomActionBarBackground(botAttachLayout: View?, color: Int) {
        facade()?.botAttachSetCustomActionBarBackground(botAttachLayout, color)
    }

    @JvmStatic
    fun botAttachSetMeasureOffsetY(botAttachLayout: View?, y: Int) {
        facade()?.botAttachSetMeasureOffsetY(botAttachLayout, y)
    }

    @JvmStatic
    fun botAttachPressMainButton(botAttachLayout: View?) {
        // Has no return value, so callers cannot tell whether a press reached a main button.
        facade()?.botAttachPressMainButton(botAttachLayout)
    }

    /**
     * slug and status are forwarded unchecked and may both be null.
     */
    @JvmStatic
    fun botAttachOnInvoiceStatusUpdate(
            botAttachLayout: View?,
            slug: String?,
            status: String?
    ) {
        facade()?.botAttachOnInvoiceStatusUpdate(botAttachLayout, slug, status)
    }

    @JvmStatic
    fun botAttachCanExpandByRequest(botAttachLayout: View?): Boolean =
        facade()?.botAttachCanExpandByRequest(botAttachLayout) == true

    @JvmStatic
    fun botAttachIsBotButtonAvailable(botAttachLayout: View?): Boolean =
        facade()?.botAttachIsBotButtonAvailable(botAttachLayout) == true

    /** Attach-layout bot settings item; null when the feature is absent. */
    @JvmStatic
    fun botAttachSettingsItem(botAttachLayout: View?): View? =
        facade()?.botAttachSettingsItem(botAttachLayout)

    @JvmStatic
    fun botAttachAnimateActionBarColors(
            botAttachLayout: View?,
            backgroundColor: Int,
            actionBarColor: Int,
            backActionBar: ActionBar?,
            onComplete: Utilities.Callback<RecyclerListView?>?
    ) {
        // onComplete is handed to the module; without it the callback never fires, so code waiting
        // on it does not continue.
        facade()?.botAttachAnimateActionBarColors(
            botAttachLayout,
            backgroundColor,
            actionBarColor,
            backActionBar,
            onComplete
        )
    }

    @JvmStatic
    fun destroyBotWebView(containerWithWebView: View?) {
        // Does nothing without the module, so the web view in that container is not destroyed
        // here.
        facade()?.destroyBotWebView(containerWithWebView)
    }

    /** Opens the web view sheet for an already-built request. */
    @JvmStatic
    fun openWebViewSheet(
        context: Context,
        resourcesProvider: Theme.ResourcesProvider?,
        parentActivity: Activity?,
        parentFragment: BaseFragment?,
        request: MiniAppsWebRequest,
        botApp: TLRPC.BotApp?,
        user: TLRPC.User?,
        asSimple: Boolean,
        fromMenuPending: Boolean
    ): Boolean {
        // Stored once so the null test and the call use the same lookup; && skips
        // requestWebViewSheet and returns false when the module is absent.
        val module = facade()
        return module != null && module.requestWebViewSheet(
            context,
            resourcesProvider,
            parentActivity,
            parentFragment,
            request,
            botApp,
            user,
            asSimple,
            fromMenuPending
        )
    }

    @JvmStatic
    fun openAgeVerificationSheet(
        context: Context,
        containerResourcesProvider: Theme.ResourcesProvider?,
        parentActivity: Activity?,
        parentFragment: BaseFragment?,
        request: MiniAppsWebRequest,
        bot: TLRPC.User?,
        callback: Utilities.Callback4<String?, String?, TLRPC.InputCheckPasswordSRP?, String?>?
    ): Boolean {
        val module = facade()
        // Same shape as openWebViewSheet; with no module, false is returned and callback is never
        // invoked.
        return module != null && module.requestAgeVerificationSheet(
            context,
            containerResourcesProvider,
            parentActivity,
            parentFragment,
            request,
            bot,
            callback
        )
    }

    /** Biometry-bots gate, set by [loadBiometryBots]. */
    @Volatile
    private var hasBiometryBots: Boolean = false

}
