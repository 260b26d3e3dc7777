/*
 * Drives two shared views inside a bare Robolectric activity: an undo toast shown with an action,
 * and a hint with a set duration. Each test first adds the view to a FrameLayout set as the
 * content. It then advances the main looper with ShadowLooper so the views' timers fire without
 * waiting in real time.
 */
package org.sylelin.ui.Components

import android.app.Activity
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import android.view.View

/** The shared UI kit's jobs: an undo toast takes its action back or lets it stand; a hint shows its text and hides. */
@RunWith(RobolectricTestRunner::class)
class UiKitTest {

    @Test
    fun undoViewRunsItsUndoOrLetsTheActionStand() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val undo = UndoView(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(undo) })
        val log = ArrayList<String>()

        // The two numbers after the action type fill the message, 3 messages to 2 chats, as the
        // next assertion reads. The first Runnable runs when the toast ends with the action kept.
        // The second runs when Undo is pressed.
        undo.showWithAction(0L, UndoView.ACTION_FWD_MESSAGES, 3, 2, Runnable { log += "end" }, Runnable { log += "undo" })
        assertEquals(View.VISIBLE, undo.visibility)
        assertEquals("3 message(s) forwarded to 2 chats", undo.getInfoText().toString())
        // The Undo button takes the action back.
        ((undo.getChildAt(0) as android.view.ViewGroup).getChildAt(1)).performClick()
        // Only the undo runnable ran, so pressing Undo does not also run the end runnable.
        assertEquals(listOf("undo"), log)

        // Left alone, the toast times out and the action stands.
        undo.showWithAction(0L, UndoView.ACTION_GIGAGROUP_CANCEL, null, null, Runnable { log += "end" }, null)
        // Six seconds of main-looper time passes the toast's timeout. The log still holds the
        // earlier entry, and the end runnable adds the only new one.
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(listOf("undo", "end"), log)
    }

    @Test
    fun hintShowsItsTextAndHidesAfterItsDuration() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Each setter returns the hint, so they chain. A 2000 ms duration lets the three-second
        // idle below pass the hide time.
        val hint = HintView2(activity, 3).setMultilineText(true).setDuration(2000).setText("Tap to send")
        var hidden = false
        hint.setOnHiddenListener { hidden = true }
        activity.setContentView(FrameLayout(activity).apply { addView(hint) })

        hint.show()
        assertTrue(hint.shown())
        assertEquals("Tap to send", hint.getText())
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS)
        assertFalse(hint.shown())
        assertTrue(hidden)
    }
}
