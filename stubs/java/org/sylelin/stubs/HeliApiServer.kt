package org.sylelin.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the app's HTTP API services, whose hosts in the code are `.example` placeholders:
 * device registration (api.diagnostics.example and api.badges.example share one device store),
 * crash reports (api.reports.example `/v1/crashes`), the badge feed and badge selection and the
 * modules kill switch (api.badges.example). A loopback HTTP server: it stores registered public
 * keys, checks each signed request (`Authorization: Bearer <token>`, `x-heli-ts`, `x-heli-sig` =
 * Ed25519 over `METHOD\nPATH\nTS\nhex sha256(body)`) against the stored key, and keeps what it is
 * sent. The system properties `sylelin.reports.url`, `sylelin.diagnostics.url` and
 * `sylelin.badges.url` point the app at it ([pointAppHere]).
 */
class HeliApiServer private constructor(private val server: HttpServer) {

    class Device(val id: String, val publicKey: ByteArray, val name: String)
    class Grant(val kind: String, val tier: Int, val title: String?)

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** When true every route answers 503. */
    @Volatile var unavailable = false

    val devices = ConcurrentHashMap<String, Device>()
    /** Bodies of the accepted crash reports, in arrival order. */
    val crashes = CopyOnWriteArrayList<String>()
    /** Badges each user holds, and the (kind, tier) each user selected. */
    val grants = ConcurrentHashMap<Long, MutableList<Grant>>()
    val selected = ConcurrentHashMap<Long, Pair<String, Int>>()
    /** Module ids the kill switch suspends. */
    val killedModules = CopyOnWriteArrayList<String>()
    /** Packages the kill switch kills, as (kind, id), and the author fingerprints it revokes. */
    val killedPackages = CopyOnWriteArrayList<Pair<String, String>>()
    val revokedPackageAuthors = CopyOnWriteArrayList<String>()
    /** "METHOD path -> status" per request. */
    val log = CopyOnWriteArrayList<String>()

    private val random = SecureRandom()

    init {
        server.createContext("/") { ex ->
            val body = ex.requestBody.readBytes()
            val (status, reply) = try {
                if (unavailable) 503 to """{"error":"unavailable"}""" else route(ex, body)
            } catch (e: Exception) {
                400 to JSONObject().put("error", e.toString()).toString()
            }
            log.add("${ex.requestMethod} ${ex.requestURI} -> $status")
            val bytes = reply.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            if (ex.requestURI.path == FEED_PATH) ex.responseHeaders.add("Cache-Control", "max-age=60")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    private fun route(ex: HttpExchange, body: ByteArray): Pair<Int, String> {
        val path = ex.requestURI.path
        return when ("${ex.requestMethod} $path") {
            "POST /v1/devices/register" -> register(JSONObject(String(body)))
            "GET $FEED_PATH" -> 200 to feed()
            else -> {
                val device = verify(ex, body) ?: return 401 to """{"error":"bad signature"}"""
                when ("${ex.requestMethod} $path") {
                    "POST /v1/crashes" -> { JSONObject(String(body)); crashes.add(String(body)); 202 to "{}" }
                    "PUT /v1/badges/select" -> select(JSONObject(String(body)))
                    "GET /v1/modules/kill-switch" -> 200 to JSONObject()
                        .put("semantics", "stop_offering_and_disable_at_next_poll")
                        .put("killed_modules", JSONArray(killedModules.map { JSONObject().put("module_id", it) }))
                        .put("killed_packages", JSONArray(killedPackages.map { JSONObject().put("kind", it.first).put("id", it.second) }))
                        .put("revoked_package_authors", JSONArray(revokedPackageAuthors)).toString()
                    else -> 404 to """{"error":"no route for ${device.id}"}"""
                }
            }
        }
    }

    private fun register(req: JSONObject): Pair<Int, String> {
        val key = Base64.getDecoder().decode(req.getString("pubkey"))
        if (key.size != 32) return 400 to """{"error":"pubkey must be 32 bytes"}"""
        val token = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        val device = Device("dev${devices.size + 1}", key, req.optString("name"))
        devices[token] = device
        return 200 to JSONObject().put("device_id", device.id).put("device_token", token).toString()
    }

    /** The device whose stored key signed this request, or null. */
    private fun verify(ex: HttpExchange, body: ByteArray): Device? {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") ?: return null
        val device = devices[token] ?: return null
        val ts = ex.requestHeaders.getFirst("x-heli-ts") ?: return null
        if (Math.abs(System.currentTimeMillis() / 1000 - (ts.toLongOrNull() ?: return null)) > 300) return null
        val sig = Base64.getDecoder().decode(ex.requestHeaders.getFirst("x-heli-sig") ?: return null)
        val hash = MessageDigest.getInstance("SHA-256").digest(body).joinToString("") { "%02x".format(it) }
        val signed = "${ex.requestMethod}\n${ex.requestURI}\n$ts\n$hash".toByteArray()
        return device.takeIf { verifySignature(it.publicKey, signed, sig) }
    }

    private fun select(req: JSONObject): Pair<Int, String> {
        val user = req.getString("tg_user_id").toLong()
        val kind = req.getString("kind")
        val tier = req.getInt("tier")
        if (grants[user].orEmpty().none { it.kind == kind && it.tier == tier }) return 403 to """{"error":"badge not held"}"""
        selected[user] = kind to tier
        return 200 to "{}"
    }

    /** The feed in its v2 form: each user's badges and selection. */
    private fun feed(): String {
        val users = JSONObject()
        for ((user, list) in grants) {
            val badges = JSONArray()
            list.forEach { badges.put(JSONObject().put("kind", it.kind).put("tier", it.tier).put("title", it.title ?: JSONObject.NULL).put("asset_url", JSONObject.NULL)) }
            val pick = selected[user] ?: (list.first().kind to list.first().tier)
            users.put(user.toString(), JSONObject().put("badges", badges).put("selected", pick.first).put("selected_tier", pick.second))
        }
        return JSONObject().put("badges_v2", users).toString()
    }

    fun grant(userId: Long, kind: String, tier: Int = 1, title: String? = null) {
        grants.getOrPut(userId) { CopyOnWriteArrayList() }.add(Grant(kind, tier, title))
    }

    /** Points the app's service URLs (system properties) at this server. */
    fun pointAppHere(): HeliApiServer {
        for (name in listOf("reports", "diagnostics", "badges")) System.setProperty("sylelin.$name.url", baseUrl)
        return this
    }

    fun stop() = server.stop(0)

    companion object {
        const val FEED_PATH = "/v1/badges"
        private val X509_ED25519 = byteArrayOf(0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00)

        fun verifySignature(publicKey: ByteArray, message: ByteArray, sig: ByteArray): Boolean = try {
            val key = KeyFactory.getInstance("Ed25519").generatePublic(X509EncodedKeySpec(X509_ED25519 + publicKey))
            Signature.getInstance("Ed25519").run { initVerify(key); update(message); verify(sig) }
        } catch (e: Exception) {
            false
        }

        @Volatile private var shared: HeliApiServer? = null

        /** One server per process (per class loader under Robolectric), started on first use. */
        @JvmStatic
        @Synchronized
        fun shared(): HeliApiServer = shared ?: start().also { shared = it }

        /** Starts a server on [port] of the loopback address (0 picks a free port). */
        @JvmStatic
        fun start(port: Int = 0): HeliApiServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            return HeliApiServer(http).also { http.start() }
        }

        /** `HeliApiServer [port] [--unavailable]`: runs until the process is stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull { it.all(Char::isDigit) }?.toInt() ?: 8470)
            server.unavailable = "--unavailable" in args
            println("HeliApiServer on ${server.baseUrl}")
        }
    }
}
