/*
 * Asks the distribution backend for a signed module manifest and artifact URL for this device, and
 * turns every failure into a Failed outcome instead of an exception. resolve builds the JSON body,
 * signs exactly those bytes with DeviceAuthSigner, posts them, then checks the response: the
 * document field goes through ModuleManifestParser and artifact_url must be present. Each step
 * returns early through fail, which logs a detailed message while the caller gets only a localized
 * reason. The call blocks on network I/O.
 */
package org.sylelin.modules

import android.os.Build
import org.sylelin.diagnostics.DeviceAuthSigner
import org.sylelin.diagnostics.SignedHeaders
import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * Клиентская часть manifest-on-demand: спросить у бэка подписанный manifest и artifact_url модуля
 * для ABI и версии этого устройства и этого клиента.
 */
object ModuleManifestResolver {
    /** Базовый URL раздачи модулей. */
    private val DISTRIBUTION_URL = System.getProperty("sylelin.modules.url") ?: "https://api.module-distribution.example"

    /** Путь эндпоинта манифеста; он же подписывается device-auth. */
    private const val MANIFEST_PATH = "/v1/modules/manifest"

    /**
     * Timeouts in milliseconds; a stalled connect or read surfaces as an IOException and is
     * reported with the offline reason.
     */
    private const val CONNECT_TIMEOUT_MS = 10_000
    private const val READ_TIMEOUT_MS = 15_000

    /** Сколько символов тела ошибки читаем. Сырой ответ наружу не показываем. */
    private const val MAX_ERROR_BODY = 512

    private val EMPTY_BODY = ByteArray(0)

    /**
     * Resolved carries the parsed document together with the URL and action from the same
     * response; Failed carries only a user-facing reason, since the detailed message goes only to
     * the log.
     */
    sealed class Outcome {
        /** Бэк отдал манифест, прошедший разбор [ModuleManifestParser]. */
        data class Resolved(
            val document: ModuleManifestDocument,
            /** URL артефакта из того же ответа. */
            val artifactUrl: String,
            /** Действие из ответа, по умолчанию `install`. */
            private val action: String,
        ) : Outcome()

        /** Отказ с причиной; [reason] — текст для пользователя. */
        data class Failed(
            private val moduleId: String,
            val reason: String,
        ) : Outcome()
    }

    /**
     * Синхронно (зовём с фонового потока).
     */
    fun resolve(moduleId: String, installedVersion: String?): Outcome {
        // A non-positive version code means it was not read, so nothing is signed or sent.
        val baseVersionCode = HostPackage.versionCode()
        if (baseVersionCode <= 0L) {
            // Читаемый отказ вместо исключения.
            return fail(moduleId, "versionCode базы не прочитан ($baseVersionCode)", requestError())
        }
        // Тело собираем целиком до подписи: подписываются ровно эти байты.
        val body =
            try {
                // Anything thrown while building the body, including from the host ABI lookup,
                // becomes a request-error outcome.
                requestBody(moduleId, installedVersion, baseVersionCode).toByteArray(Charsets.UTF_8)
            } catch (error: Throwable) {
                return fail(moduleId, "тело запроса не собралось: ${error.javaClass.simpleName}", requestError())
            }
        // The cap is 16 × 1024 = 16384 bytes, checked before signing; a long module id or
        // installed version is what could push the body over it.
        if (body.size > 16 * 1024) return fail(moduleId, "тело запроса больше потолка", requestError())
        val headers: SignedHeaders? =
            try {
                // Method, path and body here must match what post sends; changing one side alone
                // would make the signature not fit the request.
                DeviceAuthSigner.headers("POST", MANIFEST_PATH, body)
            } catch (error: Throwable) {
                // Сбой подписи — читаемый отказ, а не исключение.
                return fail(moduleId, "запрос не подписан: ${error.javaClass.simpleName}", requestError())
            }
        // A null result means device-auth is unavailable, which gets its own reason rather than
        // the generic request error.
        if (headers == null) {
            // Без device-auth подписать запрос нечем — не шлём его, а говорим прямо.
            return fail(
                moduleId,
                "подписать запрос нечем (нет device-auth)",
                LocaleController.getString(R.string.HeliModulesErrorNoAuth),
            )
        }

        val responseText =
            try {
                // HttpStatusException extends IOException, so its catch must stay first; otherwise
                // a non-2xx reply would be reported as being offline.
                post(body, headers)
            } catch (e: HttpStatusException) {
                return fail(moduleId, "HTTP ${e.code} ${e.detail}", httpReason(e.code))
            } catch (e: IOException) {
                return fail(
                    moduleId,
                    "сеть: ${e.message ?: e.javaClass.simpleName}",
                    LocaleController.getString(R.string.HeliModulesErrorOffline),
                )
            }

        val json =
            try {
                JSONObject(responseText)
            } catch (error: Throwable) {
                return fail(moduleId, "ответ не JSON", manifestError())
            }

        // The manifest arrives as a string field and is parsed on its own; a missing field yields
        // the empty fallback and fails.
        val documentJson = json.optString("document", "")
        if (documentJson.isEmpty()) {
            return fail(moduleId, "в ответе нет поля document", manifestError())
        }
        val document = ModuleManifestParser.parseOrNull(documentJson)
            ?: return fail(moduleId, "манифест не проходит разбор (каноничность или формат)", manifestError())
        // Rejects a well-formed manifest for a different module: asking for "b" and getting a core
        // spec for "a" fails.
        if (document.coreSpec.moduleId != moduleId) {
            return fail(
                moduleId,
                "манифест для ${document.coreSpec.moduleId}, а просили $moduleId",
                manifestError(),
            )
        }

        val artifactUrl = json.optString("artifact_url", "")
        if (artifactUrl.isEmpty()) {
            return fail(moduleId, "в ответе нет artifact_url", manifestError())
        }
        // When the response has no action field, action falls back to "install".
        return Outcome.Resolved(document, artifactUrl, json.optString("action", "install"))
    }

    /**
     * Builds the JSON by hand so the signed bytes are fixed; string values go through
     * JSONObject.quote to escape quotes and backslashes, while numbers are appended raw, e.g.
     * {"module_id":"m","abi":"arm64-v8a",...}. installed_version is left out when null or empty.
     */
    private fun requestBody(moduleId: String, installedVersion: String?, baseVersionCode: Long): String {
        val builder =
            StringBuilder(160)
                .append("{\"module_id\":")
                .append(JSONObject.quote(moduleId))
                .append(",\"abi\":")
                .append(JSONObject.quote(deviceAbi()))
                .append(",\"client_version_num\":6")
                // Фактическое ABI хоста.
                .append(",\"host_abi_version\":").append(HeliModulesNative.hostAbiVersion())
                .append(",\"base_version_code\":").append(baseVersionCode)
        if (!installedVersion.isNullOrEmpty()) {
            builder.append(",\"installed_version\":").append(JSONObject.quote(installedVersion))
        }
        return builder.append('}').toString()
    }

    /**
     * Первый поддерживаемый ABI устройства.
     */
    private fun deviceAbi(): String =
        (Build.SUPPORTED_ABIS.firstOrNull() ?: "arm64-v8a").lowercase(Locale.ROOT)

    /**
     * Carries the status code and a shortened error body, used only in the log message.
     */
    private class HttpStatusException(val code: Int, val detail: String) : IOException("HTTP $code")

    private fun post(body: ByteArray, headers: SignedHeaders): String {
        val connection = URL("$DISTRIBUTION_URL$MANIFEST_PATH").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = CONNECT_TIMEOUT_MS
            connection.readTimeout = READ_TIMEOUT_MS
            connection.doOutput = true
            // Redirects are not followed, so a 3xx lands in the non-2xx branch instead of
            // re-sending the signed request to another location.
            connection.instanceFollowRedirects = false
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("Authorization", headers.authorization)
            connection.setRequestProperty("x-heli-ts", headers.ts)
            connection.setRequestProperty("x-heli-sig", headers.sig)
            connection.setRequestProperty("User-Agent", "Sylelin")

            // The body is written before responseCode is read, because reading the code completes
            // the exchange.
            connection.outputStream.use { it.write(body) }

            val code = connection.responseCode
            // On a non-2xx code the error stream may be null; otherwise its text is cut to 512
            // chars, whitespace runs collapse to one space, and it is trimmed and cut to 200, e.g.
            // "Bad\n  request" becomes "Bad request".
            if (code !in 200..299) {
                val rawError =
                    connection.errorStream?.bufferedReader(Charsets.UTF_8)?.use {
                        it.readText().take(MAX_ERROR_BODY)
                    }.orEmpty()
                throw HttpStatusException(code, rawError.replace(Regex("""\s+"""), " ").trim().take(200))
            }
            return connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally {
            try {
                // Runs on every path, including thrown ones; a failure here is swallowed so it
                // cannot replace the result or the original exception.
                connection.disconnect()
            } catch (_: Throwable) {
                // сбой отключения не важен
            }
        }
    }

    // Дружественные причины по HTTP-коду.
    private fun httpReason(code: Int): String =
        LocaleController.getString(
            when (code) {
                // 403 maps to unavailable, 429 to busy, 409 to no split for this build, and 410 to
                // disabled; any other code, e.g. 500, gets the generic reason.
                HttpURLConnection.HTTP_FORBIDDEN -> R.string.HeliModulesErrorUnavailable
                429 -> R.string.HeliModulesErrorBusy
                409 -> R.string.HeliModulesErrorNoSplitForBuild
                HttpURLConnection.HTTP_GONE -> R.string.HeliModulesErrorDisabled
                else -> R.string.HeliModulesErrorGeneric
            },
        )

    private fun requestError(): String =
        LocaleController.getString(R.string.HeliModulesErrorRequest)

    private fun manifestError(): String =
        LocaleController.getString(R.string.HeliModulesErrorBadManifest)

    /**
     * The detailed message is logged only when logs are enabled; the returned outcome holds just
     * the localized reason.
     */
    private fun fail(moduleId: String, message: String, reason: String): Outcome.Failed {
        if (BuildVars.LOGS_ENABLED) FileLog.d("heli-modules: манифест $moduleId отказ — $message")
        return Outcome.Failed(moduleId, reason)
    }
}
