package org.sylelin.ui

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.Components.LayoutHelper

/**
 * A chat screen shown inside another screen (a hashtag's posts in a channel): [chatActivity] is made
 * from [args], on [parentLayout], and its view fills this frame; [onDestroy] ends it.
 */
class ChatActivityContainer(context: Context, parentLayout: INavigationLayout?, args: Bundle) : FrameLayout(context) {

    @JvmField val chatActivity = ChatActivity(args)
    private var created = false

    init {
        chatActivity.isInsideContainer = true
        if (chatActivity.onFragmentCreate()) {
            created = true
            chatActivity.setParentLayout(parentLayout)
            addView(chatActivity.createView(context), LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        }
    }

    /** The chat inside stops observing its account. */
    fun onDestroy() {
        if (created) chatActivity.onFragmentDestroy()
        created = false
    }
}
