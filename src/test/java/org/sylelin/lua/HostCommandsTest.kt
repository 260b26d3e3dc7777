/*
 * Drives HostCommandExecutor.dispatch with raw command bytes and checks what lands in the app.
 * Each command starts with text fields separated by newlines: the command name, then its
 * arguments. A ui-patch command adds a binary batch after its target line. Timer commands are read
 * back as the JobScheduler's pending jobs, by their timer key extra. UI patches are read back as
 * the TextViews in the activity's window, after the main looper is idled so posted drawing runs.
 */
package org.sylelin.lua

import android.app.job.JobScheduler
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.sylelin.lua.settings.PluginSettingsScreen
import org.sylelin.ui.LaunchActivity

/** Host commands from the engine: plugin timers as jobs, and UI patches drawn on a plugin's settings page. */
@RunWith(RobolectricTestRunner::class)
class HostCommandsTest {

    /**
     * Collects the timer key of every pending job; mapNotNull skips jobs without that extra, so
     * the list holds only plugin timers.
     */
    private fun pendingKeys(): List<String> {
        val js = RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        return js.allPendingJobs.mapNotNull { it.extras.getString(PluginTimers.EXTRA_TIMER_KEY) }
    }

    @Test
    fun timerCommandsScheduleAndCancelAPluginsJobs() {
        // The fields are the command name, the timer key in plugin:name form and the interval in
        // milliseconds; two plugins get one job each.
        HostCommandExecutor.dispatch("heli/timer-schedule/1\nclock:tick\n60000".toByteArray())
        HostCommandExecutor.dispatch("heli/timer-schedule/1\nother:tick\n60000".toByteArray())
        assertEquals(setOf("clock:tick", "other:tick"), pendingKeys().toSet())

        // Cancelling by plugin id removes every key for clock and leaves the other plugin's timer
        // in place.
        HostCommandExecutor.dispatch("heli/timer-cancel-plugin/1\nclock".toByteArray())
        assertEquals(listOf("other:tick"), pendingKeys())
        // A malformed interval is dropped, not scheduled.
        HostCommandExecutor.dispatch("heli/timer-schedule/1\nclock:tock\nsoon".toByteArray())
        assertEquals(listOf("other:tick"), pendingKeys())
    }

    @Test
    fun uiPatchCommandDrawsOnThePluginSettingsPage() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        PluginSettingsScreen.open(activity, "demo", "Demo")
        // Idling runs what open posted, so the settings page is showing before a patch targets it.
        shadowOf(Looper.getMainLooper()).idle()

        val ops = ByteArrayOutputStream()
        // The batch header is a little-endian int, one byte and two more ints. The two templates
        // follow, and since root declares one child, the text node after it becomes that child.
        u32(ops, 1); ops.write(0); u32(ops, -1); u32(ops, 0)
        template(ops, "root", "column", emptyMap(), 1)
        template(ops, "hello", "text", mapOf("text" to "Hello from a plugin"), 0)
        // A batch that does not decode is dropped whole.
        HostCommandExecutor.dispatch("heli/ui-patch/1\nsettings:demo\n".toByteArray() + byteArrayOf(1, 0, 0, 0, 9))
        HostCommandExecutor.dispatch("heli/ui-patch/1\nsettings:demo\n".toByteArray() + ops.toByteArray())
        shadowOf(Looper.getMainLooper()).idle()

        // Only shown TextViews count, so text drawn on a page that is not visible would not pass.
        val texts = texts(activity.window.decorView)
        assertTrue(texts.toString(), "Hello from a plugin" in texts)
    }

    @Test
    fun aSettingsPageDrawnWhileNoScreenShowsIsKeptForTheCard() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val ops = ByteArrayOutputStream()
        u32(ops, 1); ops.write(0); u32(ops, -1); u32(ops, 0)
        template(ops, "root", "column", emptyMap(), 1)
        template(ops, "hello", "text", mapOf("text" to "Kept for later"), 0)
        // No settings screen is open, yet the patch still targets the page of plugin kept.
        HostCommandExecutor.dispatch("heli/ui-patch/1\nsettings:kept\n".toByteArray() + ops.toByteArray())
        shadowOf(Looper.getMainLooper()).idle()
        // peek proves the drawn page was held while there was no screen to draw it on.
        assertTrue(org.sylelin.lua.settings.PluginSettingsPage.peek("kept") != null)
        PluginSettingsScreen.open(activity, "kept", "Kept")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(activity.window.decorView).toString(), "Kept for later" in texts(activity.window.decorView))
    }

    /**
     * Walks the tree depth-first and returns the text of each TextView whose isShown is true,
     * meaning it and all its ancestors are visible.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.takeIf { it.isShown }?.text?.toString())

    /**
     * Writes v as four little-endian bytes, so -1 comes out as four 0xff bytes.
     */
    private fun u32(out: ByteArrayOutputStream, v: Int) =
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array())

    /**
     * The length prefix is the UTF-8 byte count, not the character count, so non-ASCII text still
     * decodes.
     */
    private fun str(out: ByteArrayOutputStream, s: String) {
        val b = s.toByteArray()
        u32(out, b.size); out.write(b)
    }

    /**
     * Writes one node template: key, type, the number of prop pairs, each pair as two strings,
     * then the count of child templates that follow it in the stream.
     */
    private fun template(out: ByteArrayOutputStream, key: String, type: String, props: Map<String, String>, children: Int) {
        str(out, key); str(out, type); u32(out, props.size)
        props.forEach { (k, v) -> str(out, k); str(out, v) }
        u32(out, children)
    }
}
