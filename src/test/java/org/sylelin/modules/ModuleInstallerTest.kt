package org.sylelin.modules

import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.sylelin.stubs.ModuleDistributionServer

/** The installer's download rules against the distribution stand-in. */
@RunWith(RobolectricTestRunner::class)
class ModuleInstallerTest {
    private val server = ModuleDistributionServer.start()
    private val context = RuntimeEnvironment.getApplication()
    private val storage = FilesModuleStorage(context)
    private val keys: KeyPair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair()

    @After
    fun stop() = server.stop()

    private fun installer() = ModuleInstaller(
        transport = HttpModuleTransport(),
        storage = storage,
        assembler = HeliModulesNative,
        packageInstaller = SystemSplitPackageInstaller(context),
        catalog = ModuleCatalog(),
        splitNames = PackageManagerSplitNames(context),
        hostPackage = HostPackage,
        revocations = ModuleRevocations(MemoryRevocations()),
        crypto = Ed25519ManifestCrypto(mapOf(TestManifests.KEY_ID to keys.public.encoded.takeLast(32).toByteArray())),
    )

    @Test
    fun artifactWhoseSha256DiffersIsRefusedAndDropped() {
        val artifact = ByteArray(5000) { it.toByte() }
        server.putModule("translate", "", artifact)
        val doc = TestManifests.document("translate", artifact.size.toLong(), sha256(ByteArray(5000)), keys)

        val result = installer().install(doc, server.artifactUrl("translate"))

        assertTrue(result.toString(), (result as ModuleInstaller.Result.Failed).reason.contains("sha256"))
        assertNull(storage.artifactFile("translate"))
        assertEquals(0L, storage.partialLength("translate"))
    }

    @Test
    fun interruptedDownloadContinuesFromItsRange() {
        // Not an APK, so the install stops after the download, at assembly.
        val artifact = ByteArray(200_000) { (it * 7).toByte() }
        server.putModule("gifts", "", artifact)
        storage.openPartialForWrite("gifts").use { it.write(artifact, 0, 120_000) }

        val result = installer().install(TestManifests.document("gifts", artifact.size.toLong(), sha256(artifact), keys), server.artifactUrl("gifts"))

        assertEquals(listOf("GET /v1/modules/artifacts/gifts [bytes=120000-] -> 206"), server.log.toList())
        assertEquals(ModuleInstaller.Result.Failed("the artifact holds no split"), result)
        assertTrue(artifact.contentEquals(storage.artifactFile("gifts")!!.readBytes()))
    }

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    private class MemoryRevocations : RevocationStorage {
        private var versions: String? = null
        private var keys: String? = null
        override fun readVersions() = versions
        override fun writeVersions(encoded: String?) { versions = encoded }
        override fun readKeys() = keys
        override fun writeKeys(encoded: String?) { keys = encoded }
    }
}
