package org.sylelin.ui

/** Draws the "pull down to go to the next unread channel" hint at the bottom of a channel's list. */
class ChatPullingDownDrawable
