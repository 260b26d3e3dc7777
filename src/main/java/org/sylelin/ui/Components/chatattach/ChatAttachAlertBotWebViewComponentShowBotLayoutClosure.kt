/*
 * Applies callbacks from a bot's web app in the attach sheet to the sheet's views. Colour
 * callbacks go to the action bar and the web view's background. Main-button setup updates the
 * button and, on a visibility change, cross-fades it with the sheet's button row, while progress
 * fades on its own. Closing and swipe rules go to MiniApps with the layout read from webViewLayout
 * at call time. Secondary button, back, settings, expand and invoice callbacks do nothing.
 */
package org.sylelin.ui.Components.chatattach

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import java.util.concurrent.atomic.AtomicReference
import org.sylelin.modules.mini_apps.MiniApps
import org.sylelin.modules.mini_apps.MiniAppsBotWebDelegate
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Components.ChatAttachAlert.AttachAlertLayout

/**
 * What a bot's web page in the attach sheet asks of the sheet ([component]): its main button under
 * the page (in place of the sheet's button row), its progress, colours, closing and swipes. The page
 * is the layout in [webViewLayout], made for [botId] with [startCommand].
 */
class ChatAttachAlertBotWebViewComponentShowBotLayoutClosure(
    private val webViewLayout: AtomicReference<AttachAlertLayout?>,
    private val component: ChatAttachAlertBotWebViewComponent,
    private val startCommand: String?,
    private val botId: Long,
) : MiniAppsBotWebDelegate {
    /** The main button's show or hide animation while it runs. */
    @JvmField var botButtonAnimator: Animator? = null

    /**
     * Only color is used here, and the other two arguments are ignored.
     */
    override fun onWebAppSetActionBarColor(color: Int, tabCoolColor: Int, isBackgroundDark: Boolean) {
        component.sheetActionBar?.setBackgroundColor(color)
    }

    override fun onWebAppSetBackgroundColor(color: Int) {
        // The flag is set along with the colour, marking that the web app chose its own
        // background.
        component.setHasOverridenWebviewBackgroundColor(true)
        component.setOverridenWebviewBackgroundColor(color)
    }

    override fun onSetupMainButton(isVisible: Boolean, isActive: Boolean, text: String?, color: Long, textColor: Int, backgroundColor: Int, isProgressVisible: Boolean, hasShineEffect: Boolean) {
        // Nothing is applied while the sheet has no main button view.
        val button = component.botMainButtonTextView ?: return
        // isActive only toggles whether the button is clickable, not whether it shows.
        button.isClickable = isActive
        button.setText(text ?: "")
        button.setTextColor(textColor)
        button.setBackgroundColor(backgroundColor)
        // The main button takes the place of the sheet's button row: one fades in as the other fades out.
        if (component.botButtonWasVisible != isVisible) {
            // The flag is updated before animating, so a repeated call with the same visibility
            // starts no second fade.
            component.botButtonWasVisible = isVisible
            // A running fade is cancelled so two animations don't drive the same alpha values.
            botButtonAnimator?.cancel()
            val animator = AnimatorSet()
            animator.playTogether(
                ObjectAnimator.ofFloat(button, View.ALPHA, if (isVisible) 1f else 0f),
                ObjectAnimator.ofFloat(component.buttonsRecyclerViewWrapper, View.ALPHA, if (isVisible) 0f else 1f),
            )
            animator.addListener(ChatAttachAlertBotWebViewComponentShowBotLayoutOnSetupMainButtonClosure1x2(isVisible, component, this))
            botButtonAnimator = animator
            animator.start()
        }
        // Without a progress view the method ends here.
        val progress = component.botProgressView ?: return
        if (component.botButtonProgressWasVisible != isProgressVisible) {
            // The view is made visible before fading so a fade-in can show.
            // botButtonProgressWasVisible isn't changed in this method, and the end listener
            // receives the target visibility.
            progress.visibility = View.VISIBLE
            progress.animate().alpha(if (isProgressVisible) 1f else 0f).setDuration(250)
                .setListener(ChatAttachAlertBotWebViewComponentShowBotLayoutOnSetupMainButtonClosure1x3(component, isProgressVisible)).start()
        }
    }

    /**
     * This and the empty callbacks below accept their calls and ignore them.
     */
    override fun onSetupSecondaryButton(isVisible: Boolean, isActive: Boolean, text: String?, color: Long, textColor: Int, backgroundColor: Int, isProgressVisible: Boolean, hasShineEffect: Boolean, position: String?) {}

    override fun onSetBackButtonVisible(visible: Boolean) {}

    override fun onSetSettingsButtonVisible(visible: Boolean) {}

    override fun onWebAppExpand() {}

    override fun onWebAppSetupClosingBehavior(needConfirmation: Boolean) {
        MiniApps.botAttachSetNeedCloseConfirmation(webViewLayout.get(), needConfirmation)
    }

    override fun onWebAppSwipingBehavior(allowSwipes: Boolean) {
        MiniApps.botAttachSetAllowSwipes(webViewLayout.get(), allowSwipes)
    }

    override fun onWebAppSwitchInlineQuery(botUser: TLRPC.User?, query: String?, types: List<String>?) {
        // The bot, query and chat types are unused, and the sheet is just dismissed.
        component.dismiss(true)
    }

    override fun onCloseRequested(confirmed: Runnable?) {
        // Closing goes back to the sheet's gallery when the bot's page is the one shown.
        if (component.sheetCurrentAttachLayout !== webViewLayout.get()) return
        confirmed?.run()
        // Without a photo layout the whole sheet is dismissed.
        component.sheetPhotoLayout?.let { component.showLayout(it) } ?: component.dismiss()
    }

    override fun onWebAppOpenInvoice(inputInvoice: TLRPC.InputInvoice?, eventType: String?, reqObj: TLObject?) {}
}
