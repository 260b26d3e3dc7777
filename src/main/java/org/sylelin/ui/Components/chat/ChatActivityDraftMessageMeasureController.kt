package org.sylelin.ui.Components.chat

/**
 * Keeps the height a bot's draft message (the answer it is still typing) takes in the chat list,
 * so the list leaves room for it.
 */
class ChatActivityDraftMessageMeasureController
