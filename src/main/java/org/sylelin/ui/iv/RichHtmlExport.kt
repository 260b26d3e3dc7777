/*
 * Turns styled or structured rich text into HTML strings, with one entry point each for inline
 * text, code blocks and tables. All text and attribute values go through one escape that replaces
 * the four markup characters. Every tag opened is closed within the same result, so each string is
 * balanced on its own.
 */
package org.sylelin.ui.iv

import android.text.Spanned
import android.text.style.URLSpan
import org.sylelin.messenger.RichMessageLayout
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.ui.Components.TextStyleSpan

/** HTML of rich message text, for copying a selection with its formatting. */
object RichHtmlExport {
    /**
     * The order sets nesting: earlier tags open first and close last, so b always wraps i.
     */
    private val styleTags = listOf(
        TextStyleSpan.FLAG_STYLE_BOLD to "b",
        TextStyleSpan.FLAG_STYLE_ITALIC to "i",
        TextStyleSpan.FLAG_STYLE_UNDERLINE to "u",
        TextStyleSpan.FLAG_STYLE_STRIKE to "s",
        TextStyleSpan.FLAG_STYLE_MONO to "code",
        TextStyleSpan.FLAG_STYLE_SUBSCRIPT to "sub",
        TextStyleSpan.FLAG_STYLE_SUPERSCRIPT to "sup",
        TextStyleSpan.FLAG_STYLE_MARKED to "mark",
        TextStyleSpan.FLAG_STYLE_INSERTED to "ins",
        TextStyleSpan.FLAG_STYLE_DELETED to "del",
    )

    /**
     * The text with its styles (TextStyleSpan flags) and links as inline tags; each run between
     * two style changes opens and closes its own tags, line breaks become `<br>`.
     */
    @JvmStatic
    fun inlineToHtml(text: Spanned): String {
        val sb = StringBuilder()
        var start = 0
        // Walks the text run by run. A run ends where any style or link span starts or ends, so
        // all spans are constant within each run.
        while (start < text.length) {
            // For example, in "ab" with bold over "a" only, the runs are [0,1) and [1,2), giving
            // <b>a</b>b.
            val next = minOf(
                text.nextSpanTransition(start, text.length, TextStyleSpan::class.java),
                text.nextSpanTransition(start, text.length, URLSpan::class.java),
            )
            var flags = 0
            // Flags of all style spans over the run are OR-ed, so overlapping spans combine into
            // one set.
            for (span in text.getSpans(start, next, TextStyleSpan::class.java)) flags = flags or span.getStyleFlags()
            // Only the first link span over the run is used.
            val url = text.getSpans(start, next, URLSpan::class.java).firstOrNull()?.url
            val open = StringBuilder()
            val close = StringBuilder()
            // The link is outermost, then the spoiler, then the style tags. Each closing tag is
            // inserted at the front of close, so tags close in reverse order.
            if (!url.isNullOrEmpty()) {
                open.append("<a href=\"").append(escape(url)).append("\">")
                close.insert(0, "</a>")
            }
            if (flags and TextStyleSpan.FLAG_STYLE_SPOILER != 0) {
                open.append("<span class=\"tg-spoiler\">")
                close.insert(0, "</span>")
            }
            for ((flag, tag) in styleTags) {
                if (flags and flag != 0) {
                    open.append('<').append(tag).append('>')
                    close.insert(0, "</$tag>")
                }
            }
            // Escaping comes before the newline swap, so the inserted <br> stays markup.
            sb.append(open).append(escape(text.subSequence(start, next)).replace("\n", "<br>")).append(close)
            // nextSpanTransition returns the limit when no span changes, so the loop always moves
            // forward and ends at the text's length.
            start = next
        }
        return sb.toString()
    }

    /** A code block, with its language as a `language-` class when it has one. */
    @JvmStatic
    fun preToHtml(text: Spanned, language: String?): String {
        // The language is escaped too, since it goes inside an attribute.
        val lang = if (language.isNullOrEmpty()) "" else " class=\"language-${escape(language)}\""
        // Spans inside the code are dropped; only the escaped plain text is kept.
        return "<pre><code$lang>${escape(text)}</code></pre>"
    }

    /** The whole table: its title as a caption, header cells as `th`, spans and alignment kept. */
    @JvmStatic
    fun tableToHtml(table: TL_iv.pageBlockTable): String {
        val sb = StringBuilder("<table")
        if (table.bordered) sb.append(" border=\"1\"")
        sb.append('>')
        val title = RichMessageLayout.getString(table.title)
        if (title.isNotEmpty()) sb.append("<caption>").append(escape(title)).append("</caption>")
        for (row in table.rows) {
            sb.append("<tr>")
            for (cell in row.cells) {
                val tag = if (cell.header) "th" else "td"
                sb.append('<').append(tag)
                // A span of 1 writes no attribute; only larger spans are written.
                if (cell.colspan > 1) sb.append(" colspan=\"").append(cell.colspan).append('"')
                if (cell.rowspan > 1) sb.append(" rowspan=\"").append(cell.rowspan).append('"')
                // Centre wins when both flags are set, and no flag writes no align attribute.
                if (cell.align_center) sb.append(" align=\"center\"") else if (cell.align_right) sb.append(" align=\"right\"")
                sb.append('>')
                sb.append(escape(RichMessageLayout.getString(cell.text)).replace("\n", "<br>"))
                sb.append("</").append(tag).append('>')
            }
            sb.append("</tr>")
        }
        return sb.append("</table>").toString()
    }

    private fun escape(s: CharSequence): String {
        val out = StringBuilder(s.length)
        for (c in s) {
            when (c) {
                '<' -> out.append("&lt;")
                '>' -> out.append("&gt;")
                '&' -> out.append("&amp;")
                '"' -> out.append("&quot;")
                else -> out.append(c)
            }
        }
        return out.toString()
    }
}
