package org.sylelin.ui.payment

import kotlin.Pair

/**
 * Hint-mask logic for the payment edit fields, kept free of Android types so it
 * works on plain strings and a pair of counts.
 */
internal object MaskedInput {

    /** Kind of edit resolved from a single text change. */
    enum class Action {
        /** Neither a single-character insert nor a single-character delete. */
        NONE,
        /** One character was inserted. */
        INSERT,
        /** One character was deleted. */
        DELETE,
        /** A space was deleted: the character before it should go as well. */
        DELETE_SPACE,
    }

    /**
     * Resolves the kind of edit from a text change.
     *
     * @param curText     the field's text before the change.
     * @param position    start of the change.
     * @param oldCount    number of characters replaced by the change.
     * @param newCount    number of characters added by the change.
     * @return the action and, for [Action.DELETE_SPACE], the index before the deleted space (else 0).
     */
    fun resolveAction(
        curText: CharSequence,
        position: Int,
        oldCount: Int,
        newCount: Int,
    ): Pair<Action, Int> {
        // Only single-character edits get a kind; pastes, replacements and multi-character deletes
        // fall through to NONE.
        return when {
            oldCount == 0 && newCount == 1 ->
                Action.INSERT to 0

            oldCount == 1 && newCount == 0 ->
                if (curText[position] == ' ' && position > 0) {
                    Action.DELETE_SPACE to position - 1
                } else {
                    Action.DELETE to 0
                }

            else -> Action.NONE to 0
        }
    }

    /** Copies only the digits of [text] into a new builder. */
    fun digitsOnly(text: String): StringBuilder {
        val out = StringBuilder(text.length)
        // Only ASCII '0'..'9' is kept, so spaces from the mask and any other characters are
        // dropped before the mask is applied again.
        for (ch in text) if (ch in '0'..'9') out.append(ch)
        return out
    }

    /**
     * Applies the hint mask to the digit-only builder: a space is inserted wherever
     * the hint has one, and one more space once the hint runs out. Unless the edit
     * was a delete, the caret moves right over an inserted space. Returns the
     * adjusted position.
     */
    fun applyHintMask(builder: StringBuilder, hint: String, position: Int, action: Action): Int {
        var pos = position
        var i = 0
        // The builder grows as spaces are inserted, so its length is read again on each pass.
        while (i < builder.length) {
            if (i < hint.length) {
                if (hint[i] == ' ') {
                    builder.insert(i, ' ')
                    // This step covers the inserted space; the step below covers the digit that
                    // moved to the next index.
                    i += 1
                    // The caret moves past a new space only for an insert or NONE, so a delete
                    // leaves it before the space.
                    if (pos == i && action != Action.DELETE && action != Action.DELETE_SPACE) {
                        pos += 1
                    }
                }
                i += 1
            } else {
                // Once the hint runs out, a single space is added and the loop stops. For hint "00
                // 00" and digits "12345" the result is "12 34 5".
                builder.insert(i, ' ')
                i += 1
                if (pos == i && action != Action.DELETE && action != Action.DELETE_SPACE) {
                    pos += 1
                }
                break
            }
        }
        return pos
    }
}
