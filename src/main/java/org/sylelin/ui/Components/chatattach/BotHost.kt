/*
 * A contract that bot attach layouts use to reach the sheet hosting them: context and window, the
 * attach alert and its delegate, layout switching, the main button's views and offset, background
 * colour overrides, the emoji delegate, and dismissal. It exposes views and mutable flags
 * directly, so implementers hold the real state and callers change it in place.
 */
package org.sylelin.ui.Components.chatattach

import android.content.Context
import android.util.LongSparseArray
import android.view.Window
import android.widget.FrameLayout
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Components.AnimatedTextView
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatAttachAlertPhotoLayout
import org.sylelin.ui.Components.EmojiView
import org.sylelin.ui.Components.RadialProgressView
import org.sylelin.ui.Components.SizeNotifierFrameLayout
import org.sylelin.ui.Components.blur3.source.BlurredBackgroundSourceColor
import org.sylelin.ui.Components.chat.layouts.ChatActivityFadeView

interface BotHost {
    val context: Context
    val attachAlert: ChatAttachAlert?
    val sheetBaseFragment: BaseFragment?
    fun setAttachDelegateBridge(delegate: ChatAttachAlert.ChatAttachViewDelegate?)
    val currentAccount: Int
    /**
     * Bot attach layouts are held here, keyed by a Long.
     */
    val botAttachLayouts: LongSparseArray<BotAttachLayout>
    var sheetAttachDelegate: ChatAttachAlert.ChatAttachViewDelegate?
    val sheetCurrentAttachLayout: ChatAttachAlert.AttachAlertLayout?
    fun showLayout(layout: ChatAttachAlert.AttachAlertLayout?)
    /**
     * This overload also passes a Long layout id and a flag for whether the switch comes from a
     * layout; the one-argument form omits both.
     */
    fun showLayout(layout: ChatAttachAlert.AttachAlertLayout?, layoutId: Long, fromLayout: Boolean)
    val sheetActionBar: ActionBar?
    val buttonsRecyclerViewWrapper: FrameLayout?
    val iBlur3SourceColor: BlurredBackgroundSourceColor?
    var botMainButtonOffsetY: Float
    val botMainButtonTextView: AnimatedTextView?
    var botButtonWasVisible: Boolean
    var botButtonProgressWasVisible: Boolean
    val botProgressView: RadialProgressView?
    fun setSheetEmojiViewDelegate(delegate: EmojiView.EmojiViewDelegate?)
    /**
     * This form takes an apply flag; the no-argument overload below leaves it out.
     */
    fun dismiss(apply: Boolean)
    fun dismiss()
    fun getFadeView(): ChatActivityFadeView?
    fun getWindow(): Window?
    fun setHasOverridenWebviewBackgroundColor(x: Boolean)
    var overrideBackgroundColor: Boolean
    fun setOverridenWebviewBackgroundColor(color: Int)
    val sheetPhotoLayout: ChatAttachAlertPhotoLayout?
    val sheetSizeNotifierFrameLayout: SizeNotifierFrameLayout?
}
