/*
 * Runs the coroutine helpers await and awaitResponse on account 5 inside runBlocking. A request
 * before sign-in throws RequestErrorException with code 401, awaitResponse returns the answer cast
 * to the given class, and after sign-in the same deletePasskey request returns boolTrue.
 */
package org.sylelin.tgnet

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.sylelin.messenger.coroutines.RequestErrorException
import org.sylelin.messenger.coroutines.await
import org.sylelin.messenger.coroutines.awaitResponse
import org.sylelin.tgnet.tl.TL_account

/** TLMethod.await and TLObject.awaitResponse return the stand-in's answer, or raise its error. */
class RequestAwaitTest {

    @Test
    fun awaitReturnsAnswerAndRaisesError() = runBlocking {
        val account = 5
        try {
            TL_account.deletePasskey().await(account)
            fail("a request before sign-in must fail")
        } catch (e: RequestErrorException) {
            assertEquals(401, e.error.code)
        }
        val sent = TLRPC.TL_auth_sendCode().also { it.phone_number = "15550005" }
            .awaitResponse(account, TLRPC.TL_auth_sentCode::class.java)!!
        val auth = TLRPC.TL_auth_signIn().also {
            // Code 11111 is accepted on the first try, using the hash from the sendCode answer.
            it.phone_number = "15550005"; it.phone_code_hash = sent.phone_code_hash; it.phone_code = "11111"
        }.awaitResponse(account, TLRPC.TL_auth_authorization::class.java)!!
        assertTrue(auth.user.self)
        assertTrue(TL_account.deletePasskey().await(account) is TLRPC.TL_boolTrue)
        val updates = TLRPC.TL_messages_sendMessage().also {
            it.peer = TLRPC.TL_inputPeerSelf(); it.message = "note"; it.random_id = 3L
        }.awaitResponse(account, TLRPC.Updates::class.java)!!
        assertEquals("note", (updates.updates[1] as TLRPC.TL_updateNewMessage).message.message)
    }
}
