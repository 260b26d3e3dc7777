/*
 * Extends MentionsContainerView so that its open, close, inline-bot context search, context click
 * and scroll events are handled by reading and driving the chat through zone.host. Opening may
 * show a one-time alert about context bots in secret chats. Both opening and closing refresh the
 * message list's accessibility state. Scrolling shows or hides the emoji suggestion panel only
 * when the at-top state flips, which is tracked in wasAtTop.
 */
package org.sylelin.ui.chat

import android.content.Context
import android.view.MotionEvent

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.R
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.EmbedBottomSheet
import org.sylelin.ui.Components.MentionsContainerView

/**
 * [MentionsContainerView] used by the chat overlay zone; its open/close, context-search,
 * context-click and scroll events are handled through the zone's host.
 */
class ChatOverlayZoneCreateOverlayMentionContainerClosure(
    context: Context,
    private val zone: ChatOverlayZone,
    dialogId: Long,
    topicId: Long,
    chatActivity: ChatActivity,
    resourcesProvider: ThemeDelegate,
) : MentionsContainerView(context, dialogId, topicId, chatActivity, resourcesProvider) {
    override fun canOpen(): Boolean {
        val overlay = zone.host.getBottomOverlay()
        // Opening is allowed when there is no bottom overlay or the overlay is not VISIBLE (GONE
        // and INVISIBLE both count). It is also allowed while searching for a user, even with the
        // overlay visible.
        return overlay == null || overlay.visibility != VISIBLE || zone.host.getSearchingForUser()
    }

    override fun onOpen() {
        val chat = zone.host.chatActivity()!!
        // The last clause already requires isBotContext() to be true, so the middle clause reduces
        // to allowContextBotPanel or allowContextBotPanelSecond. The alert is therefore only
        // considered in an encrypted chat where the stickers panel is allowed.
        if (chat.allowStickersPanel &&
            (!adapter.isBotContext() || chat.allowContextBotPanel || chat.allowContextBotPanelSecond) &&
            chat.currentEncryptedChat != null && adapter.isBotContext()
        ) {
            val preferences = MessagesController.getGlobalMainSettings()
            if (!preferences.getBoolean("secretbot", false)) {
                // Without a parent activity this returns from onOpen itself. The flag then stays
                // unset, and the accessibility update below is skipped as well.
                val builder = AlertDialog.Builder(zone.host.getParentActivity() ?: return, zone.host.getThemeDelegate())
                val lc = LocaleController
                builder.setTitle(lc.getString(R.string.AppName))
                builder.setMessage(lc.getString(R.string.SecretChatContextBotAlert))
                builder.setPositiveButton(lc.getString(R.string.OK), null)
                zone.host.showDialog(builder.create())
                // The flag is written after the dialog is shown, so the alert appears at most once
                // while these settings keep the flag. commit writes the change synchronously.
                preferences.edit().putBoolean("secretbot", true).commit()
            }
        }
        zone.host.updateMessageListAccessibilityVisibility()
    }

    override fun onClose() {
        zone.host.updateMessageListAccessibilityVisibility()
    }

    override fun onContextSearch(searching: Boolean) {
        if (zone.host.getChatActivityEnterView() != null) {
            zone.host.getChatActivityEnterView()?.setCaption(adapter.getBotCaption())
            zone.host.getChatActivityEnterView()?.showContextProgress(searching)
        }
    }

    override fun onContextClick(result: TLRPC.BotInlineResult?) {
        // Nothing happens without a parent activity or without content. Video and web_player_video
        // results open in the embed sheet, sized from the inline result's width and height, with a
        // null title replaced by an empty string. Every other type goes to processExternalUrl.
        if (zone.host.getParentActivity() == null || result?.content == null) return
        if (result.type == "video" || result.type == "web_player_video") {
            val sizes = MessageObject.getInlineResultWidthAndHeight(result)
            EmbedBottomSheet.show(
                zone.host.chatActivity(), null, zone.host.getBotContextProvider(),
                result.title ?: "", result.description,
                requireNotNull(result.content).url,
                requireNotNull(result.content).url,
                sizes[0], sizes[1], zone.host.isKeyboardVisible()
            )
        } else {
            zone.host.processExternalUrl(0, requireNotNull(result.content).url, null, null, false, false)
        }
    }

    /**
     * Starts as true, so a first scroll that reports offset zero changes nothing, while the first
     * non-zero offset hides the panel.
     */
    private var wasAtTop = true

    override fun onScrolled(offsetIsZero: Boolean, scrollAnimationFinished: Boolean) {
        if (wasAtTop != offsetIsZero) {
            // The panel is shown only outside preview mode and only at offset zero.
            AndroidUtilities.updateViewShow(
                zone.host.getSuggestEmojiPanel(),
                !zone.host.isInPreviewMode() && offsetIsZero, false, true,
            )
            wasAtTop = offsetIsZero
        }
    }

    /** Suppress touch events while the view's alpha is effectively zero. */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // At alpha zero or below, the event is reported as not handled and never reaches the child
        // views.
        if (alpha <= 0f) return false
        return super.dispatchTouchEvent(event)
    }
}
