/*
 * Declares what sending code needs from its host: non-null references to the comment field,
 * current layout, delegate, photo layout, fragment and buttons adapter, the account and dialog
 * identifiers, and methods that apply or check a caption and update counts.
 */
package org.sylelin.ui.Components.chatattach

import me.vkryl.android.animator.BoolAnimator

import org.sylelin.messenger.MessageObject
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatAttachAlertPhotoLayout
import org.sylelin.ui.Components.EditTextEmoji

interface SendHost {
    val commentView: EditTextEmoji
    val sheetCurrentAttachLayout: ChatAttachAlert.AttachAlertLayout
    val sheetAttachDelegate: ChatAttachAlert.ChatAttachViewDelegate
    val sheetPhotoLayout: ChatAttachAlertPhotoLayout
    val sheetBaseFragment: BaseFragment
    val buttonsAdapter: ButtonsAdapter
    val currentAccount: Int
    val dialogId: Long
    val additionalMessagesCount: Int
    val animatorEphemeralMessageVisibility: BoolAnimator

    fun applyCaption()

    fun setAllowOrder(value: Boolean)
    /**
     * The caption may be null, so implementations must return a result for a missing caption too.
     */
    fun checkCaption(caption: CharSequence?): Boolean
    fun updateCountButton(i: Int)

    /**
     * editType, sheetEditingMessageObject and sheetButtonPressed are the only writable properties.
     * Any other state changes must go through the interface's functions.
     */
    var editType: Int

    var sheetEditingMessageObject: MessageObject

    var sheetButtonPressed: Boolean
    fun setMaxSelectedPhotos(i: Int)
    fun setSheetOpenWithFrontFaceCamera(value: Boolean)
}
