/*
 * Runs a full document download through FileLoader against ConnectionsManager's in-process file
 * store, then checks the bytes written and the requests sent. download serves both the plain and
 * the CDN case: it stores the bytes, builds a chat message around them, starts the load and waits
 * for fileLoaded or fileLoadFailed. The tests then read ConnectionsManager.received to see how the
 * file was fetched.
 */
package org.sylelin.messenger.fileload

import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC

/** A document in a chat downloads from the servers' file store to the name its load target gives it. */
@RunWith(RobolectricTestRunner::class)
class DocumentDownloadTest {

    @After
    fun signOut() {
        UserConfig.getInstance(0).clearConfig()
        ConnectionsManager.getInstance(0).currentUser = null
    }

    /** Puts a 300000-byte document in a chat, loads it and returns the file the app was told of. */
    private fun download(cdn: Boolean): Pair<ByteArray, File?> {
        // Empties the request log, so the part requests checked afterwards come only from this
        // download.
        ConnectionsManager.getInstance(0).received.clear()
        UserConfig.getInstance(0).setCurrentUser(TLRPC.TL_user().apply { id = 5; first_name = "Me"; self = true })
        // The bytes vary across the file, so a part written at the wrong offset fails the byte
        // comparison.
        val bytes = ByteArray(300_000) { (it * 31 + it / 7).toByte() }
        val doc = TLRPC.TL_document().apply {
            // storeFile returns the id the bytes are served under, and cdn chooses the CDN path
            // for them.
            id = ConnectionsManager.storeFile(bytes, cdn); access_hash = 3; dc_id = 2; size = bytes.size.toLong()
            mime_type = "application/pdf"
            attributes.add(TLRPC.TL_documentAttributeFilename().apply { file_name = "report.pdf" })
        }
        val message = TLRPC.TL_message().apply {
            id = 12; date = 1000; peer_id = TLRPC.TL_peerUser().apply { user_id = 44 }
            media = TLRPC.TL_messageMediaDocument().apply { document = doc }
        }
        var loaded: File? = null
        val center = NotificationCenter.getInstance(0)
        val observer = NotificationCenter.NotificationCenterDelegate { id, _, args ->
            if (id == NotificationCenter.fileLoaded) loaded = args[1] as File
            // A failure also ends the wait, and the path assertion below then fails by name
            // instead of after a timeout.
            if (id == NotificationCenter.fileLoadFailed) loaded = File("failed")
        }
        center.addObserver(observer, NotificationCenter.fileLoaded)
        center.addObserver(observer, NotificationCenter.fileLoadFailed)
        FileLoader.getInstance(0).loadFile(doc, MessageObject(0, message, false, false), 1, 0)
        val deadline = System.currentTimeMillis() + 20_000
        // Polls the main looper in 20 ms slices for up to 20 seconds, because the load reports its
        // result through the main thread.
        while (loaded == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
        center.removeObserver(observer, NotificationCenter.fileLoaded)
        center.removeObserver(observer, NotificationCenter.fileLoadFailed)
        // The file is named after the document id with a pdf extension in the document media
        // directory, not after report.pdf.
        assertEquals(File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_DOCUMENT), "2_${doc.id}.pdf"), loaded)
        assertEquals(loaded, FileLoader.getInstance(0).getPathToAttach(doc))
        return bytes to loaded
    }

    @Test
    fun documentDownloadsPartByPartToItsCacheName() {
        val (bytes, file) = download(cdn = false)
        assertArrayEquals(bytes, file!!.readBytes())
        val parts = ConnectionsManager.getInstance(0).received.filterIsInstance<TLRPC.TL_upload_getFile>()
        // 300000 bytes in 131072-byte parts need three requests, at offsets 0, 131072 and 262144.
        // The last part holds 37856 bytes.
        assertEquals(listOf(0L, 131072L, 262144L), parts.map { it.offset })
    }

    @Test
    fun documentOnACdnIsDecryptedAndCheckedAgainstItsHashes() {
        val (bytes, file) = download(cdn = true)
        assertArrayEquals(bytes, file!!.readBytes())
        val log = ConnectionsManager.getInstance(0).received
        // The same three parts arrive as getCdnFile requests, along with at least one request for
        // the parts' hashes.
        assertEquals(3, log.count { it is TLRPC.TL_upload_getCdnFile })
        assertTrue(log.any { it is TLRPC.TL_upload_getCdnFileHashes })
    }
}
