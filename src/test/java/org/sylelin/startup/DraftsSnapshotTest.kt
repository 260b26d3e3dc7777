/*
 * Saves two text drafts and a voice draft through MediaDataController, drops DraftsSnapshot's
 * in-memory instances, and expects getDraft and getDraftVoice to give them back afterwards.
 * Restoring is awaited by polling the plain draft for up to 5 seconds while the main looper is
 * idled.
 */
package org.sylelin.startup

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.sylelin.messenger.MediaDataController

@RunWith(RobolectricTestRunner::class)
class DraftsSnapshotTest {

    /** Drops the in-memory snapshots, as a new process would start without them. */
    private fun restart() {
        // Uses reflection to replace the private static instances array with a new array of four
        // nulls.
        DraftsSnapshot::class.java.getDeclaredField("instances").apply { isAccessible = true }.set(null, arrayOfNulls<DraftsSnapshot>(4))
    }

    @Test
    fun draftsTypedBeforeARestartComeBack() {
        val mdc = MediaDataController.getInstance(0)
        mdc.saveDraft(9042L, 0L, "see you at noon", null, 0, false)
        // A topic draft: dialog -9100, topic 7, replying to message 15, and the restored draft
        // must keep the reply id.
        mdc.saveDraft(-9100L, 7L, "topic note", null, 15, true)
        // The voice draft shares dialog 9042 with the first text draft, and its path is checked
        // after the restart.
        mdc.pushDraftVoiceMessage(9042L, MediaDataController.DraftVoice().apply { path = "/tmp/v.ogg"; recordTimeCount = 3000; samplesCount = 10 })
        restart()

        val deadline = System.currentTimeMillis() + 5000
        while (mdc.getDraft(9042L, 0L) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertEquals("see you at noon", mdc.getDraft(9042L, 0L)?.message)
        val topic = mdc.getDraft(-9100L, 7L)
        assertEquals("topic note", topic?.message)
        assertEquals(15, topic?.reply_to?.reply_to_msg_id)
        assertNotNull(mdc.getDraftVoice(9042L, 0L))
        assertEquals("/tmp/v.ogg", mdc.getDraftVoice(9042L, 0L)?.path)
    }
}
