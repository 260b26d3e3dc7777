package org.sylelin.diagnostics

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Base64
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.FileLog
import org.sylelin.sign.Ed25519

/**
 * Per-device Ed25519 auth for telemetry.
 *
 * Signed request headers:
 *
 *     Authorization: "Bearer <device_token>"
 *     x-heli-ts:     <unix seconds, string>
 *     x-heli-sig:    base64( Ed25519( privateKey,
 *                      METHOD + "\n" + PATH + "\n" + TIMESTAMP + "\n" + hex(sha256(body)) ) )
 *
 * The device key is registered once and kept in SharedPreferences. Ed25519 comes from two
 * sources, tried in order:
 *
 *  1. Native, via [Ed25519].
 *  2. Platform `java.security`, API ≥ 33.
 *
 * If neither works, [signingPath] is NONE, [isSupported] is false and [headers] returns null.
 * Key bytes are converted to/from PKCS#8 at the storage boundary ([pkcs8Of]/[seedOf]) so the
 * stored format is stable.
 */
internal object DeviceAuthSigner {

    /** Marker of how signing is performed. */
    enum class SigningPath { NATIVE, PLATFORM, NONE }

    /** Pure: which signing path is available for these capabilities. */
    fun choosePath(nativeAvailable: Boolean, sdkInt: Int): SigningPath = when {
        nativeAvailable -> SigningPath.NATIVE
        // Platform Ed25519 in java.security is used only from API 33; native wins whenever it
        // loads.
        sdkInt >= 33 -> SigningPath.PLATFORM
        else -> SigningPath.NONE
    }

    /** Which Ed25519 path is usable on this device. */
    fun signingPath(): SigningPath =
        choosePath(Ed25519.isAvailable(), Build.VERSION.SDK_INT)

    /** True when we can sign and therefore upload device events on this device. */
    fun isSupported(): Boolean = signingPath() != SigningPath.NONE

    @Volatile
    private var registerInFlight = false

    /** Whether a device token + private key pair has been stored locally. */
    fun hasCredentials(): Boolean {
        val p = prefs() ?: return false
        return try {
            credentialsPresent(
                p.getString("device_token", null),
                p.getString("private_key", null)
            )
        } catch (_: Throwable) {
            false
        }
    }

    /** The lazily-resolved prefs handle, or null when no app context is available. */
    private val prefsLazy: SharedPreferences? by lazy {
        try {
            ApplicationLoader.applicationContextOrNull()?.getSharedPreferences("sylelin_device", Context.MODE_PRIVATE)
        } catch (_: Throwable) {
            null
        }
    }

    private fun prefs(): SharedPreferences? = prefsLazy

    /** Pure presence check for both stored credentials. */
    fun credentialsPresent(token: String?, privateKey: String?): Boolean =
        !token.isNullOrEmpty() && !privateKey.isNullOrEmpty()

    /**
     * Registers the device if needed, then returns the signed-request headers, or `null` when
     * signing is unsupported or fails. Synchronized so concurrent callers don't register twice.
     */
    @Synchronized
    fun headers(method: String, path: String, body: ByteArray?): SignedHeaders? {
        if (!isSupported()) return null
        logSigningPathOnce(path)
        if (!ensureCredentials()) return null

        val p = prefs() ?: return null
        // Read fresh after ensureCredentials, which may have just stored these values.
        val token = try { p.getString("device_token", null) } catch (_: Throwable) { null } ?: return null
        val privateKey = try { p.getString("private_key", null) } catch (_: Throwable) { null } ?: return null

        // Unix seconds, the same string sent in the timestamp header and signed, so both sides
        // hash identical text.
        val timestamp = (System.currentTimeMillis() / 1000L).toString()
        val bodyHash = try {
            Digest.sha256Hex(body ?: ByteArray(0))
        } catch (_: Throwable) {
            return null
        }
        // Newline-delimited canonical signed portion: METHOD, PATH, unix-seconds ts, hex body sha256.
        val canonical = "$method\n$path\n$timestamp\n$bodyHash".toByteArray(Charsets.UTF_8)
        val signature = sign(privateKey, canonical) ?: return null

        return SignedHeaders(
            authorization = "Bearer $token",
            ts = timestamp,
            sig = signature,
        )
    }

    @Volatile
    private var signingPathLogged = false

    /** Logs one breadcrumb with the active signing path and the first signed path. */
    @Synchronized
    private fun logSigningPathOnce(path: String) {
        // Checked under the object lock, so exactly one breadcrumb is written per process.
        if (signingPathLogged) return
        signingPathLogged = true
        try { FileLog.d("HeliDiagnostics: signing path=${signingPath()} for $path") } catch (_: Throwable) {}
    }

    fun jsonStringField(json: String, key: String): String? {
        // key goes into the pattern unescaped and the value must contain no quote or escape; an
        // empty value counts as absent.
        val r = Regex("\"$key\"\\s*:\\s*\"([^\"]*)\"").find(json) ?: return null
        return r.groupValues[1].ifEmpty { null }
    }

    private fun ensureCredentials(): Boolean {
        if (hasCredentials()) return true
        // headers is synchronized, so this guard only matters for callers outside that lock.
        if (registerInFlight) return false
        registerInFlight = true
        try {
            return register()
        } finally {
            registerInFlight = false
        }
    }

    /**
     * POSTs a fresh public key to /v1/devices/register and persists the returned device_token.
     * Returns true on success.
     */
    private fun register(): Boolean {
        var conn: HttpURLConnection? = null
        return try {
            // A fresh 32-byte seed per attempt; a failed registration stores nothing and the next
            // call starts over.
            val seed = ByteArray(32).also { SecureRandom().nextBytes(it) }
            val pub = publicKeyOf(seed) ?: return false
            // A 32-byte seed always yields the 48-byte PKCS#8 form, so der is non-null here.
            val der = pkcs8Of(seed)

            val b64Pub = Base64.encodeToString(pub, Base64.NO_WRAP)
            val payload = """{"pubkey":"$b64Pub","name":"Sylelin Android"}"""

            conn = (URL((System.getProperty("sylelin.diagnostics.url") ?: "https://api.diagnostics.example") + "/v1/devices/register").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 10_000
                readTimeout = 15_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("User-Agent", "Sylelin")
            }
            conn.outputStream.use { it.write(payload.toByteArray(Charsets.UTF_8)) }

            val code = conn.responseCode
            // Non-2xx responses give null and the registration fails without reading the error
            // stream.
            val body = if (code in 200..299) conn.inputStream.bufferedReader().use { it.readText() } else null
            try { conn.disconnect() } catch (_: Throwable) {}
            if (body == null) return false

            val token = jsonStringField(body, "device_token") ?: return false

            // The private key is stored as base64 PKCS#8 so the platform path can decode it
            // directly.
            prefs()?.edit()
                ?.putString("device_token", token)
                ?.putString("private_key", Base64.encodeToString(der, Base64.NO_WRAP))
                ?.putString("public_key", Base64.encodeToString(pub, Base64.NO_WRAP))
                ?.apply()
            // Returns true even if prefs is null and nothing was saved; hasCredentials then stays
            // false.
            true
        } catch (e: Throwable) {
            try { conn?.disconnect() } catch (_: Throwable) {}
            FileLog.e("HeliDiagnostics: device register failed", e)
            false
        }
    }

    // -------------------------------------------------------------------
    // Key conversion + path dispatch (native ↔ platform crypto).
    // -------------------------------------------------------------------

    /** Public key for [seed]: native on every API; platform on 33+ only if native is absent. */
    private fun publicKeyOf(seed: ByteArray): ByteArray? {
        nativePublicKey(seed)?.let { return it }
        // Below API 33 there is no platform fallback, so registration cannot proceed without
        // native.
        if (Build.VERSION.SDK_INT < 33) return null
        return try {
            // The platform derives the key pair from the 32 bytes its generator draws: the seed.
            val seeded = object : SecureRandom() { override fun nextBytes(bytes: ByteArray) = seed.copyInto(bytes).let {} }
            rawPublicKey(KeyPairGenerator.getInstance("Ed25519").apply { initialize(255, seeded) }.generateKeyPair().public.encoded)
        } catch (e: Throwable) {
            FileLog.e("HeliDiagnostics: publicKey failed", e); null
        }
    }

    /** Native public key, or null if the library is unusable/absent. Enforces the 32-byte contract. */
    private fun nativePublicKey(seed: ByteArray): ByteArray? = try {
        val key = Ed25519.publicKey(seed)
        // A null key passes through, letting the caller try the platform path.
        if (key != null && key.size != 32) {
            FileLog.e("HeliDiagnostics: native publicKey returned ${key.size} bytes instead of 32")
            null
        } else {
            key
        }
    } catch (e: Throwable) {
        // Logged at debug, since a missing native library is an expected fallback case.
        FileLog.d("HeliDiagnostics: native publicKey unavailable (${(e.cause ?: e).javaClass.simpleName})"); null
    }

    /** Signs [data] as base64; native first on every API, then platform on 33+. */
    private fun sign(privateKey: String, data: ByteArray): String? {
        val seed = try {
            seedOf(privateKey)
        } catch (e: Throwable) {
            FileLog.e("HeliDiagnostics: private_key unreadable", e)
            return null
        }
        // A stored key that is not the 48-byte Ed25519 form gives a null seed and skips native
        // signing.
        if (seed != null) {
            try {
                val sig = Ed25519.sign(data, seed)
                signatureLengthProblem(sig)?.let { FileLog.e("HeliDiagnostics: native $it") }
                // Any native result other than 64 bytes falls through to the platform path instead
                // of being sent.
                if (sig != null && sig.size == 64) return Base64.encodeToString(sig, Base64.NO_WRAP)
            } catch (e: Throwable) {
                FileLog.d("HeliDiagnostics: native sign unavailable (${(e.cause ?: e).javaClass.simpleName})")
            }
        }
        if (Build.VERSION.SDK_INT < 33) return null
        return try {
            // The stored string is decoded again here because the platform takes the full PKCS#8
            // form, not the seed.
            val pk = KeyFactory.getInstance("Ed25519").generatePrivate(PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP)))
            val sig = Signature.getInstance("Ed25519").apply { initSign(pk); update(data) }.sign()
            Base64.encodeToString(sig, Base64.NO_WRAP)
        } catch (e: Throwable) {
            FileLog.e("HeliDiagnostics: platform sign failed", e); null
        }
    }

    // -------------------------------------------------------------------
    // Pure helpers. No crypto provider in these paths.
    // -------------------------------------------------------------------

    /** The 16-byte DER prefix of an Ed25519 PKCS#8 PrivateKeyInfo. */
    private val PKCS8_PREFIX = byteArrayOf(
        0x30, 0x2e, 0x02, 0x01, 0x00, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x04, 0x22, 0x04, 0x20
    )
    /**
     * 16-byte prefix plus 32-byte seed gives the 48-byte total that seedOfDer requires.
     */
    private val PKCS8_LEN = PKCS8_PREFIX.size + 32

    /** Raw 32-byte seed from a base64 PKCS#8 private key. */
    fun seedOf(privateKeyB64: String): ByteArray? = seedOfDer(Base64.decode(privateKeyB64, Base64.NO_WRAP))

    /** Raw 32-byte seed from DER PKCS#8 bytes, or null if not an Ed25519 key. */
    fun seedOfDer(der: ByteArray?): ByteArray? {
        if (der == null || der.size != PKCS8_LEN) return null
        // Comparing the whole prefix rejects other algorithms and DER layouts of the same length.
        for (i in PKCS8_PREFIX.indices) if (der[i] != PKCS8_PREFIX[i]) return null
        return der.copyOfRange(PKCS8_PREFIX.size, der.size)
    }

    /** Why a signature would be rejected, or null if its length is plausible. */
    fun signatureLengthProblem(sig: ByteArray?): String? = when {
        sig == null -> "sign returned null"
        sig.size != 64 -> "sign returned ${sig.size} bytes instead of 64"
        else -> null
    }

    /** Builds the 48-byte PKCS#8 DER for a raw 32-byte Ed25519 seed, or null for any other length. */
    fun pkcs8Of(seed: ByteArray): ByteArray? = if (seed.size == 32) PKCS8_PREFIX + seed else null

    /** Raw 32-byte public key from the X.509/SubjectPublicKeyInfo DER form, or null. */
    private fun rawPublicKey(x509: ByteArray): ByteArray? {
        val prefix = byteArrayOf(
            0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00
        )
        // The 44-byte SubjectPublicKeyInfo is read directly; any other shape goes back through
        // KeyFactory.
        if (x509.size == prefix.size + 32 && x509.copyOfRange(0, prefix.size).contentEquals(prefix)) {
            return x509.copyOfRange(prefix.size, x509.size)
        }
        return try {
            val enc = KeyFactory.getInstance("Ed25519").generatePublic(X509EncodedKeySpec(x509)).encoded
            // The last 32 bytes of the re-encoded key are taken as the raw public key.
            enc.copyOfRange(enc.size - 32, enc.size)
        } catch (_: Throwable) {
            null
        }
    }
}
