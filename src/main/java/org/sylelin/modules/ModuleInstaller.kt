/*
 * Runs install and remove under one lock, so each download, check and system hand-off completes
 * before the next operation starts. install checks revocation, then the signature, and marks the
 * module DOWNLOADING. It then downloads through ModuleTransport into ModuleStorage and compares
 * size and sha256 with the core spec. Finally it assembles splits with HeliModulesNative and
 * passes them to SplitPackageInstaller. Only a PendingRestart outcome updates ModuleManager and
 * the catalog. Every refusal goes through fail, which logs it and records the reason in the
 * catalog.
 */
package org.sylelin.modules

import java.io.File
import java.io.IOException
import java.security.MessageDigest
import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.FileLog

/**
 * Installs and removes module splits: refuses revoked versions and keys, checks the manifest's
 * signature, downloads the artifact (resuming a partial download with a Range), checks its size and
 * sha256, assembles the splits and hands them to the system installer. One operation at a time.
 */
class ModuleInstaller(
    private val transport: ModuleTransport,
    private val storage: ModuleStorage,
    private val assembler: HeliModulesNative,
    private val packageInstaller: SplitPackageInstaller,
    private val catalog: ModuleCatalog,
    private val splitNames: SplitNamesSource,
    private val hostPackage: HostPackage,
    private val revocations: ModuleRevocations,
    private val crypto: ManifestCrypto = Ed25519ManifestCrypto(),
) {
    sealed class Result {
        /** Installed or removed; live after the app restarts. */
        object PendingRestart : Result()

        data class Failed(val reason: String) : Result()
    }

    private val lock = Any()

    fun install(doc: ModuleManifestDocument, artifactUrl: String): Result = synchronized(lock) {
        val core = doc.coreSpec
        val id = core.moduleId
        // Revocation is checked first, so a revoked version or key is refused without a signature
        // check or a download.
        revocations.refusalFor(core, doc.signature.keyId)?.let { return fail(id, it) }
        when (val verdict = crypto.verifyDocument(doc)) {
            VerifyResult.Verified -> Unit
            VerifyResult.Unavailable -> return fail(id, "the manifest signature can't be checked on this device")
            is VerifyResult.Rejected -> return fail(id, "manifest signature refused (${verdict.code}: ${verdict.name})")
        }
        // Set before downloading, and fail treats an entry in this status as a failed download.
        catalog.setStatus(id, ModuleStatus.DOWNLOADING)
        val artifact = try {
            download(id, core.size, artifactUrl)
        } catch (e: IOException) {
            // The partial file stays, so the next try resumes where this one stopped.
            return fail(id, "download failed: ${e.message ?: e.javaClass.simpleName}")
        }
        // A wrong length deletes the whole module folder, partial file included, so the next try
        // downloads from scratch instead of resuming bad bytes.
        if (artifact.length() != core.size) {
            storage.deleteModule(id)
            return fail(id, "artifact size ${artifact.length()} differs from the manifest's ${core.size}")
        }
        // The hex is lowercase and compared case-sensitively, so the manifest's sha256 matches
        // only as 64 lowercase hex digits.
        if (sha256Hex(artifact) != core.sha256) {
            storage.deleteModule(id)
            return fail(id, "artifact sha256 differs from the manifest's")
        }
        // Splits are assembled into a splits folder inside the module's directory.
        val splits = assembler.assemble(id, artifact, File(storage.moduleDir(id), "splits"))
        if (splits.isEmpty()) return fail(id, "the artifact holds no split")
        // The version code is passed as text, so an unreadable one goes as "-1".
        when (val outcome = packageInstaller.installSplits(hostPackage.packageName(), hostPackage.versionCode().toString(), splits)) {
            is InstallOutcome.Failed -> fail(id, outcome.reason)
            is InstallOutcome.PendingRestart -> {
                // The restart marker, the installed revision (when the core spec names one) and
                // the dropped split-name cache are all recorded before the catalog shows
                // PENDING_RESTART.
                ModuleManager.markPendingRestart(id)
                core.revisionCode?.let { ModuleManager.noteInstalledRevision(id, it) }
                ModuleManager.invalidateSplitNamesCache()
                catalog.setStatus(id, ModuleStatus.PENDING_RESTART)
                Result.PendingRestart
            }
        }
    }

    fun remove(moduleId: String): Result = synchronized(lock) {
        // Modules built into the base package are no splits and can't be removed.
        if (moduleId !in splitNames.names()) return fail(moduleId, "$moduleId is not an installed split")
        when (val outcome = packageInstaller.removeSplits(hostPackage.packageName(), hostPackage.versionCode().toString(), listOf(moduleId))) {
            is InstallOutcome.Failed -> fail(moduleId, outcome.reason)
            is InstallOutcome.PendingRestart -> {
                // Local files are deleted only after the system accepted the removal, so a failed
                // removal keeps them.
                storage.deleteModule(moduleId)
                ModuleManager.markPendingRestart(moduleId)
                ModuleManager.invalidateSplitNamesCache()
                catalog.setStatus(moduleId, ModuleStatus.PENDING_RESTART)
                Result.PendingRestart
            }
        }
    }

    /** Downloads into storage, continuing a partial file from its length; returns the finished artifact. */
    private fun download(id: String, size: Long, url: String): File {
        // A partial file shorter than size is resumed from its length, and one already as long as
        // size or longer restarts from 0. E.g. size 1000 with 400 bytes on disk asks for offset
        // 400.
        val offset = storage.partialLength(id).takeIf { it < size } ?: 0L
        transport.open(url, offset).use { response ->
            val start = response.rangeStart
            // The server may restart at 0 with a full response or resume exactly at offset. Any
            // other start can't be joined to the file on disk.
            if (start != 0L && start != offset) throw IOException("the server resumed at $start, not at $offset")
            // A start of 0 truncates the partial file, while a resume appends after the 400 bytes
            // already there.
            val out = if (start == 0L) storage.openPartialForWrite(id) else storage.openPartialForAppend(id)
            out.use {
                // Counting from start makes written the total artifact length, so the size limit
                // and progress include bytes already on disk.
                var written = start
                val buffer = ByteArray(1 shl 16)
                while (true) {
                    val n = response.body.read(buffer)
                    if (n < 0) break
                    written += n
                    // Stops before writing bytes past the manifest size, so with size 0 any byte
                    // at all fails.
                    if (written > size) throw IOException("the artifact is larger than the manifest says")
                    it.write(buffer, 0, n)
                    // Progress is the fraction of size, e.g. 600 of 1000 gives 0.6. The size > 0
                    // guard avoids dividing by zero.
                    if (size > 0) catalog.setProgress(id, written.toFloat() / size)
                }
            }
        }
        // Reached only after the body ends. Any exception above skips it and leaves the partial
        // file in place.
        return storage.finalizeArtifact(id)
    }

    private fun sha256Hex(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(1 shl 16)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        // %02x turns each byte, negative or not, into two lowercase hex digits.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    private fun fail(id: String, reason: String): Result.Failed {
        if (BuildVars.LOGS_ENABLED) FileLog.d("heli-modules: $id refused: $reason")
        // An entry still DOWNLOADING goes back to AVAILABLE with the reason, and the catalog is
        // refreshed from the manager. Otherwise an existing entry only gets the error copied in.
        if (catalog.find(id)?.status == ModuleStatus.DOWNLOADING) {
            catalog.setStatus(id, ModuleStatus.AVAILABLE, reason)
            catalog.refreshFromManager()
        } else {
            catalog.find(id)?.let { catalog.upsert(it.copy(error = reason)) }
        }
        return Result.Failed(reason)
    }
}
