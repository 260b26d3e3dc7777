/*
 * Receives the calls a Mini App web frame makes on its host: colors, main and secondary button
 * setup, back and settings button visibility, closing, invoices and permission results. Members
 * without a body must be implemented. The rest default to doing nothing or to fixed answers, and
 * both tab-close paths fall through to onCloseRequested with no confirmation runnable.
 */
package org.sylelin.modules.mini_apps

import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC

/**
 * Host-side callback surface for a Mini App web frame. The callbacks use raw TL objects
 * (`TLRPC.*`, `TLObject`) and primitives.
 */
interface MiniAppsBotWebDelegate {
    fun onWebAppSetActionBarColor(color: Int, tabCoolColor: Int, isBackgroundDark: Boolean)

    fun onWebAppSetBackgroundColor(color: Int)

    /**
     * The default is a no-op, so hosts that do not tint the navigation bar need not override it.
     */
    fun onWebAppSetNavigationBarColor(color: Int) {}

    fun onSetupMainButton(
        isVisible: Boolean,
        isActive: Boolean,
        text: String?,
        color: Long,
        textColor: Int,
        backgroundColor: Int,
        isProgressVisible: Boolean,
        hasShineEffect: Boolean,
    )

    fun onSetupSecondaryButton(
        isVisible: Boolean,
        isActive: Boolean,
        text: String?,
        color: Long,
        textColor: Int,
        backgroundColor: Int,
        isProgressVisible: Boolean,
        hasShineEffect: Boolean,
        position: String?,
    )

    fun onSetBackButtonVisible(visible: Boolean)
    fun onSetSettingsButtonVisible(visible: Boolean)
    fun onWebAppExpand()
    fun onWebAppSetupClosingBehavior(needConfirmation: Boolean)
    fun onWebAppSwipingBehavior(allowSwipes: Boolean)
    fun onWebAppSwitchInlineQuery(botUser: TLRPC.User?, query: String?, types: List<String>?)
    fun onSharedTo(dialogIds: ArrayList<Long?>?) {}
    fun onOrientationLockChanged(locked: Boolean) {}
    fun onSendWebViewData(data: String?) {}
    fun onWebAppReady() {}
    fun onWebAppBackgroundChanged(pattern: Boolean, color: Int) {}
    fun onLocationGranted(allowed: Boolean) {}
    fun onEmojiStatusGranted(allowed: Boolean) {}
    fun onEmojiStatusSet(document: TLRPC.Document?) {}

    /**
     * Returns a status string to the caller. Any host that does not override this reports
     * "UNSUPPORTED", whatever expand and canBeLocked are.
     */
    fun onFullscreenRequested(
        expand: Boolean,
        canBeLocked: Boolean,
    ): String = "UNSUPPORTED"

    /**
     * Defaults to false, so clipboard access reads as unavailable unless a host overrides it.
     */
    fun isClipboardAvailable(): Boolean = false

    fun onOpenBackFromTabs() {}

    fun onCloseToTabs() {
        onCloseRequested(null)
    }

    fun onInstantClose() {
        onCloseRequested(null)
    }

    /**
     * Closes the Mini App.
     */
    fun onCloseRequested(confirmed: Runnable?)

    /**
     * Opens an invoice for the Mini App; [reqObj] is an optional `TLObject` request.
     */
    fun onWebAppOpenInvoice(
        inputInvoice: TLRPC.InputInvoice?,
        eventType: String?,
        reqObj: TLObject?,
    )
}
