package org.sylelin.ui.chat.update

/** The fifth update step: built beside the others on the same host; no notification goes to it. */
class ChatUpdatePipeline5(private val host: ChatUpdateHost)
