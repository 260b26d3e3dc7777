/*
 * Routes a tapped user id or link either to another screen or to a spot inside the open chat,
 * reading and changing all chat state only through ChatProfileLinksHost. openUserProfile picks a
 * chat screen, a profile screen or the avatar header's profile from the sign and value of an id.
 * openLinkInternally tries, in order, private-post scheme links, then the public-username paths
 * (message link, voice chat link, resolve link) and otherwise the numeric private message path. It
 * returns true once it has scrolled, opened a thread or finished into the reply delegate. The link
 * patterns are compiled lazily on first use and cached on the host.
 */
package org.sylelin.ui.chat

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.style.CharacterStyle
import java.util.regex.Pattern
import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.Utilities
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.poll.PollAttachedMediaPack
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.ProfileActivity

/**
 * Opens user profiles and handles internal chat links through a [ChatProfileLinksHost].
 */
class ChatProfileLinks(
    private val host: ChatProfileLinksHost
) {

    /**
     * Negative ids are chats and positive ids are users. For example, uid -5 opens ChatActivity
     * with chat_id 5, unless -5 is this dialog, in which case the header profile opens instead.
     */
    fun openUserProfile(uid: Long) {
        if (uid < 0) {
            if (uid == host.dialogId) {
                host.avatarContainer?.openProfile(true)
            } else {
                val args = Bundle()
                args.putLong("chat_id", -uid)
                // The chat screen is pushed only when checkCanOpenChat accepts the args; otherwise
                // nothing opens.
                if (host.messagesController.checkCanOpenChat(args, host.self())) {
                    host.presentFragment(ChatActivity(args))
                }
            }
        } else {
            // The signed-in user's own id always opens the my_profile variant and returns early,
            // even when that id is also this dialog.
            if (uid == host.userConfig.clientUserId) {
                val args = Bundle()
                args.putLong("user_id", uid)
                args.putBoolean("my_profile", true)
                host.presentFragment(ProfileActivity(args, null))
                return
            }
            if (uid != host.dialogId) {
                val args = Bundle()
                args.putLong("user_id", uid)
                val user = host.currentUser
                // dialog_id is passed only inside an encrypted chat when the id is this chat's
                // user, so the profile stays tied to this dialog.
                if (host.self().currentEncryptedChat != null && user != null && uid == user.id) {
                    args.putLong("dialog_id", host.dialogId)
                }
                val fragment = ProfileActivity(args)
                // The animation flag is 1 only when the id belongs to the current user, else 0.
                fragment.setPlayProfileAnimation(
                    if (host.currentUser != null && host.currentUser!!.id == uid) 1 else 0
                )
                host.presentFragment(fragment)
            } else {
                host.avatarContainer?.openProfile(true)
            }
        }
    }

    fun openLinkInternally(
        url: String?,
        replyCell: ChatMessageCell?,
        linkSpan: CharacterStyle?,
        messageId: Int
    ): Boolean {
        // Progress type 1 is the default. Together with a null span, it produces no finish
        // runnable.
        return openLinkInternally(url, replyCell, linkSpan, messageId, 1)
    }

    fun openLinkInternally(
        url: String?,
        replyCell: ChatMessageCell?,
        linkSpan: CharacterStyle?,
        messageId: Int,
        progressType: Int
    ): Boolean {
        // Returns true only when the link was handled inside this chat. False lets the caller open
        // it some other way. Nothing is handled without a current chat, and nothing outside chat
        // modes 0 and 2.
        val chat = host.currentChat ?: return false
        if (url == null || host.chatMode != 0 && host.chatMode != 2) {
            return false
        }

        // No runnable is built without a reply cell, or when both the span is null and
        // progressType is 1. With a cell, no span and progressType 2, a runnable is still built.
        // When run, it records the message id, type and span on the host and then redraws the
        // cell.
        val finishRunnable = if (replyCell == null || linkSpan == null && progressType == 1) {
            null
        } else {
            Runnable {
                host.setProgressDialogAtMessageId(messageId)
                host.setProgressDialogAtMessageType(progressType)
                host.setProgressDialogLinkSpan(linkSpan)
                replyCell.invalidate()
            }
        }

        // Both the colon and the double-slash forms are rewritten to a hierarchical URI. Android's
        // getQueryParameter throws on opaque URIs, so without this the post, channel and thread
        // values could not be read.
        if (url.startsWith("tg:privatepost") || url.startsWith("tg://privatepost")) {
            val uri = Uri.parse(
                url.replace("tg:privatepost", "tg://telegram.org")
                    .replace("tg://privatepost", "tg://telegram.org")
            )
            val postId = Utilities.parseInt(uri.getQueryParameter("post"))
            val channelId = Utilities.parseLong(uri.getQueryParameter("channel"))
            val threadId = Utilities.parseInt(uri.getQueryParameter("thread"))
            val chatId = chat.id

            // The link is handled only if it names this chat and a non-zero post. A link to
            // another channel returns false so the caller can open it.
            if (channelId == chatId && postId != 0) {
                if (threadId != 0) {
                    // A non-zero thread opens the discussion thread instead of scrolling, and the
                    // post id is not used on this path.
                    host.openDiscussionMessageChat(
                        chatId, null, threadId, 0L, -1, 0, null
                    )
                } else {
                    host.setShowScrollToMessageError(true)
                    // In chat mode 2, the reply delegate opens the post and this fragment closes.
                    // Otherwise the chat scrolls in place.
                    if (host.chatMode == 2) {
                        replyDelegate()?.openReplyMessage(postId)
                        host.finishFragment()
                    } else {
                        host.scrollToMessageId(
                            postId, messageId, true, 0, false, 0, finishRunnable
                        )
                    }
                }
                return true
            }
            return false
        }

        // The public-username paths run only when the chat has a public username. Every exception
        // inside them is logged and yields false.
        if (ChatObject.getPublicUsername(chat) != null) {
            try {
                // Both public patterns are compiled together, the first time either is needed. The
                // host stores them, so later calls reuse them.
                if (host.publicMsgUrlPattern == null) {
                    host.publicMsgUrlPattern = Pattern.compile(
                        "(https://)?t.me/([0-9a-zA-Z_]+)/([0-9]+)/?([0-9]+)?"
                    )
                    host.voiceChatUrlPattern = Pattern.compile(
                        "(https://)?t.me/([0-9a-zA-Z_]+)\\?(voicechat+)"
                    )
                }
                var matcher = host.publicMsgUrlPattern?.matcher(url) ?: return false
                // find() also matches inside longer text. group(2) must be one of this chat's
                // public links, otherwise the resolve and voice chat checks below are tried.
                if (matcher.find() &&
                    ChatObject.hasPublicLink(chat, matcher.group(2))
                ) {
                    val uri = Uri.parse(url)
                    val threadId = Utilities.parseInt(uri.getQueryParameter("thread"))
                    val comment = Utilities.parseInt(uri.getQueryParameter("comment"))
                    val taskParam = uri.getQueryParameter("task")
                    val taskId = taskParam?.let { Utilities.parseInt(it) }
                    val optionId = PollAttachedMediaPack.getOptionIdQueryParameter(uri, "option")
                    // A link with a thread or comment parameter is not handled here and returns
                    // false.
                    if (threadId == 0 && comment == 0) {
                        val postId: Int
                        val threadPostId: Int
                        // With two numbers, the first is the thread post and the second the
                        // message. For example, name/10/25 gives threadPostId 10 and postId 25,
                        // while name/10 gives postId 10 and threadPostId 0. A number too large for
                        // Int throws and is caught below.
                        if (matcher.group(4) != null) {
                            threadPostId = matcher.group(3).toInt()
                            postId = matcher.group(4).toInt()
                        } else {
                            postId = matcher.group(3).toInt()
                            threadPostId = 0
                        }
                        // In a forum, the link is handled only when its thread post equals the
                        // open topic. A plain name/10 in a forum therefore matches only topic 0.
                        if (ChatObject.isForum(chat) && threadPostId.toLong() != host.topicId) {
                            return false
                        }
                        host.setShowScrollToMessageError(true)
                        if (host.chatMode == 2) {
                            val ra = replyDelegate()
                            ra?.openReplyMessage(postId)
                            host.finishFragment()
                        } else {
                            // The timestamp is set first and then read back from the host. The
                            // target message is recorded only when that stored value is 0 or more.
                            host.setStartFromVideoTimestamp(LaunchActivity.getTimestampFromLink(uri))
                            if (host.startFromVideoTimestamp >= 0) {
                                host.setStartFromVideoMessageId(postId)
                            }
                            host.scrollToMessageId(
                                postId, messageId, true, 0, false, 0,
                                taskId, optionId, finishRunnable
                            )
                        }
                        return true
                    }
                    return false
                }

                // Any non-resolve URL here has failed the message pattern, so it can only be a
                // voice chat link. Its own exceptions are logged, and the method then returns
                // false.
                if (!url.startsWith("tg:resolve") && !url.startsWith("tg://resolve")) {
                    if (host.voiceChatUrlPattern != null) {
                        matcher = host.voiceChatUrlPattern!!.matcher(url)
                        try {
                            if (matcher.find() &&
                                ChatObject.hasPublicLink(chat, matcher.group(2))
                            ) {
                                val uri = Uri.parse(url)
                                val groupCallHash = uri.getQueryParameter("voicechat")
                                // A voice chat link is handled only when its voicechat value is
                                // non-empty. The hash is stored before checkGroupCallJoin runs.
                                if (!TextUtils.isEmpty(groupCallHash)) {
                                    host.setVoiceChatHash(groupCallHash)
                                    host.checkGroupCallJoin(true)
                                    return true
                                }
                            }
                        } catch (e: Exception) {
                            FileLog.e(e)
                        }
                    }
                    return false
                }

                val uri = Uri.parse(
                    url.replace("tg:resolve", "tg://telegram.org")
                        .replace("tg://resolve", "tg://telegram.org")
                )
                val domainParam = uri.getQueryParameter("domain")
                if (domainParam != null) {
                    // The domain is lower-cased before it is compared with the chat's public
                    // links.
                    val domain = domainParam.lowercase()
                    val postId = Utilities.parseInt(uri.getQueryParameter("post"))
                    val threadId = Utilities.parseInt(uri.getQueryParameter("thread"))
                    val comment = Utilities.parseInt(uri.getQueryParameter("comment"))
                    return if (ChatObject.hasPublicLink(chat, domain) && postId != 0) {
                        // Thread or comment links are left to the caller, as in the message-link
                        // path.
                        if (threadId != 0 || comment != 0) {
                            false
                        } else {
                            if (host.chatMode == 2) {
                                val ra = replyDelegate()
                                ra?.openReplyMessage(postId)
                                host.finishFragment()
                            } else {
                                host.scrollToMessageId(
                                    postId, messageId, true, 0, false, 0,
                                    null, finishRunnable
                                )
                            }
                            true
                        }
                    } else {
                        false
                    }
                }
                return false
            } catch (e: Exception) {
                FileLog.e(e)
                return false
            }
        }

        // The private path runs only for chats without a public username.
        try {
            if (host.privateMsgUrlPattern == null) {
                host.privateMsgUrlPattern = Pattern.compile(
                    "(https://)?t.me/c/([0-9]+)/([0-9]+)/?([0-9]+)?"
                )
            }
            val matcher = host.privateMsgUrlPattern?.matcher(url) ?: return false
            // Only the two-number form is accepted. c/123/45 is handled, while c/123/45/6 has a
            // group(4) and falls through to false.
            if (matcher.find() && matcher.group(4) == null) {
                val chatId = matcher.group(2).toLong()
                val postId = matcher.group(3).toInt()
                // The numeric id must equal this chat's id and the post must be non-zero.
                if (chatId == chat.id && postId != 0) {
                    val uri = Uri.parse(url)
                    val threadId = Utilities.parseInt(uri.getQueryParameter("thread"))
                    val topicId = Utilities.parseInt(uri.getQueryParameter("topic"))
                    val comment = Utilities.parseInt(uri.getQueryParameter("comment"))
                    val taskParam = uri.getQueryParameter("task")
                    val taskId = taskParam?.let { Utilities.parseInt(it) }
                    val optionId = PollAttachedMediaPack.getOptionIdQueryParameter(uri, "option")

                    // Any thread, topic or comment parameter parsed as non-zero makes the link
                    // fall through to false.
                    if (threadId == 0 && topicId == 0 && comment == 0) {
                        // When the post id names a forum topic, the method returns without
                        // scrolling. It returns true only if that topic is already the open one,
                        // so the caller opens other topics.
                        if (ChatObject.isForum(chat)) {
                            val topic = host.messagesController.topicsController
                                .findTopic(chatId, postId)
                            if (topic != null) {
                                return host.forumTopic != null && host.forumTopic!!.id == topic.id
                            }
                        }
                        host.setShowScrollToMessageError(true)
                        if (host.chatMode == 2) {
                            val ra = replyDelegate()
                            ra?.openReplyMessage(postId)
                            host.finishFragment()
                        } else {
                            host.scrollToMessageId(
                                postId, messageId, true, 0, false, 0,
                                taskId, optionId, finishRunnable
                            )
                        }
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            FileLog.e(e)
        }
        return false
    }

    private fun replyDelegate(): ChatActivity.ChatActivityDelegate? = host.chatActivityDelegate
}
