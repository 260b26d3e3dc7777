package org.sylelin.keeper

import android.os.Looper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.modules.privacy.Privacy
import org.sylelin.tgnet.SerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.TLObject

/** The message keeper fed by the network's updates through the privacy module. */
@RunWith(RobolectricTestRunner::class)
class KeeperJobsTest {

    @Before
    fun signIn() {
        UserConfig.getInstance(0).setCurrentUser(TLRPC.TL_user().apply { id = 900; self = true })
    }

    private fun <T> await(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun update(update: TLRPC.Update) =
        MessagesController.getInstance(0).processUpdates(TLRPC.TL_updates().apply { updates.add(update) }, false)

    private fun message(text: String, editDate: Int) = TLRPC.TL_message().apply {
        id = 5; date = 1000; message = text; edit_date = editDate
        peer_id = TLRPC.TL_peerUser().apply { user_id = 900 }
        from_id = TLRPC.TL_peerUser().apply { user_id = 77 }
    }

    private fun text(blob: ByteArray) = KeeperCodec.decode(blob, 900)!!.message

    @Test
    fun deleteKeepsTheMessageAndEditKeepsARevisionThroughExportAndImport() {
        update(TLRPC.TL_updateNewMessage().apply { message = message("meet at 5", 0) })
        update(TLRPC.TL_updateEditMessage().apply { message = message("meet at 6", 2000) })
        update(TLRPC.TL_updateDeleteMessages().apply { id = 5 })

        val deleted = await("kept copy") { var r: List<KeeperStore.DeletedEntry>? = null
            KeeperStore.queryDeleted(900, 77) { r = it }; await("query") { r }.takeIf { it.isNotEmpty() } }
        assertEquals("meet at 6", text(deleted.single().blob))
        val revisions = await("revision") { var r: List<KeeperStore.RevisionEntry>? = null
            KeeperStore.queryRevisions(900, 77, 5) { r = it }; await("query") { r }.takeIf { it.isNotEmpty() } }
        assertEquals("meet at 5", text(revisions.single().blob))
        Privacy.hooks().prefillDeleted(0, 77)
        await("deleted mark") { if (Privacy.hooks().isDeleted(0, 77, 5)) true else null }

        val file = await("export") { var f: File? = null
            KeeperExport.exportAccount(RuntimeEnvironment.getApplication(), 0, 900) { f = it }; await("file") { f } }
        KeeperStore.purge(900)
        assertEquals(1, KeeperImport.importJson(900, file.readText()))
        val back = await("imported") { var r: List<KeeperStore.DeletedEntry>? = null
            KeeperStore.queryDeleted(900, 77) { r = it }; await("query") { r }.takeIf { it.isNotEmpty() } }
        assertEquals("meet at 6", text(back.single().blob))
    }
}
