package org.sylelin.ui.Delegates

import org.sylelin.ui.ActionBar.BaseFragment

/** The bar of a group's pending join requests over the chat, for [fragment]'s chat [chatId]. */
class ChatActivityMemberRequestsDelegate(@JvmField val fragment: BaseFragment, @JvmField val chatId: Long)
