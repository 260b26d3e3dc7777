package org.sylelin.ui

import android.app.Dialog
import android.content.Context
import org.sylelin.ui.ActionBar.Theme

/**
 * The preview of a message before it is sent, shown over the screen with the send options (a long
 * press on a send button opens it).
 */
open class MessageSendPreview(
    context: Context,
    private val resourcesProvider: Theme.ResourcesProvider?,
) : Dialog(context)
