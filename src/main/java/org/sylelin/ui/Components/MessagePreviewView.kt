package org.sylelin.ui.Components

import android.content.Context
import android.widget.FrameLayout
import org.sylelin.messenger.MessagePreviewParams
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.chat.ThemeDelegate

/** The preview over the chat of what is being forwarded, replied to or linked, with its options. */
open class MessagePreviewView(
    context: Context,
    val chatActivity: ChatActivity,
    val factory: BlurredBackgroundDrawableViewFactory?,
    val messagePreviewParams: MessagePreviewParams,
    val fromPeer: TLRPC.User?,
    val fromChat: TLRPC.Chat?,
    val authorId: Int,
    val themeDelegate: ThemeDelegate?,
    val type: Int,
    val replies: Boolean
) : FrameLayout(context)
