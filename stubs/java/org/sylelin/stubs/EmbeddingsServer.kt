package org.sylelin.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.sqrt
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the embeddings service that semantic search posts to (an OpenAI-style `/embeddings`
 * endpoint whose URL the user enters; the code names none). A loopback HTTP server: each POST
 * `{"model", "input": [texts], "encoding_format": "float", "dimensions"?}` with a Bearer key gets one
 * vector per input, `{"data": [{"embedding": [..]}], "model"}`. The vector is computed from the text:
 * its lower-cased words hashed into `dimensions` buckets (256 when not given), normalised to length 1,
 * so texts that share words lie close. Requests without a key get 401 with an error `message`.
 * [pointAppHere] enters its URL, a key and semantic search on in the app's search settings.
 */
class EmbeddingsServer private constructor(private val server: HttpServer) {

    val url: String get() = "http://127.0.0.1:${server.address.port}/v1/embeddings"

    /** The number of inputs of each request served. */
    val log = CopyOnWriteArrayList<Int>()

    init {
        server.createContext("/") { ex ->
            val (status, reply) = try {
                // Any Bearer value passes this check and the key itself is never compared, whereas
                // the OpenAI API answers 401 to a key it does not know.
                if (ex.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") != true) {
                    401 to error("missing API key")
                } else {
                    200 to answer(JSONObject(String(ex.requestBody.readBytes(), Charsets.UTF_8)))
                }
            } catch (e: Exception) {
                400 to error(e.toString())
            }
            val bytes = reply.toByteArray(Charsets.UTF_8)
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    private fun error(message: String) = JSONObject().put("error", JSONObject().put("message", message)).toString()

    private fun answer(request: JSONObject): String {
        // The input must be a JSON array here: a single string, which the OpenAI API also accepts,
        // throws and gets 400.
        val inputs = request.getJSONArray("input")
        val dim = request.optInt("dimensions", 256).takeIf { it > 0 } ?: 256
        val data = JSONArray()
        for (i in 0 until inputs.length()) {
            val vector = JSONArray()
            embed(inputs.getString(i), dim).forEach { vector.put(it.toDouble()) }
            data.put(JSONObject().put("object", "embedding").put("index", i).put("embedding", vector))
        }
        log.add(inputs.length())
        // The reply carries no usage block. encoding_format is never read, so a request for base64
        // still gets float arrays, unlike the OpenAI API.
        return JSONObject().put("object", "list").put("data", data).put("model", request.optString("model")).toString()
    }

    /** Enters this server in the app's search settings: endpoint, a key, and semantic search on. */
    fun pointAppHere(): EmbeddingsServer {
        org.sylelin.search.EmbeddingConfig.setEndpoint(url)
        org.sylelin.search.EmbeddingConfig.setApiKey("local-key")
        org.sylelin.search.EmbeddingConfig.isSemanticEnabled = true
        return this
    }

    fun stop() = server.stop(0)

    companion object {
        /** The words of [text], lower-cased, hashed into [dim] buckets, normalised to length 1. */
        @JvmStatic
        fun embed(text: String, dim: Int): FloatArray {
            val v = FloatArray(dim)
            for (word in text.lowercase().split(Regex("[^\\p{L}\\p{N}]+"))) {
                if (word.isNotEmpty()) v[Math.floorMod(word.hashCode(), dim)] += 1f
            }
            val norm = sqrt(v.fold(0f) { s, x -> s + x * x })
            if (norm > 0f) for (i in v.indices) v[i] /= norm
            return v
        }

        /** Starts a server on a free loopback port. */
        @JvmStatic
        fun start(): EmbeddingsServer {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            return EmbeddingsServer(server).also { server.start() }
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val s = start()
            println("embeddings on ${s.url}")
        }
    }
}
