/*
 * Builds the chat screen's root view and registers it with the host as both content view and
 * fragment view. When an action bar exists, it also hooks the back button's touches to the
 * way-back menu; without one, the root is still returned.
 */
package org.sylelin.ui.chat

import android.content.Context

/**
 * The chat's root: [createRoot] makes the content view the list and the bars go in, hands it to
 * the chat as its content and fragment view, and makes a long press on the back button open the
 * way-back menu ([ChatRootViewCreateRootClosure4]).
 */
class ChatRootView(@JvmField val host: ChatRootViewHost) {

    fun createRoot(context: Context): ChatActivityFragmentView {
        val root = ChatActivityFragmentView(context, host.chatActivity().fragmentViewHost)
        host.setContentView(root)
        host.setFragmentView(root)
        host.getActionBar()?.backButtonImageView?.let { button ->
            button.setOnTouchListener(ChatRootViewCreateRootClosure4(this, button))
        }
        return root
    }
}
