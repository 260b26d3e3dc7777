/*
 * Checks how ConnectionsManager answers requests in tests: sign-in through sendCode and signIn, an
 * echoed sendMessage, fixed answers by request type, a privacy-sensitive request held until
 * PrivacyGate is ready, and a cancelled request that gets no answer. Each test uses its own
 * account number so that sign-in state does not carry from one test to another. Answer turns a
 * callback into something a test can wait on.
 */
package org.sylelin.tgnet

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The network stand-in answers requests from their content, off the caller's thread. */
class ConnectionsManagerTest {

    /**
     * Captures one callback. The response, error and calling thread are stored before the latch
     * opens, so they are visible once await returns.
     */
    private class Answer {
        val latch = CountDownLatch(1)
        var response: TLObject? = null
        var error: TLRPC.TL_error? = null
        var thread: Thread? = null
        val delegate = RequestDelegate { r, e -> response = r; error = e; thread = Thread.currentThread(); latch.countDown() }
        /**
         * Fails the test if no answer arrives within 5 seconds.
         */
        fun await(): Answer = also { assertTrue(latch.await(5, TimeUnit.SECONDS)) }
    }

    private fun signIn(cm: ConnectionsManager): TLRPC.User {
        val sent = Answer()
        cm.sendRequest(TLRPC.TL_auth_sendCode().also { it.phone_number = "15550001" }, sent.delegate)
        val hash = (sent.await().response as TLRPC.TL_auth_sentCode).phone_code_hash
        // The code "ab" is refused with PHONE_CODE_INVALID, and a fresh hash is then requested for
        // the attempt with code 12345, which succeeds.
        val wrong = Answer()
        cm.sendRequest(TLRPC.TL_auth_signIn().also { it.phone_number = "15550001"; it.phone_code_hash = hash; it.phone_code = "ab" }, wrong.delegate)
        assertEquals("PHONE_CODE_INVALID", wrong.await().error!!.text)
        val again = Answer()
        cm.sendRequest(TLRPC.TL_auth_sendCode().also { it.phone_number = "15550001" }, again.delegate)
        val hash2 = (again.await().response as TLRPC.TL_auth_sentCode).phone_code_hash
        val ok = Answer()
        cm.sendRequest(TLRPC.TL_auth_signIn().also { it.phone_number = "15550001"; it.phone_code_hash = hash2; it.phone_code = "12345" }, ok.delegate)
        return (ok.await().response as TLRPC.TL_auth_authorization).user
    }

    @Test
    fun signInThenSendMessageIsEchoedWithNewId() {
        val cm = ConnectionsManager.getInstance(7)
        val before = Answer()
        cm.sendRequest(TLRPC.TL_messages_getAllDrafts(), before.delegate)
        // Before sign-in, this request fails with error code 401.
        assertEquals(401, before.await().error!!.code)

        val user = signIn(cm)
        assertTrue(user.self)

        val sent = Answer()
        cm.sendRequest(TLRPC.TL_messages_sendMessage().also {
            it.peer = TLRPC.TL_inputPeerUser().also { p -> p.user_id = 8L }
            it.message = "hi"; it.random_id = 55L
        }, sent.delegate)
        sent.await()
        assertNull(sent.error)
        // The callback ran on a different thread from the test's.
        assertNotEquals(Thread.currentThread(), sent.thread)
        val updates = sent.response as TLRPC.TL_updates
        // The answer pairs updateMessageID, which echoes random_id 55 with the new id, with
        // updateNewMessage, which carries the same id, the text, peer user 8 and the signed-in
        // user as sender.
        val idUpdate = updates.updates[0] as TLRPC.TL_updateMessageID
        val message = (updates.updates[1] as TLRPC.TL_updateNewMessage).message
        assertEquals(55L, idUpdate.random_id)
        assertEquals(idUpdate.id, message.id)
        assertEquals("hi", message.message)
        assertEquals(8L, message.peer_id.user_id)
        assertEquals(user.id, message.from_id.user_id)
    }

    @Test
    fun plainAnswersByResponseTypeAndErrorOtherwise() {
        val cm = ConnectionsManager.getInstance(8)
        signIn(cm)
        val bool = Answer()
        // Answers depend on request type: a Bool request gets boolTrue, a vector request gets an
        // empty Vector, and an unhandled request gets an error with no response.
        cm.sendRequest(TLRPC.TL_messages_reportMusicListen(), bool.delegate)
        assertTrue(bool.await().response is TLRPC.TL_boolTrue)
        val list = Answer()
        cm.sendRequest(TLRPC.TL_langpack_getStrings(), list.delegate)
        assertTrue((list.await().response as Vector).objects.isEmpty())
        val unknown = Answer()
        cm.sendRequest(TLRPC.TL_photos_updateProfilePhoto(), unknown.delegate)
        assertNotNull(unknown.await().error)
        assertNull(unknown.response)
    }

    @Test
    fun privacySensitiveRequestWaitsForTheGate() {
        val cm = ConnectionsManager.getInstance(10)
        signIn(cm)
        val typing = Answer()
        cm.sendRequest(TLRPC.TL_messages_setTyping(), typing.delegate)
        // setTyping gets no answer within 300 ms while the gate is not ready, and after markReady
        // it is answered with boolTrue.
        assertTrue(!typing.latch.await(300, TimeUnit.MILLISECONDS))
        org.sylelin.modules.privacy.PrivacyGate.markReady()
        assertTrue(typing.await().response is TLRPC.TL_boolTrue)
    }

    @Test
    fun cancelledRequestIsNotAnswered() {
        val cm = ConnectionsManager.getInstance(9)
        val gate = CountDownLatch(1)
        // This callback blocks until the gate opens. The test relies on that holding back later
        // answers, so the next request can be cancelled before its answer is delivered.
        cm.sendRequest(TLRPC.TL_auth_sendCode().also { it.phone_number = "1" }, RequestDelegate { _, _ -> gate.await() })
        val answer = Answer()
        val token = cm.sendRequest(TLRPC.TL_auth_sendCode().also { it.phone_number = "2" }, answer.delegate)
        cm.cancelRequest(token, true)
        gate.countDown()
        val last = Answer()
        cm.sendRequest(TLRPC.TL_auth_sendCode().also { it.phone_number = "3" }, last.delegate)
        // The third answer arrives after the point where the cancelled one would have, and
        // answer's latch still at 1 shows its callback never ran.
        last.await()
        assertEquals(1L, answer.latch.count)
    }
}
