/*
 * Builds and refreshes the stars-related rows of a chat edit screen: a channel affiliate programs
 * row, a bot affiliate program row, and a bot balance block with TON and stars rows. All screen
 * state (chat, user, containers, account) is read from the ChatEditHost, and each builder returns
 * early when Stars.facade() is null, leaving its cell fields null. The build methods must run
 * before the update methods, because the updates act only on cells a builder created and otherwise
 * do nothing. Row clicks ask the facade for a fragment and hand it to host.presentFragment, doing
 * nothing when the facade returns null.
 */
package org.sylelin.ui.chatedit

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import java.util.Locale

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.StarsUtils
import org.sylelin.modules.stars.Stars
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.HeaderCell
import org.sylelin.ui.Cells.TextCell
import org.sylelin.ui.Cells.TextInfoPrivacyCell
import org.sylelin.ui.ChatEditActivity
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.LoadingSpan

internal class ChatEditStarsSection(private val host: ChatEditHost) {

    /**
     * Each cell reference stays null until its build method gets past its early returns; the
     * update methods reach the cells through safe calls, so calling them before a build is a
     * no-op.
     */
    private var channelAffiliateProgramsCell: TextCell? = null
    private var botAffiliateProgramCell: TextCell? = null
    private var balanceContainer: LinearLayout? = null
    private var starsBalanceCell: TextCell? = null
    private var tonBalanceCell: TextCell? = null

    /**
     * Needs both currentChat and infoContainer; the row is appended to the end of infoContainer.
     */
    fun buildChannelAffiliateCell(context: Context) {
        if (host.currentChat == null) {
            return
        }
        if (host.infoContainer == null) {
            return
        }
        val feature = Stars.facade() ?: return

        channelAffiliateProgramsCell = TextCell(context).apply {
            setTextAndIcon(
                ChatEditActivity.applyNewSpan(LocaleController.getString(R.string.ChannelAffiliatePrograms)),
                R.drawable.menu_feature_premium,
                false
            )
            background = Theme.getSelectorDrawable(false)
            setOnClickListener {
                // Passes host.chatId with its sign flipped.
                val fragment = feature.createChannelAffiliatePrograms(-host.chatId)
                if (fragment != null) {
                    host.presentFragment(fragment)
                }
            }
            // Starts hidden; the update call below only ever switches it to VISIBLE and never
            // hides it again, so once shown it stays shown.
            visibility = View.GONE
            host.infoContainer?.addView(this, LayoutHelper.createLinear(-1, -2))
        }
        updateChannelAffiliateVisibility()

        // The log cell's divider follows this row's visibility at build time only; later
        // visibility changes do not touch the divider.
        host.logCell?.let { logCell ->
            logCell.setNeedDivider(channelAffiliateProgramsCell!!.visibility == View.VISIBLE)
        }
    }

    /**
     * All three conditions must hold to show the row; when any fails, the current visibility is
     * left as it is.
     */
    fun updateChannelAffiliateVisibility() {
        if (channelAffiliateProgramsCell != null &&
            host.messagesController.starrefConnectAllowed &&
            ChatObject.isChannelAndNotMegaGroup(host.currentChat)
        ) {
            channelAffiliateProgramsCell?.visibility = View.VISIBLE
        }
    }

    /**
     * publicLinkCell is required because the new row is inserted directly after it.
     */
    fun buildBotAffiliateCell(context: Context) {
        if (host.infoContainer == null || host.publicLinkCell == null) {
            return
        }
        val feature = Stars.facade() ?: return

        botAffiliateProgramCell = TextCell(context).apply {
            background = Theme.getSelectorDrawable(false)
            setTextAndValueAndIcon(
                ChatEditActivity.applyNewSpan(LocaleController.getString(R.string.AffiliateProgramBot)),
                "",
                R.drawable.msg_shareout,
                true
            )
            // The new row goes at indexOfChild(publicLinkCell) + 1; if publicLinkCell is not a
            // child of infoContainer, indexOfChild gives -1 and the row lands at index 0.
            host.infoContainer?.addView(
                this,
                host.infoContainer!!.indexOfChild(host.publicLinkCell) + 1,
                LayoutHelper.createLinear(-1, -2)
            )
            setOnClickListener {
                val fragment = feature.createAffiliateProgram(host.userId)
                if (fragment != null) {
                    host.presentFragment(fragment)
                }
            }
        }

        // Sets the first value without animation; while userInfo is still null this shows the
        // loading state instead.
        updateBotAffiliateValue(false)

        // The row is still built and attached when the program is not allowed; it is only hidden.
        if (!host.messagesController.starrefProgramAllowed) {
            botAffiliateProgramCell?.visibility = View.GONE
        }
    }

    /**
     * Draws a loading indicator while host.userInfo is null and writes the value once it is
     * present; the animated flag only affects the loading transition.
     */
    fun updateBotAffiliateValue(animated: Boolean) {
        botAffiliateProgramCell?.let { cell ->
            val userFull = host.userInfo
            cell.setDrawLoading(userFull == null, 45, animated)
            if (userFull == null) {
                return
            }

            val text = if (userFull.starref_program == null) {
                LocaleController.getString(R.string.AffiliateProgramBotOff)
            } else {
                // commission_permille is divided by 10 to give a percentage, e.g. 125 becomes
                // "12.5%"; Locale.US keeps the decimal separator a dot.
                String.format(Locale.US, "%.1f%%", userFull.starref_program.commission_permille / 10f)
            }
            cell.setValue(text, false)
        }
    }

    /**
     * Runs only for bots the current user can edit. The account and user id are captured once
     * here, so the click listeners keep using these values.
     */
    fun buildBotBalance(context: Context, mainLayout: LinearLayout) {
        val user = host.currentUser ?: return
        if (!user.bot || !user.bot_can_edit) {
            return
        }
        val feature = Stars.facade() ?: return
        val currentAccount = host.currentAccount
        val userId = host.userId

        balanceContainer = LinearLayout(context).apply {
            val container = this
            orientation = LinearLayout.VERTICAL
            // The container is attached to mainLayout first; the header, TON row and stars row are
            // then appended to it in that order.
            mainLayout.addView(container, LayoutHelper.createLinear(-1, -2))

            HeaderCell(context).apply {
                setText(LocaleController.getString(R.string.BotBalance))
                container.addView(this, LayoutHelper.createLinear(-1, -2))
            }

            tonBalanceCell = TextCell(context).apply {
                background = Theme.getSelectorDrawable(false)
                setPrioritizeTitleOverValue(true)
                container.addView(this, LayoutHelper.createLinear(-1, -2))
                // Opens the same fragment factory as the stars row, differing only in the first
                // argument (1 here, 0 there).
                setOnClickListener {
                    if (feature.botStarsBalanceAvailable(currentAccount, userId)) {
                        val fragment = feature.createBotStars(1, userId)
                        if (fragment != null) {
                            host.presentFragment(fragment)
                        }
                    }
                }

                // Shows the short TON balance when it is available, otherwise a loading
                // placeholder span.
                if (feature.botTonBalanceAvailable(currentAccount, userId)) {
                    setTextAndValueAndIcon(
                        LocaleController.getString(R.string.BotBalanceTON),
                        StarsUtils.formatTonBalanceShort(feature.botTonBalance(currentAccount, userId)),
                        R.drawable.outline_gram_24,
                        true
                    )
                } else {
                    setTextAndValueAndIcon(
                        LocaleController.getString(R.string.BotBalanceTON),
                        loadingValue(this),
                        R.drawable.outline_gram_24,
                        false
                    )
                }
                // Visibility depends only on botHasTon, not on whether a balance has been loaded.
                visibility = if (feature.botHasTon(currentAccount, userId)) View.VISIBLE else View.GONE
            }

            starsBalanceCell = TextCell(context).apply {
                background = Theme.getSelectorDrawable(false)
                setPrioritizeTitleOverValue(true)
                container.addView(this, LayoutHelper.createLinear(-1, -2))
                setOnClickListener {
                    if (feature.botStarsBalanceAvailable(currentAccount, userId)) {
                        val fragment = feature.createBotStars(0, userId)
                        if (fragment != null) {
                            host.presentFragment(fragment)
                        }
                    }
                }

                if (feature.botStarsBalanceAvailable(currentAccount, userId)) {
                    val balance = feature.botStarsBalance(currentAccount, userId)
                    // Only a non-null, positive amount is formatted; null or zero leaves the value
                    // empty. The text is "XTR" followed by the short amount, passed through
                    // replaceStarsWithPlain.
                    val value = if (balance != null && balance.amount > 0) {
                        StarsUtils.replaceStarsWithPlain(
                            TextUtils.concat("XTR", StarsUtils.formatStarsAmountShort(balance, 0.85f, ' ')),
                            .85f
                        )
                    } else ""
                    setTextAndValueAndIcon(
                        LocaleController.getString(R.string.BotBalanceStars),
                        value,
                        R.drawable.menu_premium_main,
                        false
                    )
                } else {
                    setTextAndValueAndIcon(
                        LocaleController.getString(R.string.BotBalanceStars),
                        loadingValue(this),
                        R.drawable.menu_premium_main,
                        false
                    )
                }
                visibility = if (feature.botHasStars(currentAccount, userId)) View.VISIBLE else View.GONE
            }

            // This spacer is added to mainLayout rather than to the container, so it stays on
            // screen even when the container is hidden.
            TextInfoPrivacyCell(context, 12, host.themeResourcesProvider).apply {
                setFixedSize(12)
                setTag(R.id.fit_width_tag, 1)
                mainLayout.addView(this, LayoutHelper.createLinear(-1, 12))
            }

            // The container is shown when at least one balance row is visible; both cells were
            // assigned just above, so the non-null assertions hold here.
            visibility = if (starsBalanceCell!!.visibility == View.VISIBLE || tonBalanceCell!!.visibility == View.VISIBLE) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * Re-reads presence and balances from the facade for whichever balance cells exist, and
     * recomputes the container's visibility after each one.
     */
    fun onBotStarsUpdated() {
        val feature = Stars.facade() ?: return
        val currentAccount = host.currentAccount
        val userId = host.userId

        starsBalanceCell?.let { starsCell ->
            starsCell.visibility = if (feature.botHasStars(currentAccount, userId)) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // Unlike the build path, this uses the full formatter, so a non-null zero balance is
            // still written; a null balance leaves the previous value.
            val balance = feature.botStarsBalance(currentAccount, userId)
            if (balance != null) {
                starsCell.setValue(
                    StarsUtils.replaceStarsWithPlain(
                        TextUtils.concat("XTR", StarsUtils.formatStarsAmount(balance, .8f, ' ')),
                        .85f
                    ),
                    true
                )
            }
            // The public link divider is shown when the bot has either currency; the TON block
            // below repeats the same computation.
            host.publicLinkCell?.setNeedDivider(
                feature.botHasStars(currentAccount, userId) || feature.botHasTon(currentAccount, userId)
            )
            updateBalanceContainer()
        }

        tonBalanceCell?.let { tonCell ->
            tonCell.visibility = if (feature.botHasTon(currentAccount, userId)) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // The TON value is rewritten on every update, whether or not a balance is present.
            tonCell.setValue(
                StarsUtils.formatTonBalanceShort(feature.botTonBalance(currentAccount, userId)),
                true
            )
            host.publicLinkCell?.setNeedDivider(
                feature.botHasStars(currentAccount, userId) || feature.botHasTon(currentAccount, userId)
            )
            updateBalanceContainer()
        }
    }

    /**
     * A cell that was never built counts as not visible.
     */
    private fun updateBalanceContainer() {
        val shouldBeVisible = (starsBalanceCell?.visibility == View.VISIBLE) ||
            (tonBalanceCell?.visibility == View.VISIBLE)
        balanceContainer?.visibility = if (shouldBeVisible) View.VISIBLE else View.GONE
    }

    /**
     * Builds a one-character placeholder fully covered by a LoadingSpan tied to the cell's value
     * view and 30dp wide.
     */
    private fun loadingValue(cell: TextCell): CharSequence =
        SpannableStringBuilder("x").also {
            it.setSpan(
                LoadingSpan(cell.valueTextView, AndroidUtilities.dp(30)),
                0,
                it.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
}
