/*
 * Checks AutoDeleteMediaTask against the keep_media setting. A cache file three days old survives
 * a run under the default setting but is removed once keep_media is 2. A freshly written document
 * stays either way.
 */
package org.sylelin.messenger

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AutoDeleteMediaTaskTest {

    @Test
    fun deletesCachedMediaOlderThanTheKeepSetting() {
        val old = File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), "1_2.jpg").apply { writeText("x") }
        // Three days back is 3 · 24 · 60 · 60 · 1000 = 259,200,000 ms, kept as a Long by the
        // trailing L.
        old.setLastModified(System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L)
        val fresh = File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_DOCUMENT), "1_3.pdf").apply { writeText("y") }

        AutoDeleteMediaTask.run()
        assertTrue("kept while the setting keeps all", old.exists())

        MessagesController.getGlobalMainSettings().edit().putInt("keep_media", 2).commit()
        AutoDeleteMediaTask.run()
        // Posting a marker runnable to Utilities.globalQueue and waiting for it lets the work
        // queued there finish before the files are checked.
        val done = CountDownLatch(1)
        Utilities.globalQueue.postRunnable { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertFalse(old.exists())
        assertTrue(fresh.exists())
    }
}
