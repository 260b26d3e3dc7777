package org.sylelin.diagnostics

import org.json.JSONObject

/**
 * One crash, ANR or non-fatal report as queued on disk and sent to the reports service.
 * [timestampSec] is the event time in unix seconds. The JSON form holds exactly the fields that the
 * diagnostics page lists; [buildFingerprint] is derived from four of them.
 */
data class Report(
    val versionName: String,
    val versionCode: Long,
    val buildType: String,
    val abi: String,
    val sdkInt: Int,
    val androidRelease: String,
    val deviceModel: String,
    val buildFingerprint: String,
    val timestampSec: Long,
    val kind: String,
    val threadName: String,
    val signature: String,
    val stackTrace: String,
    val logTail: String,
) {
    /** The same report with each text cut to its size cap. */
    fun clipped(): Report = copy(
        versionName = versionName.take(SHORT_MAX),
        buildType = buildType.take(SHORT_MAX),
        abi = abi.take(SHORT_MAX),
        androidRelease = androidRelease.take(SHORT_MAX),
        deviceModel = deviceModel.take(SHORT_MAX),
        buildFingerprint = buildFingerprint.take(SHORT_MAX),
        kind = kind.take(SHORT_MAX),
        threadName = threadName.take(SHORT_MAX),
        signature = signature.take(SHORT_MAX),
        stackTrace = stackTrace.take(STACK_MAX),
        logTail = logTail.takeLast(LOG_TAIL_MAX),
    )

    companion object {
        private const val SHORT_MAX = 128
        private const val STACK_MAX = 16_384
        private const val LOG_TAIL_MAX = 8 * 1024

        @JvmStatic
        fun buildFingerprint(versionName: String, versionCode: Long, abi: String, buildType: String): String =
            "$versionName/$versionCode/$abi/$buildType"

        @JvmStatic
        fun toJson(r: Report): String = JSONObject()
            .put("client_version_name", r.versionName)
            .put("client_version_code", r.versionCode)
            .put("build_type", r.buildType)
            .put("abi", r.abi)
            .put("android_sdk", r.sdkInt)
            .put("android_release", r.androidRelease)
            .put("device_model", r.deviceModel)
            .put("occurrence_at", r.timestampSec)
            .put("kind", r.kind)
            .put("thread_name", r.threadName)
            .put("signature", r.signature)
            .put("stacktrace", r.stackTrace)
            .put("log_tail", r.logTail)
            .toString()

        /** The report in [s], or null when it is not a report's JSON. */
        @JvmStatic
        fun fromJson(s: String): Report? = try {
            val o = JSONObject(s)
            val name = o.getString("client_version_name")
            val code = o.getLong("client_version_code")
            val abi = o.getString("abi")
            val type = o.getString("build_type")
            Report(
                versionName = name,
                versionCode = code,
                buildType = type,
                abi = abi,
                sdkInt = o.getInt("android_sdk"),
                androidRelease = o.getString("android_release"),
                deviceModel = o.getString("device_model"),
                buildFingerprint = buildFingerprint(name, code, abi, type),
                timestampSec = o.getLong("occurrence_at"),
                kind = o.getString("kind"),
                threadName = o.getString("thread_name"),
                signature = o.getString("signature"),
                stackTrace = o.getString("stacktrace"),
                logTail = o.getString("log_tail"),
            )
        } catch (_: Exception) {
            null
        }
    }
}
