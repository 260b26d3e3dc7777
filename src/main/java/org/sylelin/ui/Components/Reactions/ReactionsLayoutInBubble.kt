package org.sylelin.ui.Components.Reactions

/** The reactions row under a message bubble; the chat screen refers to its reactions by [VisibleReaction]. */
class ReactionsLayoutInBubble {

    /** One reaction as the user sees it: an emoji ([emojicon]) or a custom emoji ([documentId]). */
    class VisibleReaction(@JvmField val emojicon: String?, @JvmField val documentId: Long)

    /** One reaction's button in the row. */
    class ReactionButton(@JvmField val reaction: VisibleReaction)
}
