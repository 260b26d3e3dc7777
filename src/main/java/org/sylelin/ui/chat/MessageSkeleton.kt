package org.sylelin.ui.chat

/**
 * A placeholder bubble shown in the chat list while its messages load: [outgoing] ones sit on the
 * right; [width] by [height] pixels.
 */
class MessageSkeleton(@JvmField val outgoing: Boolean, @JvmField val width: Int, @JvmField val height: Int)
