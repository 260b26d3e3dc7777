/*
 * Declares the one callback a chat sends back to its opening screen.
 */
package org.sylelin.ui.chat

/** What a chat opened from another screen hands back to it: a hashtag tapped in the chat is searched there. */
interface ChatActivityDelegateBridge {
    fun openHashtagSearch(hashtag: String)
}
