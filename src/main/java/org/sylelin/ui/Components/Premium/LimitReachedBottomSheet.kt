package org.sylelin.ui.Components.Premium

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.Utilities
import org.sylelin.modules.boosts.Boosts
import org.sylelin.modules.boosts.CanApplyBoostState
import org.sylelin.tgnet.tl.TL_stories
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.BottomSheet
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell

/**
 * A sheet shown where a limit stops the user; [type] [TYPE_BOOSTS] is a channel's boost level: the
 * boosts it has and needs, and a button that spends one of the user's boost slots on it.
 */
open class LimitReachedBottomSheet(
    @JvmField val parentFragment: BaseFragment?,
    context: Context,
    @JvmField val type: Int,
    @JvmField val currentAccount: Int,
    resourcesProvider: Theme.ResourcesProvider?,
) : BottomSheet(context, false, resourcesProvider) {

    @JvmField var boostsStatus: TL_stories.TL_premium_boostsStatus? = null
    @JvmField var canApplyBoost: CanApplyBoostState? = null
    @JvmField var isCurrentChat = false
    @JvmField var dialogId = 0L
    @JvmField var chatMessageCell: ChatMessageCell? = null

    private val titleView: TextView
    private val infoView: TextView
    @JvmField val actionButton: TextView

    init {
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val pad = AndroidUtilities.dp(20)
        titleView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            setTextColor(getThemedColor(Theme.key_dialogTextBlack))
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, AndroidUtilities.dp(8))
        }
        infoView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            setTextColor(getThemedColor(Theme.key_dialogTextGray))
            gravity = Gravity.CENTER
            setPadding(pad, 0, pad, pad)
        }
        actionButton = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            setTextColor(getThemedColor(Theme.key_featuredStickers_buttonText))
            setBackgroundColor(getThemedColor(Theme.key_featuredStickers_addButton))
            gravity = Gravity.CENTER
            setOnClickListener { onAction() }
        }
        layout.addView(titleView)
        layout.addView(infoView)
        layout.addView(actionButton, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48)).apply {
            leftMargin = pad; rightMargin = pad
        })
        setCustomView(layout)
        updateTexts()
    }

    fun setCanApplyBoost(state: CanApplyBoostState?) {
        canApplyBoost = state
        updateTexts()
    }

    /** [isCurrentChat]: the channel is the one open on screen, so no "open channel" step is offered. */
    fun setBoostsStats(status: TL_stories.TL_premium_boostsStatus?, isCurrentChat: Boolean) {
        boostsStatus = status
        this.isCurrentChat = isCurrentChat
        updateTexts()
    }

    fun setDialogId(dialogId: Long) {
        this.dialogId = dialogId
    }

    fun setChatMessageCell(cell: ChatMessageCell?) {
        chatMessageCell = cell
    }

    private fun updateTexts() {
        val status = boostsStatus
        titleView.text = LocaleController.getString(R.string.BoostChannel)
        infoView.text = if (status == null) "" else
            LocaleController.formatString(R.string.BoostsLevelProgress, status.level, status.boosts, status.next_level_boosts)
        val state = canApplyBoost
        actionButton.text = LocaleController.getString(
            if (state?.alreadyActive == true) R.string.BoostingBoosted else R.string.BoostChannelButton
        )
        actionButton.isEnabled = state?.canApply == true && !state.alreadyActive
    }

    /** Spends the user's free boost slot on the channel; the status counts it when the server takes it. */
    private fun onAction() {
        val state = canApplyBoost ?: return
        if (!state.canApply || state.alreadyActive) return
        val controller = Boosts.boostsController(currentAccount) ?: return
        controller.applyBoost(-dialogId, state.slot, Utilities.Callback<Any?> {
            boostsStatus?.let { it.boosts++ }
            state.alreadyActive = true
            state.boostedNow = true
            updateTexts()
        }, Utilities.Callback<Any?> { error -> Boosts.showToastError(context, error as? org.sylelin.tgnet.TLRPC.TL_error) })
    }

    companion object {
        const val TYPE_BOOSTS = 19

        /** Opens the boost sheet for a chat whose restrictions boosts can lift. */
        @JvmStatic
        fun openBoostsForRemoveRestrictions(
            fragment: BaseFragment?,
            status: TL_stories.TL_premium_boostsStatus?,
            canApplyBoost: CanApplyBoostState?,
            dialogId: Long,
            showFull: Boolean,
        ) {
            val context = fragment?.context ?: return
            val sheet = LimitReachedBottomSheet(fragment, context, TYPE_BOOSTS, fragment.currentAccount, fragment.resourceProvider)
            sheet.setCanApplyBoost(canApplyBoost)
            sheet.setBoostsStats(status, true)
            sheet.setDialogId(dialogId)
            fragment.showDialog(sheet)
        }
    }
}
