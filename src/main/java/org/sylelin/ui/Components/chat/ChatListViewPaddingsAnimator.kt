package org.sylelin.ui.Components.chat

/** Animates the chat list's top and bottom paddings when the panels above and below it change height. */
class ChatListViewPaddingsAnimator
