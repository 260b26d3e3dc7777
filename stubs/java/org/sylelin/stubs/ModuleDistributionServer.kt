package org.sylelin.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the module distribution service (api.module-distribution.example, artifacts on
 * api.modulehub.example) and the modules kill switch, whose hosts in the code are `.example`
 * placeholders. A loopback HTTP server that answers from what it holds:
 * - `POST /v1/modules/manifest` `{module_id, abi, ...}`: the stored manifest document of that module
 *   with the URL of its artifact (404 for a module it does not hold);
 * - `GET /v1/modules/artifacts/<id>`: the stored artifact bytes, honouring `Range: bytes=N-` with 206;
 * - `GET /v1/modules/kill-switch`: the modules, versions, keys, packages and package authors it was told
 *   to kill or revoke.
 * Manifest and kill-switch requests must carry the device-auth headers (`Authorization: Bearer`,
 * `x-heli-ts`, `x-heli-sig`); it holds no device keys, so it checks their presence, not the signature.
 * The system property `sylelin.modules.url` points the app's module code at it ([pointAppHere]).
 */
class ModuleDistributionServer private constructor(private val server: HttpServer) {

    private class Module(val document: String, val artifact: ByteArray)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    private val modules = ConcurrentHashMap<String, Module>()
    val killedModules = CopyOnWriteArrayList<String>()
    /** Revoked builds as (module id, version, abi) and revoked keys as (key id, epoch). */
    val revokedVersions = CopyOnWriteArrayList<Triple<String, String, String>>()
    val revokedKeys = CopyOnWriteArrayList<Pair<String, Long>>()
    /** Killed packages as (kind, id) and revoked package authors' fingerprints. */
    val killedPackages = CopyOnWriteArrayList<Pair<String, String>>()
    val revokedPackageAuthors = CopyOnWriteArrayList<String>()
    /** "METHOD uri [range] -> status" per request. */
    val log = CopyOnWriteArrayList<String>()

    init {
        server.createContext("/") { ex ->
            val body = ex.requestBody.readBytes()
            val range = ex.requestHeaders.getFirst("Range")
            val (status, reply) = try {
                route(ex, body, range)
            } catch (e: Exception) {
                400 to JSONObject().put("error", e.toString()).toString().toByteArray()
            }
            log.add("${ex.requestMethod} ${ex.requestURI}${range?.let { " [$it]" } ?: ""} -> $status")
            ex.sendResponseHeaders(status, if (reply.isEmpty()) -1 else reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
    }

    /** Holds [document] (the manifest text) and [artifact] for [moduleId]. */
    fun putModule(moduleId: String, document: String, artifact: ByteArray) {
        modules[moduleId] = Module(document, artifact)
    }

    fun artifactUrl(moduleId: String) = "$baseUrl$ARTIFACTS$moduleId"

    /** Points the app's module distribution and artifact hosts at this server. */
    fun pointAppHere(): ModuleDistributionServer {
        System.setProperty("sylelin.modules.url", baseUrl)
        return this
    }

    fun stop() = server.stop(0)

    private fun route(ex: HttpExchange, body: ByteArray, range: String?): Pair<Int, ByteArray> {
        val path = ex.requestURI.path
        if (ex.requestMethod == "GET" && path.startsWith(ARTIFACTS)) {
            return artifact(ex, modules[path.removePrefix(ARTIFACTS)] ?: return 404 to ByteArray(0), range)
        }
        if (!signed(ex)) return 401 to """{"error":"unsigned request"}""".toByteArray()
        return when ("${ex.requestMethod} $path") {
            "POST /v1/modules/manifest" -> {
                val id = JSONObject(String(body)).getString("module_id")
                val module = modules[id] ?: return 404 to """{"error":"no module $id"}""".toByteArray()
                200 to JSONObject().put("document", module.document).put("artifact_url", artifactUrl(id))
                    .put("action", "install").toString().toByteArray()
            }
            "GET /v1/modules/kill-switch" -> 200 to killSwitch().toByteArray()
            else -> 404 to """{"error":"no route"}""".toByteArray()
        }
    }

    private fun artifact(ex: HttpExchange, module: Module, range: String?): Pair<Int, ByteArray> {
        val bytes = module.artifact
        // Only the first number of the range is read. bytes=N-M is served from N to the last byte
        // with 206. A suffix range bytes=-N, which HTTP defines as the last N bytes, parses to
        // null and gets the whole artifact with 200.
        val start = range?.removePrefix("bytes=")?.substringBefore('-')?.toLongOrNull()
            ?: return 200 to bytes
        if (start >= bytes.size) {
            ex.responseHeaders.add("Content-Range", "bytes */${bytes.size}")
            return 416 to ByteArray(0)
        }
        ex.responseHeaders.add("Content-Range", "bytes $start-${bytes.size - 1}/${bytes.size}")
        return 206 to bytes.copyOfRange(start.toInt(), bytes.size)
    }

    private fun killSwitch(): String = JSONObject()
        .put("semantics", "stop_offering_and_disable_at_next_poll")
        .put("killed_modules", JSONArray(killedModules.map { JSONObject().put("module_id", it) }))
        .put("revoked_versions", JSONArray(revokedVersions.map {
            JSONObject().put("module_id", it.first).put("version", it.second).put("abi", it.third)
        }))
        .put("revoked_keys", JSONArray(revokedKeys.map { JSONObject().put("key_id", it.first).put("epoch", it.second) }))
        .put("killed_packages", JSONArray(killedPackages.map { JSONObject().put("kind", it.first).put("id", it.second) }))
        .put("revoked_package_authors", JSONArray(revokedPackageAuthors))
        .toString()

    private fun signed(ex: HttpExchange): Boolean {
        val h = ex.requestHeaders
        val ts = h.getFirst("x-heli-ts")?.toLongOrNull() ?: return false
        return h.getFirst("Authorization")?.startsWith("Bearer ") == true && !h.getFirst("x-heli-sig").isNullOrEmpty() &&
            Math.abs(System.currentTimeMillis() / 1000 - ts) <= 300
    }

    companion object {
        private const val ARTIFACTS = "/v1/modules/artifacts/"

        /** Starts a server on a free loopback port. */
        @JvmStatic
        fun start(): ModuleDistributionServer {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            return ModuleDistributionServer(server).also { server.start() }
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val s = start()
            println("module distribution stand-in on ${s.baseUrl}")
        }
    }
}
