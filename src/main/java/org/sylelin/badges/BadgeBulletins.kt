package org.sylelin.badges

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Components.AnimatedEmojiDrawable
import org.sylelin.ui.Components.BulletinFactory

object BadgeBulletins {

    @JvmStatic
    fun onHeliBadgeTap(fragment: BaseFragment, userId: Long, userName: CharSequence?) {
        // Returns quietly when the user has no selected grant or the fragment is detached, so a
        // tap on a stale badge does nothing.
        val grant = SylelinBadgesController.getInstance().getSelectedGrant(userId) ?: return
        val context = fragment.context ?: return
        // Show the badge picker when one is available, otherwise an inline bulletin.
        val picker = HeliBadgePicker.create(context, userId, fragment.resourceProvider)
        if (picker != null) {
            fragment.showDialog(picker)
            return
        }
        // Reached only when no picker could be built; the grant checked above is what the bulletin
        // shows.
        showHeliBulletin(fragment, grant, userName)
    }

    /**
     * Shows [userId]'s selected badge after the name in [title] (a profile or chat header) and makes
     * a tap on the badge call [onHeliBadgeTap]; an official [chat] shows the official badge, whose tap
     * shows [showOfficialChatBulletin]. Without a selected badge the title shows none.
     */
    @JvmStatic
    @JvmOverloads
    fun bindTitleBadge(fragment: BaseFragment, title: TextView, userId: Long, chat: TLRPC.Chat? = null) {
        val official = chat != null && SylelinBadgesController.getInstance().isOfficialChat(chat.id)
        val grant = SylelinBadgesController.getInstance().getSelectedGrant(userId)
        val badge = if (official) HeliOfficialBadgeDrawable(AndroidUtilities.dp(20f)).also { it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight) }
            else grant?.let { SylelinBadgesController.getInstance().getBadgeDrawable(it) }
        title.setCompoundDrawables(null, null, badge, null)
        title.compoundDrawablePadding = AndroidUtilities.dp(4f)
        title.setOnTouchListener(if (badge == null) null else View.OnTouchListener { v, e ->
            val onBadge = e.x >= v.width - v.paddingRight - badge.bounds.width() - AndroidUtilities.dp(4f)
            if (onBadge && e.action == MotionEvent.ACTION_UP) {
                if (official) showOfficialChatBulletin(fragment, chat) else onHeliBadgeTap(fragment, userId, title.text)
            }
            onBadge
        })
    }

    /** Simple bulletin with the badge drawable and its caption. */
    @JvmStatic
    fun showHeliBulletin(fragment: BaseFragment, grant: BadgesPayload.Grant, userName: CharSequence?) {
        var caption: CharSequence? = null
        // Zero means the kind has no built-in string, so the grant's own title is used instead.
        val captionRes = captionRes(grant.kind, grant.tier)
        caption = if (captionRes != 0) {
            LocaleController.formatString(captionRes, userName)
        } else {
            // Custom grant kind: the grant's own title.
            grant.title
        }
        // A custom grant with no title gives no caption, and no bulletin is shown rather than an
        // empty one.
        if (caption.isNullOrEmpty()) return
        // Markdown runs after the user name is formatted in, so asterisks in the name can also
        // turn into bold.
        caption = BadgeMarkdown.parse(caption) ?: caption

        val drawable = SylelinBadgesController.getInstance().getBadgeDrawable(grant)
        BulletinFactory.of(fragment).createSimpleBulletin(drawable, caption).show()
    }

    @JvmStatic
    fun captionRes(kind: String, tier: Int): Int {
        // Tier only matters for "neon" and "dev": tier 3 and above reads as developer, tiers 1 and
        // 2 as contributor.
        return when (kind) {
            "neon", "dev" -> if (tier >= 3) R.string.HeliBadgeDeveloper else R.string.HeliBadgeContributor
            "ember", "supporter" -> R.string.HeliBadgeSupporter
            else -> 0
        }
    }

    /** Inline caption for the sylelin "official" badge (shown when tapping it). */
    @JvmStatic
    fun showOfficialChatBulletin(fragment: BaseFragment, chat: TLRPC.Chat?) {
        val res = officialCaptionRes(ChatObject.isChannelAndNotMegaGroup(chat))
        var caption: CharSequence = LocaleController.getString(res)
        caption = BadgeMarkdown.parse(caption) ?: caption
        val drawable = HeliOfficialBadgeDrawable()
        BulletinFactory.of(fragment).createSimpleBulletin(drawable, caption).show()
    }

    @JvmStatic
    fun officialCaptionRes(isChannel: Boolean): Int {
        return if (isChannel) R.string.HeliBadgeOfficialChannel else R.string.HeliBadgeOfficialChat
    }

    /** Shows the entry's emoji and its caption in a bulletin. */
    @JvmStatic
    fun showExteraBulletin(
        fragment: BaseFragment,
        entry: ExteraProfilesPayload.Entry,
        userName: CharSequence?,
        isChannel: Boolean
    ) {
        // The caption is built before the emoji lookup, so both bulletin branches show the same
        // text.
        val caption = exteraCaption(entry, userName, isChannel)
        // Emoji bulletin when the document is known, otherwise a drawable that loads it by id.
        val document = AnimatedEmojiDrawable.findDocument(fragment.currentAccount, entry.documentId)
        val bulletin = if (document != null) {
            BulletinFactory.of(fragment).createEmojiBulletin(document, caption)
        } else {
            // The emoji drawable is 24dp with cache type 2; set() below starts loading the
            // document by id.
            val emoji = AnimatedEmojiDrawable.SwapAnimatedEmojiDrawable(
                null, AndroidUtilities.dp(24f), 2
            )
            emoji.set(entry.documentId, false)
            BulletinFactory.of(fragment).createSimpleBulletin(emoji, caption)
        }
        bulletin.show()
    }

    /** The entry's own text, or a built-in localized caption. */
    @JvmStatic
    fun exteraCaption(entry: ExteraProfilesPayload.Entry, userName: CharSequence?, isChannel: Boolean): CharSequence {
        val text = entry.text
        if (!text.isNullOrEmpty()) {
            return BadgeMarkdown.parse(text) ?: text
        }
        // Chats and channels use different strings for developers; supporters get the same string
        // in both.
        val res = if (isChannel) {
            if (entry.isDeveloper) R.string.ExteraBadgeOfficialChat else R.string.ExteraBadgeSupporter
        } else {
            if (entry.isDeveloper) R.string.ExteraBadgeDeveloper else R.string.ExteraBadgeSupporter
        }
        val caption = LocaleController.formatString(res, userName)
        return BadgeMarkdown.parse(caption) ?: caption
    }
}
