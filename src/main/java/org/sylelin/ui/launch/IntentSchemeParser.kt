/*
 * Turns an incoming link into a ParsedIntent that describes what LaunchActivity should open, or
 * returns null when the link is not recognized. parse dispatches on the scheme. Auth links are
 * detected first, and tonsite links are opened in the browser at once. http and https links on the
 * known hosts go through parsePath, as does every tg link that is not a boost or stars link.
 * parsePath strips the leading slash from the path and lets the first matching prefix in one when
 * block fill a set of local fields. It then applies query parameters that hold for any path and
 * packs everything into one ParsedIntent. The host activity is used only to open browser links,
 * and the class keeps no other state.
 */
package org.sylelin.ui.launch

import android.net.Uri
import android.text.TextUtils
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.Utilities
import org.sylelin.messenger.browser.Browser
import org.sylelin.modules.passport.Passport
import org.sylelin.ui.Components.poll.PollAttachedMediaPack
import org.sylelin.ui.LaunchActivity

/**
 * Needs the LaunchActivity because two link kinds, tonsite and iv, are opened here directly
 * instead of being returned for later handling, and those results carry handled = true.
 */
class IntentSchemeParser(private val host: LaunchActivity) {

    /**
     * Checks run in a fixed order and the first match returns. Passport.parseLinkAuth is consulted
     * before any scheme test, so an auth link wins whatever its scheme. A null uri, a missing
     * scheme, an http(s) link on any other host and an unknown scheme all give null.
     */
    fun parse(uri: Uri?, currentAccount: Int, isFromNotifications: Boolean, isFromUser: Boolean): ParsedIntent? {
        if (uri == null) return null
        val scheme = uri.scheme ?: return null

        // Auth link check
        val authParams = Passport.parseLinkAuth(uri)
        if (authParams != null) {
            return ParsedIntent(
                intentAccount = currentAccount,
                uri = uri,
                auth = authParams,
                isFromNotifications = isFromNotifications,
                isFromUser = isFromUser
            )
        }

        // Tonsite
        if (scheme == "tonsite") {
            // The browser is opened here as a side effect; the returned intent only reports that
            // nothing is left to do.
            Browser.openUrl(host, uri)
            return ParsedIntent(intentAccount = currentAccount, uri = uri, handled = true)
        }

        // HTTP/HTTPS (t.me, telegram.me, telegram.dog)
        if (scheme == "http" || scheme == "https") {
            var parsedUri = uri
            val host = uri.host ?: return null
            // Lowercasing lets mixed-case hosts such as T.ME match the fixed names and the pattern
            // below.
            val normalizedHost = host.lowercase()
            val matcher = LaunchActivity.PREFIX_T_ME_PATTERN.matcher(normalizedHost)
            val isCustomTme = matcher.find()
            if (normalizedHost == "telegram.me" || normalizedHost == "t.me" || normalizedHost == "telegram.dog" || isCustomTme) {
                if (isCustomTme) {
                    // The pattern's first capture group becomes the first path segment of a
                    // rewritten https t.me link, followed by the original path and the query. The
                    // question mark is added only for a non-empty query, so parsePath sees the
                    // same shape as a link on one of the fixed hosts.
                    parsedUri = Uri.parse("https://t.me/${matcher.group(1)}${uri.path ?: ""}${if (!uri.query.isNullOrEmpty()) "?" + uri.query else ""}")
                }
                return parsePath(parsedUri, currentAccount, isFromNotifications, isFromUser)
            }
            return null
        }

        // tg:// scheme
        if (scheme == "tg") {
            val host = uri.host
            if (host.equals("boost", ignoreCase = true)) {
                val domains = uri.getQueryParameter("domain")
                var channelId: Long? = null
                val channelStr = uri.getQueryParameter("channel")
                if (channelStr != null) {
                    val chVal = Utilities.parseLong(channelStr)
                    if (chVal != 0L) channelId = chVal
                }
                if (!domains.isNullOrEmpty() || channelId != null) {
                    return ParsedIntent(
                        intentAccount = currentAccount,
                        uri = uri,
                        username = if (!domains.isNullOrEmpty()) domains else null,
                        channelId = if (!domains.isNullOrEmpty()) null else channelId,
                        isFromNotifications = isFromNotifications,
                        isFromUser = isFromUser,
                        isBoost = true
                    )
                }
                return null
            }

            val str = uri.toString()
            // The topup prefix is tested before the plain stars prefix because every
            // tg:stars_topup link also starts with tg:stars.
            if (str.startsWith("tg:stars_topup") || str.startsWith("tg://stars_topup")) {
                // The scheme-only form tg:stars_topup?... is an opaque URI, and Android's
                // Uri.getQueryParameter throws on opaque URIs. Swapping the prefix for a fixed
                // host makes the string hierarchical so its query can be read, while the returned
                // intent still carries the original uri.
                val modified = str.replace("tg:stars_topup", "tg://telegram.org")
                    .replace("tg://stars_topup", "tg://telegram.org")
                val finalUri = Uri.parse(modified)
                var balance = 0L
                try {
                    val balanceStr = finalUri.getQueryParameter("balance")
                    val b = balanceStr?.toLongOrNull() ?: 0L
                    // Only values from 0 up to Int.MAX_VALUE - 1 are kept: balance=500 gives 500,
                    // while balance=-3, an empty value or non-digits leave 0.
                    if (b < Int.MAX_VALUE && b >= 0) {
                        balance = b
                    }
                } catch (e: Exception) { }
                val purpose = finalUri.getQueryParameter("purpose")
                return ParsedIntent(
                    intentAccount = currentAccount,
                    uri = uri,
                    isFromNotifications = isFromNotifications,
                    isFromUser = isFromUser,
                    starsTopupBalance = balance,
                    starsTopupPurpose = purpose
                )
            } else if (str.startsWith("tg:stars") || str.startsWith("tg://stars")) {
                // Any other link starting with the stars prefix only asks for the stars intro, and
                // its query is ignored.
                return ParsedIntent(
                    intentAccount = currentAccount,
                    uri = uri,
                    isFromNotifications = isFromNotifications,
                    isFromUser = isFromUser,
                    openStarsIntro = true
                )
            }

            return parsePath(uri, currentAccount, isFromNotifications, isFromUser)
        }

        return null
    }

    /**
     * Returns null only for an empty path. Every other path produces an intent, even one that no
     * specific when branch recognizes, which then falls to the else branch.
     */
    private fun parsePath(
        uri: Uri,
        currentAccount: Int,
        isFromNotifications: Boolean,
        isFromUser: Boolean
    ): ParsedIntent? {
        val data = uri.path?.removePrefix("/") ?: ""
        if (data.isEmpty()) return null

        // Both spellings are accepted. A url that is not http or https is not opened, yet the
        // result is still marked handled so nothing else is tried.
        if (data == "iv" || data == "iv/") {
            val url = uri.getQueryParameter("url")
            if (!TextUtils.isEmpty(url)) {
                val webpageUri = Uri.parse(url)
                if (webpageUri.scheme.equals("https", ignoreCase = true) || webpageUri.scheme.equals("http", ignoreCase = true)) {
                    Browser.openUrl(host, webpageUri, true, false)
                }
            }
            return ParsedIntent(intentAccount = currentAccount, uri = uri, handled = true)
        }

        // Extract query parameters
        var startApp = uri.getQueryParameter("startapp")
        val startPayload = uri.getQueryParameter("start")
        val startGroup = uri.getQueryParameter("startgroup")
        val startChannel = uri.getQueryParameter("startchannel")
        val admin = uri.getQueryParameter("admin")
        val startAttach = uri.getQueryParameter("startattach")
        val choose = uri.getQueryParameter("choose")
        val attach = uri.getQueryParameter("attach")
        val game = uri.getQueryParameter("game")
        // Per Android's Uri rules, a present profile value other than false or 0 counts as true.
        val isProfile = uri.getBooleanQueryParameter("profile", false)
        val format = uri.getQueryParameter("format")
        val phone = uri.getQueryParameter("phone")
        val name = uri.getQueryParameter("name")
        val to = uri.getQueryParameter("to")
        val oauthUrl = uri.getQueryParameter("oauth_url")
        val isVoipAnswer = uri.scheme.equals("voip_answer", ignoreCase = true)
        var isStory = data.startsWith("story")
        var storyId = uri.getQueryParameter("story")?.let { Utilities.parseInt(it) } ?: 0
        val stars = uri.getQueryParameter("stars")?.let { Utilities.parseLong(it) } ?: 0L
        val storyLimit = uri.getQueryParameter("story_limit")?.let { Utilities.parseInt(it) } ?: 0
        // compact and fullscreen come from the same mode value, so at most one of them is true.
        val compact = uri.getQueryParameter("mode") == "compact"
        val fullscreen = uri.getQueryParameter("mode") == "fullscreen"

        // Comment parsing
        val commentStr = uri.getQueryParameter("comment")
        // A comment value that parses to 0 is treated as no comment.
        val commentId = commentStr?.let {
            val parsed = Utilities.parseInt(it)
            if (parsed != 0) parsed else null
        }

        val ref = uri.getQueryParameter("ref")

        var username: String? = null
        var group: String? = null
        var nftSlug: String? = null
        var sticker: String? = null
        var contactToken: String? = null
        var hasUrl = false
        var messageId: Int? = null
        var emoji: String? = null
        var loginCode: String? = null
        var message: String? = null
        var theme: String? = null
        var folder: String? = null
        var channelId: Long? = null
        var botApp: String? = null
        var collectionId = 0
        var auctionSlug: String? = null
        var giftUpgradePreviewSlug: String? = null
        var callSlug: String? = null
        var direct = false
        var boost = false
        var threadId: Long? = null
        var text: String? = null
        var language: String? = null
        var invoiceSlug: String? = null

        val segments = uri.pathSegments ?: emptyList<String>()

        // Branches are tried top to bottom and only the first matching prefix runs, so the order
        // decides overlapping cases; for example, data equal to boost never reaches the else
        // branch.
        when {
            data.startsWith("$") -> invoiceSlug = data.removePrefix("$")
            data.startsWith("invoice/") -> invoiceSlug = data.substringAfter('/')
            data.startsWith("nft/") -> nftSlug = data.substringAfter('/')
            data.startsWith("login/") -> {
                var code: Int? = Utilities.parseInt(data.removePrefix("login/"))
                if (code == 0) code = null
                loginCode = code?.toString()
            }
            data.startsWith("joinchat/") -> group = data.removePrefix("joinchat/")
            // The rest of the path is kept as a username when AndroidUtilities.isNumeric accepts
            // it and as a group otherwise: +12345 gives username 12345, and +AbC gives group AbC.
            data.startsWith("+") -> {
                username = data.removePrefix("+")
                if (!AndroidUtilities.isNumeric(username)) {
                    group = username
                    username = null
                }
                text = uri.getQueryParameter("text")
            }
            data.startsWith("addstickers/") -> sticker = data.removePrefix("addstickers/")
            data.startsWith("auction/") || data.startsWith("stargift_auction/") -> {
                auctionSlug = if (data.startsWith("auction/")) {
                    data.removePrefix("auction/")
                } else {
                    data.removePrefix("stargift_auction/")
                }
            }
            data.startsWith("stargift_preview/") -> giftUpgradePreviewSlug = data.removePrefix("stargift_preview/")
            data.startsWith("call/") -> callSlug = data.removePrefix("call/")
            data.startsWith("addemoji/") -> emoji = data.removePrefix("addemoji/")
            // The url and text are joined with a newline only when both are present and the url is
            // non-empty, and only that case sets hasUrl. For example, url=a&text=b gives "a\nb"
            // with hasUrl true, and text=b alone gives "b" with hasUrl false.
            data.startsWith("msg/") || data.startsWith("share/") -> {
                var sharedUrl = uri.getQueryParameter("url") ?: ""
                val sharedMessageText = uri.getQueryParameter("text")
                if (sharedMessageText != null) {
                    if (sharedUrl.isNotEmpty()) {
                        sharedUrl += "\n"
                        hasUrl = true
                    }
                    sharedUrl += sharedMessageText
                }
                // The message is capped at 16384 characters first, then trailing newlines are
                // stripped, so the final text can be shorter than the cap.
                if (sharedUrl.length > 16384) sharedUrl = sharedUrl.substring(0, 16384)
                while (sharedUrl.endsWith("\n")) sharedUrl = sharedUrl.substring(0, sharedUrl.length - 1)
                message = sharedUrl
            }
            data.startsWith("setlanguage/") -> language = data.removePrefix("setlanguage/")
            data.startsWith("addtheme/") -> theme = data.removePrefix("addtheme/")
            data.startsWith("contact/") -> contactToken = data.removePrefix("contact/")
            data.startsWith("folder/") || data.startsWith("addlist/") -> {
                folder = if (data.startsWith("folder/")) {
                    data.removePrefix("folder/")
                } else {
                    data.removePrefix("addlist/")
                }
            }
            // boost/name takes the second segment as the username. Otherwise the c query is read
            // as a channel id, where 0 means none, and the link is still flagged as a boost.
            data.equals("boost", ignoreCase = true) || data.startsWith("boost/") -> {
                val boostChannel = uri.getQueryParameter("c")
                if (segments.size >= 2) {
                    username = segments[1]
                } else if (!TextUtils.isEmpty(boostChannel)) {
                    val chatId = Utilities.parseLong(boostChannel)
                    channelId = if (chatId == 0L) null else chatId
                }
                boost = true
            }
            // Matches c/<id>?boost exactly, with two segments and a query equal to boost. Because
            // it needs exactly two segments, it never overlaps the message branch below, which
            // needs at least three.
            data.startsWith("c/") && segments.size == 2 && "boost" == uri.query -> {
                val chatId = Utilities.parseLong(segments[1])
                channelId = if (chatId == 0L) null else chatId
                boost = true
            }
            // c/123/45 gives channelId 123 and messageId 45; if either parses to 0, both are
            // cleared. The thread query is tried before topic, and a 0 counts as absent.
            data.startsWith("c/") && segments.size >= 3 -> {
                val chatId = Utilities.parseLong(segments[1])
                val msgId = Utilities.parseInt(segments[2])
                channelId = chatId
                messageId = msgId
                if (chatId == 0L || msgId == 0) {
                    channelId = null
                    messageId = null
                }
                threadId = Utilities.parseLong(uri.getQueryParameter("thread"))
                if (threadId == 0L) threadId = null
                if (threadId == null) {
                    threadId = Utilities.parseLong(uri.getQueryParameter("topic"))
                    if (threadId == 0L) threadId = null
                }
                // Links of the form c/<channel>/<topic>/<message>
                if (threadId == null && messageId != null && segments.size >= 4) {
                    // With no thread or topic query, c/123/7/45 is read as topic 7 and message 45,
                    // so the third segment moves into threadId.
                    threadId = messageId.toLong()
                    messageId = Utilities.parseInt(segments[3])
                }
            }
            data.startsWith("m/") -> {
                // Returns at once with only the text after m/ as chatLinkSlug, so none of the
                // shared query parameters below are applied.
                return ParsedIntent(
                    intentAccount = currentAccount,
                    uri = uri,
                    isFromNotifications = isFromNotifications,
                    isFromUser = isFromUser,
                    chatLinkSlug = data.substring(2)
                )
            }
            // Nothing else is read from a resolve path here; only the direct flag is set.
            data.startsWith("resolve") -> direct = true
            else -> {
                // The query must be exactly boost, so ?boost&x=1 does not count.
                boost = uri.query != null && "boost" == uri.query
                if (segments.isNotEmpty()) {
                    // A leading s segment shifts the username to the second segment, which is null
                    // when it is missing.
                    username = if (segments[0] == "s") segments.getOrNull(1) else segments[0]
                    // name/c/5 gives collection 5, and a non-numeric third segment gives 0.
                    collectionId = if (segments.size >= 3 && segments[1] == "c") {
                        segments[2].toIntOrNull() ?: 0
                    } else {
                        0
                    }
                    // The second segment is stored both as a possible bot app name and, when it
                    // parses to a nonzero int, as a message id: name/42 sets both, while name/app
                    // sets only botApp.
                    if (segments.size >= 2) {
                        botApp = segments.getOrNull(1)
                        startApp = uri.getQueryParameter("startapp")
                        val msgId = Utilities.parseInt(segments[1])
                        messageId = if (msgId == 0) null else msgId
                    }
                }
            }
        }

        // An explicit gift query wins over the slug taken from an nft/ path.
        val giftSlug = uri.getQueryParameter("gift") ?: nftSlug
        var storyPathId = 0
        // story/3/9 gives album 3 and storyId 9. A missing or non-numeric third segment keeps the
        // story query value, and a bad second segment gives album 0.
        if (data.startsWith("story")) {
            storyPathId = segments.getOrNull(1)?.toIntOrNull() ?: 0
            val nextSegment = segments.getOrNull(2)
            if (nextSegment != null) {
                storyId = nextSegment.toIntOrNull() ?: storyId
            }
            isStory = true
        }

        // The slug query is honoured only on message… and chat… paths.
        val slug = if (data.startsWith("message") || data.startsWith("chat")) uri.getQueryParameter("slug") else null

        // "thread" takes precedence over "topic"; both keep the path-derived value when absent or zero
        val threadStr = uri.getQueryParameter("thread")
        val threadFromQuery = threadStr?.let { Utilities.parseLong(it) }?.takeIf { it != 0L }
        if (threadFromQuery != null) {
            threadId = threadFromQuery
        } else {
            val topicStr = uri.getQueryParameter("topic")
            val topicFromQuery = topicStr?.let { Utilities.parseLong(it) }?.takeIf { it != 0L }
            if (topicFromQuery != null) {
                threadId = topicFromQuery
            }
        }

        // text from the + branch comes first, and any other path falls back to the text query.
        val finalText = text ?: uri.getQueryParameter("text")

        // direct=true in the query sets the flag on any path, in addition to resolve paths.
        if (uri.getBooleanQueryParameter("direct", false)) {
            direct = true
        }

        var voiceChat: String? = null
        var livestream: String? = null
        var isVideoChat = false

        // The path form wins over the query form. The voicechat query is preferred to the path
        // remainder, a videochat path only sets the flag, and a livestream path keeps what follows
        // livestream/.
        if (data.startsWith("voicechat") || data.startsWith("videochat") || data.startsWith("livestream")) {
            if (data.startsWith("voicechat")) {
                voiceChat = uri.getQueryParameter("voicechat") ?: data.removePrefix("voicechat/")
            } else if (data.startsWith("videochat")) {
                isVideoChat = true
            } else {
                livestream = data.removePrefix("livestream/")
            }
        }

        val taskIdStr = uri.getQueryParameter("task")
        // taskId stays null when there is no task query; a present value is kept even when it
        // parses to 0.
        val taskId: Int? = if (taskIdStr != null) Utilities.parseInt(taskIdStr) else null

        val optionId = PollAttachedMediaPack.getOptionIdQueryParameter(uri, "option")

        if (messageId != null) {
            timestampFromLink(uri)
        }

        // The query forms apply only when the path gave nothing, and videochat is true if either
        // source says so.
        val videoChat = isVideoChat || uri.getBooleanQueryParameter("videochat", false)
        val finalVoiceChat = voiceChat ?: uri.getQueryParameter("voicechat")
        val finalLivestream = livestream ?: uri.getQueryParameter("livestream")

        // Fields that the matched branch did not set keep their null, false or zero values.
        return ParsedIntent(
            intentAccount = currentAccount,
            uri = uri,
            username = username,
            group = group,
            sticker = sticker,
            emoji = emoji,
            botUser = startPayload,
            botChat = startGroup,
            botChannel = startChannel,
            botChatAdminParams = admin,
            message = message,
            contactToken = contactToken,
            folderSlug = folder,
            text = finalText,
            hasUrl = hasUrl,
            messageId = messageId,
            channelId = channelId,
            threadId = threadId,
            commentId = commentId,
            game = game,
            lang = language,
            code = loginCode,
            inputInvoiceSlug = invoiceSlug,
            uniqueGiftSlug = nftSlug,
            theme = theme,
            voicechat = finalVoiceChat,
            videochat = videoChat,
            livestream = finalLivestream,
            attachMenuBotToOpen = startAttach,
            setAsAttachBot = attach,
            attachMenuBotChoose = choose,
            botAppMaybe = botApp,
            botAppStartParam = startApp,
            botCompact = compact,
            botFullscreen = fullscreen,
            giftCollectionId = collectionId,
            auctionSlug = auctionSlug,
            stargiftPreviewSlug = giftUpgradePreviewSlug,
            conferenceSlug = callSlug,
            taskId = taskId,
            pollOptionId = optionId,
            openDirect = direct,
            openProfile = isProfile,
            referrer = ref,
            isFromNotifications = isFromNotifications,
            isFromUser = isFromUser,
            callFormat = format,
            callPhone = phone,
            callUserName = name,
            chatLinkSlug = slug,
            to = to,
            oauth_url = oauthUrl,
            isVoipAnswerIntent = isVoipAnswer,
            isBoost = boost,
            liveStory = isStory,
            storyAlbumId = storyPathId,
            storyId = storyId,
            gift = giftSlug,
            stars = stars,
            storyLimit = storyLimit
        )
    }

    companion object {
        /**
         * Delegates to LaunchActivity.getTimestampFromLink with the same uri and returns its int
         * unchanged.
         */
        fun timestampFromLink(uri: Uri): Int {
            return LaunchActivity.getTimestampFromLink(uri)
        }
    }
}
