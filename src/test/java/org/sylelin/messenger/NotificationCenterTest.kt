/*
 * Checks two delivery rules of the per-account NotificationCenter. A notification posted on
 * another thread reaches its observer only once the main looper runs. While an animation runs,
 * notifications not named at setAnimationInProgress are held until onAnimationFinish is called
 * with the returned index. Each test uses its own account number, so the two centers share no
 * observers.
 */
package org.sylelin.messenger

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationCenterTest {

    @Test
    fun postFromBackgroundReachesObserverOnMainThread() {
        val center = NotificationCenter.getInstance(1)
        val got = ArrayList<Any?>()
        var thread: Thread? = null
        val observer = NotificationCenter.NotificationCenterDelegate { id, account, args ->
            thread = Thread.currentThread()
            got.addAll(listOf(id, account) + args.toList())
        }
        center.addObserver(observer, NotificationCenter.dialogsNeedReload)
        val worker = Thread { center.postNotificationName(NotificationCenter.dialogsNeedReload, "x") }
        worker.start()
        worker.join()
        // The worker has finished posting, yet nothing has arrived, because delivery waits in the
        // main looper's queue.
        assertTrue(got.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        // The delegate receives the id, then the account the center was got for (1), then the
        // posted arguments.
        assertEquals(listOf(NotificationCenter.dialogsNeedReload, 1, "x"), got)
        assertSame(Looper.getMainLooper().thread, thread)

        center.removeObserver(observer, NotificationCenter.dialogsNeedReload)
        center.postNotificationName(NotificationCenter.dialogsNeedReload, "y")
        // The list still holds only the three entries of the first delivery, so a removed observer
        // gets nothing more.
        assertEquals(3, got.size)
    }

    @Test
    fun notificationsWaitForRunningAnimation() {
        val center = NotificationCenter.getInstance(2)
        val got = ArrayList<Int>()
        center.addObserver({ id, _, _ -> got += id }, NotificationCenter.messagesDidLoad)
        center.addObserver({ id, _, _ -> got += id }, NotificationCenter.updateInterfaces)
        // Only updateInterfaces may pass while this animation runs. The returned index names the
        // animation for onAnimationFinish.
        val index = center.setAnimationInProgress(0, intArrayOf(NotificationCenter.updateInterfaces))
        center.postNotificationName(NotificationCenter.messagesDidLoad)
        center.postNotificationName(NotificationCenter.updateInterfaces)
        assertEquals(listOf(NotificationCenter.updateInterfaces), got)
        // Finishing the animation delivers the held messagesDidLoad after the one that passed.
        center.onAnimationFinish(index)
        assertEquals(listOf(NotificationCenter.updateInterfaces, NotificationCenter.messagesDidLoad), got)
    }
}
