/*
 * Keeps lock-guarded registries mapping a kind string to its UI and runtime handlers; registerUi
 * and registerRuntime fill them, and uiFor and runtimeFor return null for a kind never registered.
 */
package org.sylelin.packages.ui

object PackageKinds {
    private val lock = Any()

    // Both maps are only touched while holding the same lock.
    private val ui = LinkedHashMap<String, PackageKindUi>()
    private val runtimes = LinkedHashMap<String, PackageKindRuntime>()

    @JvmStatic
    fun registerUi(kindUi: PackageKindUi) {
        // A second registration for the same kind replaces the first.
        synchronized(lock) { ui[kindUi.kind] = kindUi }
    }

    @JvmStatic
    fun registerRuntime(runtime: PackageKindRuntime) {
        synchronized(lock) { runtimes[runtime.kind] = runtime }
    }

    @JvmStatic
    fun uiFor(kind: String): PackageKindUi? = synchronized(lock) { ui[kind] }

    @JvmStatic
    fun runtimeFor(kind: String): PackageKindRuntime? = synchronized(lock) { runtimes[kind] }

}
