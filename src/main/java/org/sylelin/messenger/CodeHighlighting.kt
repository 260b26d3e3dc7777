/*
 * Adds colour spans to a range of a Spannable by running one regular expression over it. Each
 * match is sorted into comment, string, number, keyword or function call, and gets a Span whose
 * colour is looked up from the theme on every draw. Comments starting with # or -- count only for
 * languages that use them. Text wrapped in LockedWithFallbackSpannableString is marked ready once
 * the pass ends.
 */
package org.sylelin.messenger

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.CharacterStyle
import org.sylelin.ui.ActionBar.Theme
import java.util.regex.Pattern

/**
 * Colours the tokens of a code block (comments, strings, numbers, keywords, function names) by a
 * simple scan that fits most C-like, script and markup languages.
 */
object CodeHighlighting {

    /** Colour of one token, by its Theme key. */
    class Span(@JvmField val colorKey: Int, private val resourcesProvider: Theme.ResourcesProvider?) : CharacterStyle() {
        override fun updateDrawState(tp: TextPaint) {
            // The colour is read at draw time with the theme key, so a theme change recolours
            // existing spans without another pass.
            tp.color = Theme.getColor(colorKey, resourcesProvider)
        }
    }

    /**
     * Text whose highlighting may not be done yet: until [ready] it is shown as [fallback] (the
     * previous highlighted text), if there is one.
     */
    class LockedWithFallbackSpannableString(source: CharSequence, @JvmField var fallback: CharSequence?) : SpannableString(source) {
        /**
         * Set by highlight after its pass, even when no span was added.
         */
        @JvmField var ready = false
    }

    private val keywords = setOf(
        "abstract", "and", "as", "async", "await", "break", "case", "catch", "class", "const", "continue",
        "def", "default", "defer", "del", "do", "elif", "else", "enum", "export", "extends", "false", "final",
        "finally", "fn", "for", "from", "fun", "func", "function", "go", "if", "impl", "implements", "import",
        "in", "interface", "is", "let", "match", "module", "mut", "new", "nil", "not", "null", "object", "or",
        "override", "package", "private", "protected", "pub", "public", "return", "self", "static", "struct",
        "super", "switch", "this", "throw", "throws", "trait", "true", "try", "type", "typeof", "use", "val",
        "var", "void", "when", "where", "while", "with", "yield", "None", "True", "False", "int", "long",
        "float", "double", "char", "bool", "boolean", "string", "String", "select", "insert", "update",
        "delete", "create", "table", "values", "into", "echo", "then", "fi", "done", "esac",
    )

    /**
     * Alternatives are tried left to right at each position, so a comment or string swallows any
     * numbers and words inside it. Group 5 is an opening parenthesis after a word, possibly after
     * whitespace.
     */
    private val tokens: Pattern = Pattern.compile(
        "(//[^\\n]*|#[^\\n]*|/\\*[\\s\\S]*?\\*/|--[^\\n]*)" + // 1 comment
            "|(\"(?:\\\\.|[^\"\\\\\\n])*\"|'(?:\\\\.|[^'\\\\\\n])*'|`[^`]*`)" + // 2 string
            "|\\b(0x[0-9a-fA-F]+|\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?)\\b" + // 3 number
            "|\\b([A-Za-z_][A-Za-z0-9_]*)\\b(\\s*\\()?", // 4 word, 5 call
    )

    /**
     * Highlights chars [start] until [end] of [text] as [language]; [type], [paint] and [async] are
     * not needed by this scan, which is done at once. A [LockedWithFallbackSpannableString] is
     * ready afterwards.
     */
    @JvmStatic
    fun highlight(text: Spannable, start: Int, end: Int, language: String?, type: Int, paint: TextPaint?, async: Boolean) {
        // An empty range or a missing language adds no spans, but the text is still marked ready
        // below.
        if (start < end && !language.isNullOrEmpty()) {
            val hashComments = language.lowercase() in setOf("python", "py", "sh", "bash", "shell", "ruby", "rb", "perl", "r", "yaml", "yml", "toml", "makefile")
            val dashComments = language.lowercase() in setOf("sql", "lua", "haskell", "hs")
            // Match offsets are relative to this subsequence, which is why start is added when the
            // spans are set.
            val m = tokens.matcher(text.subSequence(start, end))
            while (m.find()) {
                val key = when {
                    m.group(1) != null -> {
                        val c = m.group(1)!!
                        // The skipped match still consumes the rest of its line, so in such a
                        // language the words after # or -- on that line get no colour.
                        if (c.startsWith("#") && !hashComments || c.startsWith("--") && !dashComments) continue
                        Theme.key_code_comment
                    }
                    m.group(2) != null -> Theme.key_code_string
                    m.group(3) != null -> Theme.key_code_number
                    // Keywords win over calls: "if (" is a keyword, "foo(" is a function, and a
                    // plain "foo" gets no span.
                    m.group(4) != null && m.group(4) in keywords -> Theme.key_code_keyword
                    m.group(4) != null && m.group(5) != null -> Theme.key_code_function
                    else -> continue
                }
                // For words the span stops at the word itself, leaving group 5's whitespace and
                // parenthesis uncoloured.
                val tokenEnd = if (m.group(4) != null) m.end(4) else m.end()
                // With SPAN_EXCLUSIVE_EXCLUSIVE, text typed at either edge of a token stays
                // uncoloured.
                text.setSpan(Span(key, null), start + m.start(), start + tokenEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        // Dropping fallback releases the previous highlighted text once this one is done.
        if (text is LockedWithFallbackSpannableString) {
            text.ready = true
            text.fallback = null
        }
    }
}
