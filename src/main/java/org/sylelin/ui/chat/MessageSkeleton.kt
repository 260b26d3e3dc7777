package org.sylelin.ui.chat

/** A placeholder bubble shown in the chat list while its messages load. */
class MessageSkeleton
