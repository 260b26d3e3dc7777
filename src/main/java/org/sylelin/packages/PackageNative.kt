package org.sylelin.packages

/**
 * JNI surface of the native package core.
 *
 * Each wrapper returns the core's reply string, or null when the native
 * symbol could not be resolved. The reply is handed to [PackageReport.parse].
 */
object PackageNative {

    // JVM symbol names of the JNI exports.
    private val nativeNames = listOf(
        "Java_org_sylelin_packages_PackageNative_packageOpen",
        "Java_org_sylelin_packages_PackageNative_packageStore"
    )

    external fun packageOpen(bytes: ByteArray): String
    external fun packageStore(op: String, arg: String): String

    /** Wraps [packageOpen]; null iff the native symbol could not be resolved. */
    fun openReport(bytes: ByteArray): String? = try {
        packageOpen(bytes)
    } catch (_: UnsatisfiedLinkError) {
        null
    }

    /** Wraps [packageStore]; null iff the native symbol could not be resolved. */
    fun store(op: String, arg: String): String? = try {
        packageStore(op, arg)
    } catch (_: UnsatisfiedLinkError) {
        null
    }

}
