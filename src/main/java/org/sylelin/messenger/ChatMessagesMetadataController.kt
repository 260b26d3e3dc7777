package org.sylelin.messenger

/**
 * Per chat screen: refreshes what changes on shown messages after they arrive. The chat screen
 * holds one; its checks come with the callers that need them.
 */
class ChatMessagesMetadataController(@JvmField val currentAccount: Int)
