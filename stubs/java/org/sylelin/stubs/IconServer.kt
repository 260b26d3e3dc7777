package org.sylelin.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.sylelin.modules.HeliModulesNative
import org.sylelin.modules.ModuleManifestCore

/**
 * Stand-in for the custom launcher icon service (api.app.example, a `.example` placeholder in the
 * code). A loopback HTTP server:
 * - `POST /v1/icons` (multipart: `image` JPEG, `version_code`): stores the image under a new icon id
 *   and answers the icon split's manifest `{module_id, artifact_url, document}`;
 * - `GET /v1/icons/<id>?versionCode=N`: the same manifest for a stored icon (404 for an unknown id);
 * - `GET /v1/icons/<id>/artifact`: the stored image bytes.
 * Manifest requests must be signed by a device registered with [devices] (the signature covers the
 * path without its query). The document is the split's canonical manifest core; the stand-in holds
 * no signing key, so its signature block is empty and the app's manifest check refuses it.
 * The system property `sylelin.icons.url` points the app at it ([pointAppHere]).
 */
class IconServer private constructor(private val server: HttpServer, private val devices: HeliApiServer) {

    class Icon(val image: ByteArray, val versionCode: Long)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    val icons = ConcurrentHashMap<String, Icon>()
    /** "METHOD uri -> status" per request. */
    val log = CopyOnWriteArrayList<String>()

    init {
        server.createContext("/") { ex ->
            val body = ex.requestBody.readBytes()
            val (status, reply) = try {
                route(ex, body)
            } catch (e: Exception) {
                400 to JSONObject().put("error", e.toString()).toString().toByteArray()
            }
            log.add("${ex.requestMethod} ${ex.requestURI} -> $status")
            ex.sendResponseHeaders(status, if (reply.isEmpty()) -1 else reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
    }

    private fun route(ex: HttpExchange, body: ByteArray): Pair<Int, ByteArray> {
        val path = ex.requestURI.path
        if (ex.requestMethod == "GET" && path.endsWith("/artifact")) {
            val icon = icons[path.removePrefix("/v1/icons/").removeSuffix("/artifact")] ?: return 404 to ByteArray(0)
            return 200 to icon.image
        }
        if (!signed(ex, body)) return 401 to """{"error":"unsigned request"}""".toByteArray()
        if (ex.requestMethod == "POST" && path == "/v1/icons") {
            val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
            if (boundary.isNullOrEmpty()) return 400 to """{"error":"not multipart"}""".toByteArray()
            val parts = multipart(body, boundary)
            val image = parts["image"] ?: return 400 to """{"error":"no image"}""".toByteArray()
            if (image.size > 2 * 1024 * 1024) return 413 to """{"error":"too large"}""".toByteArray()
            val versionCode = parts["version_code"]?.let { String(it).trim().toLongOrNull() }
                ?: return 400 to """{"error":"no version_code"}""".toByteArray()
            val id = sha256(image).take(16)
            icons[id] = Icon(image, versionCode)
            return 200 to manifest(id, versionCode).toByteArray()
        }
        if (ex.requestMethod == "GET" && path.startsWith("/v1/icons/")) {
            val id = path.removePrefix("/v1/icons/")
            if (!icons.containsKey(id)) return 404 to """{"error":"no icon $id"}""".toByteArray()
            val versionCode = ex.requestURI.query?.substringAfter("versionCode=")?.substringBefore('&')?.toLongOrNull()
                ?: icons.getValue(id).versionCode
            return 200 to manifest(id, versionCode).toByteArray()
        }
        return 404 to """{"error":"no route"}""".toByteArray()
    }

    /** The icon split's manifest for [id], built for [versionCode]. */
    private fun manifest(id: String, versionCode: Long): String {
        val image = icons.getValue(id).image
        val moduleId = "icon_$id"
        val core = ModuleManifestCore(
            moduleId, versionCode.toString(), versionCode, HeliModulesNative.hostAbiVersion(),
            android.os.Build.SUPPORTED_ABIS.firstOrNull() ?: "arm64-v8a", "1.0", image.size.toLong(), sha256(image),
            emptyList(), emptyList(), "$moduleId.apk", 0, System.currentTimeMillis() / 1000, null, "official",
            null, null, 1, null, null, null, null, null, "module", null, null, null, null,
        )
        return JSONObject().put("module_id", moduleId).put("artifact_url", "$baseUrl/v1/icons/$id/artifact")
            .put("document", core.toCanonical() + "\n").toString()
    }

    /** The named parts of a multipart/form-data body. */
    private fun multipart(body: ByteArray, boundary: String): Map<String, ByteArray> {
        val text = String(body, Charsets.ISO_8859_1)
        val out = HashMap<String, ByteArray>()
        for (part in text.split("--$boundary")) {
            val headEnd = part.indexOf("\r\n\r\n")
            if (headEnd < 0) continue
            val name = Regex("name=\"([^\"]*)\"").find(part.substring(0, headEnd))?.groupValues?.get(1) ?: continue
            out[name] = part.substring(headEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
        return out
    }

    /** True when a device registered with [devices] signed `METHOD\nPATH\nTS\nhex sha256(body)`. */
    private fun signed(ex: HttpExchange, body: ByteArray): Boolean {
        val h = ex.requestHeaders
        val device = devices.devices[h.getFirst("Authorization")?.removePrefix("Bearer ") ?: return false] ?: return false
        val ts = h.getFirst("x-heli-ts")?.toLongOrNull() ?: return false
        if (Math.abs(System.currentTimeMillis() / 1000 - ts) > 300) return false
        val sig = runCatching { Base64.getDecoder().decode(h.getFirst("x-heli-sig")) }.getOrNull() ?: return false
        val signedText = "${ex.requestMethod}\n${ex.requestURI.path}\n$ts\n${sha256(body)}".toByteArray()
        return HeliApiServer.verifySignature(device.publicKey, signedText, sig)
    }

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    /** Points the app's icon service URL at this server. */
    fun pointAppHere(): IconServer {
        System.setProperty("sylelin.icons.url", baseUrl)
        return this
    }

    fun stop() = server.stop(0)

    companion object {
        /** Starts a server on a free loopback port; [devices] holds the registered device keys. */
        @JvmStatic
        fun start(devices: HeliApiServer): IconServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            return IconServer(http, devices).also { http.start() }
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val devices = HeliApiServer.start().pointAppHere()
            println("icon service stand-in on ${start(devices).baseUrl} (devices on ${devices.baseUrl})")
        }
    }
}
