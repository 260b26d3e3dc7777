/*
 * Turns the search-highlighted words of a message into one quote on a ChatActivity. highlightText
 * marks the matching words. The first marked span is then extended across later spans that touch
 * it or are separated from it only by whitespace. The resulting slice of the caption or message
 * text is passed to setHighlightQuote along with its start offset.
 */
package org.sylelin.ui.dialogs

import android.text.SpannableStringBuilder
import android.text.TextUtils

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.MessageObject
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ForegroundColorSpanThemable

object DialogsQuoteBridge {

    /**
     * Sets the quote built from the highlighted words of [message] on
     * [openedChatActivity] and returns that activity.
     */
    fun highlightFoundQuote(
        openedChatActivity: ChatActivity,
        message: MessageObject?
    ): ChatActivity {
        // A null message, or one without highlighted words, returns the activity untouched.
        if (message?.hasHighlightedWords() == true) {
            try {
                // A non-empty caption is preferred over the message text.
                val text =
                    if (!TextUtils.isEmpty(message.caption)) message.caption else message.messageText
                if (text != null) {
                    val result = AndroidUtilities.highlightText(
                        text, message.highlightedWords, null
                    )
                    // Only a SpannableStringBuilder result is scanned; any other result sets no
                    // quote.
                    if (result is SpannableStringBuilder) {
                        val spans = result.getSpans(
                            0, result.length,
                            ForegroundColorSpanThemable::class.java
                        )
                        if (spans.size != 0) {
                            val start = result.getSpanStart(spans[0])
                            var end = result.getSpanEnd(spans[0])
                            // end only grows. An adjacent span (nstart == end) or a span after a
                            // whitespace gap extends it, while overlapping or earlier spans and
                            // spans after other text are skipped. E.g. in 'red fox ran', spans 0–3
                            // and 4–7 give 'red fox', but spans 0–3 and 8–11 leave just 'red'.
                            for (i in 1 until spans.size) {
                                val nstart = result.getSpanStart(spans[i])
                                val nend = result.getSpanEnd(spans[i])
                                if (nstart != end) {
                                    if (nstart <= end) {
                                        continue
                                    }
                                    // Merge only when just whitespace separates the spans
                                    var ok = true
                                    for (a in end until nstart) {
                                        if (!Character.isWhitespace(result[a])) {
                                            ok = false
                                            break
                                        }
                                    }
                                    if (!ok) {
                                        continue
                                    }
                                }
                                end = nend
                            }

                            // The offsets come from result, but the slice is cut from text.
                            openedChatActivity.setHighlightQuote(
                                message.realId,
                                text.subSequence(start, end).toString(),
                                start
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception is logged, and the activity is still returned.
                FileLog.e(e)
            }
        }
        return openedChatActivity
    }
}
