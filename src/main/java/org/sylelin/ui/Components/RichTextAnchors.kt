/*
 * Removes self-links from instant-view rich text. filter walks the tree and returns the very same
 * object whenever nothing below it changed. wrap and the textConcat branch rely on that identity
 * check to rebuild only the nodes on a path to a removed link. pointsAt decides which URLs count
 * as links to the anchor.
 */
package org.sylelin.ui.Components

import org.sylelin.tgnet.tl.TL_iv

/** Anchor links inside rich text. */
object RichTextAnchors {
    /**
     * A copy of [text] in which links to the anchor [anchor] (`#anchor`, or `page#anchor` with
     * [page]) are plain text, so that a footnote does not link to itself. Text without such a link
     * comes back as is.
     */
    @JvmStatic
    fun filterRecursiveAnchorLinks(text: TL_iv.RichText, page: String?, anchor: String?): TL_iv.RichText =
        filter(text, page, anchor) ?: TL_iv.textEmpty()

    private fun filter(text: TL_iv.RichText?, page: String?, anchor: String?): TL_iv.RichText? {
        // With no anchor given, nothing can match, so the text is returned untouched.
        if (text == null || anchor.isNullOrEmpty()) return text
        return when (text) {
            is TL_iv.textUrl -> {
                // A matching link is replaced by its own (also filtered) inner text. The words
                // stay but the link goes. If the inner text is null, the public entry turns the
                // result into textEmpty.
                if (pointsAt(text.url, page, anchor)) filter(text.text, page, anchor) else text
            }
            is TL_iv.textConcat -> {
                val filtered = text.texts.map { filter(it, page, anchor) }
                // Every child is the same object, so the original concat is kept. Otherwise a new
                // one is built and null children are dropped.
                if (filtered.indices.all { filtered[it] === text.texts[it] }) text
                else TL_iv.textConcat().also { copy -> filtered.forEach { if (it != null) copy.texts.add(it) } }
            }
            is TL_iv.textBold -> wrap(text.text, page, anchor, text) { TL_iv.textBold().apply { this.text = it } }
            is TL_iv.textItalic -> wrap(text.text, page, anchor, text) { TL_iv.textItalic().apply { this.text = it } }
            is TL_iv.textUnderline -> wrap(text.text, page, anchor, text) { TL_iv.textUnderline().apply { this.text = it } }
            is TL_iv.textStrike -> wrap(text.text, page, anchor, text) { TL_iv.textStrike().apply { this.text = it } }
            is TL_iv.textFixed -> wrap(text.text, page, anchor, text) { TL_iv.textFixed().apply { this.text = it } }
            is TL_iv.textMarked -> wrap(text.text, page, anchor, text) { TL_iv.textMarked().apply { this.text = it } }
            else -> text
        }
    }

    private inline fun wrap(
        inner: TL_iv.RichText?,
        page: String?,
        anchor: String,
        original: TL_iv.RichText,
        make: (TL_iv.RichText?) -> TL_iv.RichText,
    ): TL_iv.RichText {
        val filtered = filter(inner, page, anchor)
        // The wrapper is rebuilt only when its child changed. make may receive null when the child
        // link had no text.
        return if (filtered === inner) original else make(filtered)
    }

    private fun pointsAt(url: String?, page: String?, anchor: String): Boolean {
        if (url == null) return false
        val hash = url.indexOf('#')
        // The fragment is everything after the first '#', compared ignoring case. "page#Note1"
        // matches anchor "note1", and "a#b#c" has fragment "b#c".
        if (hash < 0 || !url.substring(hash + 1).equals(anchor, ignoreCase = true)) return false
        val base = url.substring(0, hash)
        // "#note1" (empty base) always matches. "page#note1" matches only when page is "page", so
        // a link to the same anchor on another page stays.
        return base.isEmpty() || base == page
    }
}
