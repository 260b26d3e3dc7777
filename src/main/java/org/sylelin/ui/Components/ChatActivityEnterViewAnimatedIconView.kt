/*
 * Shows one glyph per state in a centred 22dp text view; an animated change shrinks the view to
 * zero in 100 ms, swaps the text at the bottom of the shrink, then grows it back in 100 ms.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView

/**
 * The input bar's emoji button: one glyph per [State] (smile, keyboard, sticker, GIF), swapped with a
 * short shrink-and-grow when [animated].
 */
class ChatActivityEnterViewAnimatedIconView(context: Context) : TextView(context) {

    enum class State(val glyph: String) {
        SMILE("\u263A"),
        KEYBOARD("\u2328"),
        STICKER("\u25A3"),
        GIF("GIF"),
    }

    var currentState: State = State.SMILE
        private set

    init {
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f)
        text = currentState.glyph
    }

    fun setState(state: State, animated: Boolean) {
        // The text check lets a repeat call through mid-shrink, when currentState already holds
        // the new state but the old glyph still shows.
        if (state == currentState && text == state.glyph) return
        currentState = state
        if (!animated) {
            animate().cancel()
            scaleX = 1f
            scaleY = 1f
            text = state.glyph
            return
        }
        // Cancelling drops the end action of an earlier shrink, so an older glyph can never be set
        // after this newer one.
        animate().cancel()
        animate().scaleX(0f).scaleY(0f).setDuration(100L).withEndAction {
            text = state.glyph
            animate().scaleX(1f).scaleY(1f).setDuration(100L).start()
        }.start()
    }
}
