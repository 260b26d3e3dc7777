package org.sylelin.badges

import android.os.Build
import android.util.Base64
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import android.content.Context
import android.content.SharedPreferences
import org.sylelin.diagnostics.DeviceAuthSigner
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.FileLog

/**
 * Device-auth клиент: подпись запросов к API.
 *
 * Держит пару Ed25519 и bearer (device_token) в SharedPreferences,
 * регистрируется один раз по требованию и подписывает запросы:
 *   - signedGet(path)                 → тело ответа.
 *   - putSelectBadge(tgUserId,...)    → выбор бейджа юзером.
 *
 * Требует API 33. На старых устройствах hasCredentials()=false и
 * putSelectBadge возвращает null. Всё через HttpURLConnection.
 *
 * Подписываемый payload:
 *   "<METHOD>\n<path>\n<unix>\n<sha256(body) hex lowercase>"
 *   Ed25519-sign → base64; headers Authorization Bearer + x-heli-ts + x-heli-sig.
 *
 * Вызовы синхронные и ходят в сеть — вызывай с фонового потока.
 */

object HeliDeviceAuth {
    /**
     * Stays null when the application context is not available yet, and then every call treats the
     * device as unregistered.
     */
    private val prefs: SharedPreferences? by lazy {
        ApplicationLoader.applicationContextOrNull()
            ?.getSharedPreferences("sylelin_device", Context.MODE_PRIVATE)
    }

    // SPKI-обёртка Ed25519 X.509 (12 байт) перед raw 32-байт pubkey.
    private val X509_PREFIX = byteArrayOf(
        0x30, 0x2A, 0x30, 0x05, 0x06, 0x03, 0x2B, 0x65, 0x70, 0x03, 0x21, 0x00
    )
    // Пустое тело, которое подписывается для GET-запросов.
    private val EMPTY_BODY = ByteArray(0)

    /** Device-auth доступен только с API 33. */
    val isSupported: Boolean get() = Build.VERSION.SDK_INT >= 33

    /** Уже зарегистрированы (есть bearer + private key). */
    fun hasCredentials(): Boolean {
        // The prefs check comes first, so a missing context alone makes the answer false on any
        // API level.
        val p = prefs ?: return false
        if (!isSupported) return false
        return !p.getString("device_token", null).isNullOrEmpty() &&
                !p.getString("private_key", null).isNullOrEmpty()
    }

    /**
     * GET подписанного роута через DeviceAuthSigner с пустым телом.
     *
     * @param apiPath путь на API-сервере.
     * @return тело ответа (2xx) или null (ошибка подписи, сети или не-2xx).
     */
    fun signedGet(apiPath: String): String? {
        // A throw from the signer and a null result both end in null before any connection is
        // opened.
        val signed = try {
            DeviceAuthSigner.headers("GET", apiPath, EMPTY_BODY)
        } catch (t: Throwable) {
            FileLog.e("HeliDeviceAuth: GET $apiPath не подписан", t)
            null
        } ?: return null

        var conn: HttpURLConnection? = null
        return try {
            // apiPath is appended to the host as it is, so it must start with "/" and carry its
            // own query string.
            conn = (URL(SylelinBadgesController.apiBase() + apiPath)
                .openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 10_000
                readTimeout = 15_000
                // Redirects are not followed, so a 3xx falls into the non-2xx branch and returns
                // null.
                instanceFollowRedirects = false
                setRequestProperty("Authorization", signed.authorization)
                setRequestProperty("x-heli-ts", signed.ts)
                setRequestProperty("x-heli-sig", signed.sig)
                setRequestProperty("User-Agent", "Sylelin")
            }
            // For an error status the body is never read; only the code is logged.
            val code = conn.responseCode
            if (code !in 200..299) {
                FileLog.d("HeliDeviceAuth: GET $apiPath HTTP $code")
                null
            } else {
                conn.inputStream.bufferedReader().use { it.readText() }
            }
        } catch (t: Throwable) {
            FileLog.e("HeliDeviceAuth: GET $apiPath failed", t)
            null
        } finally {
            // A failure while disconnecting is swallowed so that it cannot replace the result
            // already computed.
            try {
                conn?.disconnect()
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * PUT /v1/badges/select — регистрирует устройство (lazy, однократно) и
     * пишет выбор бейджа. Вызывать с фонового потока.
     *
     * @return true если сервер принял (2xx); false если сервер отклонил;
     *         null если устройство не может использовать device-auth
     *         (API < 33, регистрация не удалась или ошибка запроса).
     */
    fun putSelectBadge(tgUserId: Long, kind: String, tier: Int): Boolean? {
        if (!isSupported) return null
        // register() is only called when credentials are missing; if it fails, nothing is sent.
        if (!hasCredentials() && !register()) return null
        val p = prefs ?: return null
        val token = p.getString("device_token", null) ?: return null
        val privB64 = p.getString("private_key", null) ?: return null

        // The JSON is built by hand: tg_user_id goes out as a string, tier as a number, and kind
        // is inserted without escaping.
        val body = "{\"tg_user_id\":\"$tgUserId\",\"kind\":\"$kind\",\"tier\":$tier}"

        return try {
            val bodyBytes = body.toByteArray(Charsets.UTF_8)
            // Unix seconds. The same ts string goes into the payload and the x-heli-ts header, so
            // both must come from this one value.
            val ts = (System.currentTimeMillis() / 1000).toString()
            // The path in the payload must match the URL path byte for byte, or the signature will
            // not verify. Example of the shape: "PUT\n/v1/badges/select\n1700000000\n<64 hex
            // chars>".
            val payload = "PUT\n/v1/badges/select\n$ts\n${sha256Hex(bodyBytes)}"
            // A signing failure returns null from putSelectBadge, the same as other local errors,
            // not false.
            val sig = sign(privB64, payload.toByteArray(Charsets.UTF_8)) ?: return null

            val conn = URL(SylelinBadgesController.apiBase() + "/v1/badges/select")
                .openConnection() as HttpURLConnection
            try {
                conn.apply {
                    requestMethod = "PUT"
                    connectTimeout = 10_000
                    readTimeout = 15_000
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                    setRequestProperty("Authorization", "Bearer $token")
                    setRequestProperty("x-heli-ts", ts)
                    setRequestProperty("x-heli-sig", sig)
                    setRequestProperty("User-Agent", "Sylelin")
                }
                // These exact bytes were hashed into the payload; sending a different encoding of
                // the body would break the signature.
                conn.outputStream.use { it.write(bodyBytes) }
                val code = conn.responseCode
                if (code !in 200..299) FileLog.d("HeliDeviceAuth: PUT /v1/badges/select HTTP $code")
                // Any response, 2xx or not, yields true or false; only exceptions and local
                // failures give null.
                code in 200..299
            } finally {
                conn.disconnect()
            }
        } catch (t: Throwable) {
            FileLog.e("HeliDeviceAuth: PUT select failed", t)
            null
        }
    }

    /**
     * Генерит Ed25519-пару, отправляет raw pubkey в POST /v1/devices/register,
     * сохраняет device_id + bearer + ключи в prefs.
     * Синхронно (вызывать с фона).
     * @return true если зарегистрировались, false при ошибке.
     */
    @Synchronized
    private fun register(): Boolean {
        // Checked again inside the lock, so a thread that waited on the monitor does not register
        // a second key pair.
        if (hasCredentials()) return true
        return try {
            val kp = KeyPairGenerator.getInstance("Ed25519").genKeyPair()
            val rawPub = rawPublicKey(kp.public.encoded)

            val pubB64 = Base64.encodeToString(rawPub, Base64.NO_WRAP)
            // The body carries the raw 32-byte key, not the X.509 encoding.
            val regJson = "{\"pubkey\":\"$pubB64\",\"name\":\"Sylelin Android\"}"

            val conn = URL(SylelinBadgesController.apiBase() + "/v1/devices/register")
                .openConnection() as HttpURLConnection
            var code = 0
            var body: String? = null
            try {
                conn.apply {
                    requestMethod = "POST"
                    connectTimeout = 10_000
                    readTimeout = 15_000
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                    setRequestProperty("User-Agent", "Sylelin")
                }
                conn.outputStream.use { it.write(regJson.toByteArray(Charsets.UTF_8)) }
                code = conn.responseCode
                body = if (code in 200..299) {
                    conn.inputStream.bufferedReader().readText()
                } else null
            } finally {
                conn.disconnect()
            }
            // A non-2xx status leaves body null and stops here without saving anything.
            if (body == null) { FileLog.d("HeliDeviceAuth: register HTTP $code"); return false }

            // A missing or empty device_token or device_id counts as failure, and the generated
            // keys are discarded.
            val token = jsonStringField(body, "device_token") ?: return false
            val deviceId = jsonStringField(body, "device_id") ?: return false

            // PKCS8 private → base64, хранится в shared prefs.
            val priv = Base64.encodeToString(kp.private.encoded, Base64.NO_WRAP)
            // apply() writes asynchronously, but the in-memory prefs update right away, so
            // hasCredentials() sees the new values immediately. If prefs is null, nothing is saved
            // yet true is still returned.
            prefs?.edit()
                ?.putString("device_token", token)
                ?.putString("device_id", deviceId)
                ?.putString("private_key", priv)
                ?.putString("public_key", pubB64)
                ?.apply()
            FileLog.d("HeliDeviceAuth: registered device $deviceId")
            true
        } catch (t: Throwable) {
            FileLog.e("HeliDeviceAuth: register failed", t); false
        }
    }

    /** X.509 SubjectPublicKeyInfo → raw 32-байт Ed25519 pubkey.
     * X.509 Ed25519 = fixed 12-байт prefix + 32 raw bytes. Иначе ключ
     * разбирается через KeyFactory и берутся последние 32 байта кодировки. */
    private fun rawPublicKey(x509: ByteArray): ByteArray {
        // Fast path: 12 + 32 = 44 bytes with the exact SPKI prefix, so the last 32 bytes are the
        // key.
        if (x509.size == X509_PREFIX.size + 32 &&
            x509.copyOfRange(0, X509_PREFIX.size).contentEquals(X509_PREFIX)
        ) return x509.copyOfRange(X509_PREFIX.size, x509.size)
        // Fallback for other encodings: re-encode through KeyFactory and take the trailing 32
        // bytes.
        return KeyFactory.getInstance("Ed25519")
            .generatePublic(X509EncodedKeySpec(x509))
            .encoded
            .let { it.copyOfRange(it.size - 32, it.size) }
    }

    /** Ed25519-sign `message` PKCS8-приватником (base64); → base64 сигнатуры. */
    private fun sign(privB64: String, message: ByteArray): String? {
        return try {
            val privSpec = PKCS8EncodedKeySpec(
                Base64.decode(privB64, Base64.NO_WRAP)
            )
            val priv = KeyFactory.getInstance("Ed25519").generatePrivate(privSpec)
            val s = Signature.getInstance("Ed25519")
            s.initSign(priv)
            s.update(message)
            Base64.encodeToString(s.sign(), Base64.NO_WRAP)
        } catch (t: Throwable) {
            FileLog.e("HeliDeviceAuth: sign failed", t); null
        }
    }

    /**
     * Lowercase hex, two characters per byte, so 64 characters for SHA-256.
     */
    private fun sha256Hex(bytes: ByteArray): String {
        val d = MessageDigest.getInstance("SHA-256").digest(bytes)
        val sb = StringBuilder(d.size * 2)
        for (b in d) {
            // The mask 0xF drops the sign bits left by toInt() on negative bytes.
            sb.append(Character.forDigit((b.toInt() shr 4) and 0xF, 16))
            sb.append(Character.forDigit(b.toInt() and 0xF, 16))
        }
        return sb.toString()
    }

    /** Минимальный regex-парсер одного строкового поля JSON-объекта
     * (маленький ответ {"device_id","device_token"}). */
    private fun jsonStringField(json: String, field: String): String? {
        // field is inserted into the pattern unescaped. Values containing an escaped quote are cut
        // short, and an empty value counts as absent.
        val re = Regex("\"$field\"\\s*:\\s*\"([^\"]*)\"")
        return re.find(json)?.groupValues?.get(1)?.takeIf { it.isNotEmpty() }
    }
}
