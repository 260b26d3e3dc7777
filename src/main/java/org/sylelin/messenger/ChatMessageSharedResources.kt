package org.sylelin.messenger

import android.content.Context

/** What the message cells of one chat screen share (created once per chat screen). */
class ChatMessageSharedResources(@JvmField val context: Context)
