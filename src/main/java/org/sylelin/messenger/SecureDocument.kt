package org.sylelin.messenger

import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC

/** A passport file: the stored [secureFile] with the key that decrypts it. */
class SecureDocument(
    @JvmField val secureFile: TLRPC.SecureFile?,
    @JvmField val fileSecret: ByteArray?,
) : TLObject()
