/*
 * A contract for the shared state that attach buttons read and write: the attach alert, account,
 * current selection, which attachment kinds are enabled, and the message being edited with its
 * caption rule.
 */
package org.sylelin.ui.Components.chatattach

import android.view.View
import org.sylelin.messenger.MessageObject
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Components.ChatAttachAlert

interface AttachButtonsHost {
    val attachAlert: ChatAttachAlert?
    var sheetBaseFragment: BaseFragment?
    val currentAccount: Int
    var selectedId: Long
    var pollsEnabled: Boolean
    var todoEnabled: Boolean
    var pollAllowedLayouts: Int
    var plainTextEnabled: Boolean
    var photosEnabled: Boolean
    var videosEnabled: Boolean

    fun isPollAttach(): Boolean
    fun setPollAttach(value: Boolean)

    var sheetEditingMessageObject: MessageObject?
    var editType: Int
    var sheetAllowEnterCaption: Boolean

    fun applyAttachButtonColors(parent: View?)
}
