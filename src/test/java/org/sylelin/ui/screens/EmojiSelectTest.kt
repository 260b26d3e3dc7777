/*
 * Checks the big-reaction selection on a single emoji in the picker. A long click selects the view
 * and animates its progress up to 1. A touch-up deselects it and animates the progress back to 0.
 * Each step advances the main looper by 300 ms of fake time, so the animations end before their
 * final values are asserted.
 */
package org.sylelin.ui.screens

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.sylelin.ui.SelectAnimatedEmojiDialog

/** Holding an emoji in the picker grows it for a big reaction; letting go shrinks it and clears the selection. */
@RunWith(RobolectricTestRunner::class)
class EmojiSelectTest {
    @Test
    fun holdAndReleaseAnEmoji() {
        val dialog = SelectAnimatedEmojiDialog(RuntimeEnvironment.getApplication())
        dialog.setEmojiIds(listOf(501L))
        // Child 0 is read right after setEmojiIds with no looper idle, so the grid holds the view
        // for id 501 at once.
        val emoji = dialog.emojiGridView.getChildAt(0) as SelectAnimatedEmojiDialog.ImageViewEmoji
        emoji.performLongClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertSame(emoji, dialog.selectedReactionView)
        assertEquals(1f, emoji.bigReactionSelectedProgress, 0.01f)

        val now = SystemClock.uptimeMillis()
        // A lone ACTION_UP, with no DOWN before it, is what ends the held state here.
        emoji.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertNull(dialog.selectedReactionView)
        assertEquals(0f, emoji.bigReactionSelectedProgress, 0f)
    }
}
