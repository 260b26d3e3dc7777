package org.sylelin.ghost

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.UserConfig
import org.sylelin.modules.privacy.Privacy
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.RequestDelegate
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProviders

/** Ghost mode on the app's send path, switched from its settings page and the chat list's toggle. */
@RunWith(RobolectricTestRunner::class)
class GhostJobsTest {

    /** Sends a read of dialog 77 through the app's network layer; true when the stand-in answered it. */
    private fun readReachesServer(): Boolean {
        var answered = false
        ConnectionsManager.getInstance(0).sendRequest(TLRPC.TL_messages_readHistory().apply {
            peer = TLRPC.TL_inputPeerUser().apply { user_id = 77 }; max_id = 5
        }, RequestDelegate { _, _ -> answered = true })
        val end = System.currentTimeMillis() + 1000
        while (!answered && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
        return answered
    }

    @Test
    fun withGhostOnNoReadReachesTheServerAndTheChatReadsLocally() {
        UserConfig.getInstance(0).setCurrentUser(TLRPC.TL_user().apply { id = 900; self = true })
        Privacy.hooks().setGhostEnabled(0, true)
        val page = HeliSettingsProviders.provider("ghost")!!
        val group = page.createItems(RuntimeEnvironment.getApplication(), 0) {}.filterIsInstance<HeliSettingItem.Group>().first()
        val hideReads = group.children.first()
        hideReads.onChange(false)
        assertTrue(readReachesServer())
        hideReads.onChange(true)
        assertFalse(readReachesServer())
        assertTrue(Privacy.hooks().isLocalRead(0, 77))
        Privacy.hooks().setGhostEnabled(0, false)
        assertTrue(readReachesServer())
        assertFalse(Privacy.hooks().isLocalRead(0, 77))
    }
}
