/*
 * Keeps the providers in an insertion-ordered map guarded by the object's lock. Registration,
 * lookup by id and the snapshot all take that same lock.
 */
package org.sylelin.ui

/**
 * The registry of settings pages, in registration order. The app's start registers the built-in pages and
 * modules register theirs; the hub and its search read them back by id or all together.
 */
object HeliSettingsProviders {
    private val providers = LinkedHashMap<String, HeliSettingsProvider>()

    /** Adds [provider] under its id; a later registration with the same id replaces the earlier one in place. */
    @Synchronized
    fun register(provider: HeliSettingsProvider) {
        providers[provider.id] = provider
    }

    @Synchronized
    fun provider(id: String): HeliSettingsProvider? = providers[id]

    /** A snapshot of every registered provider, in registration order. */
    val all: List<HeliSettingsProvider>
        /**
         * Copied under the lock, so callers can iterate while others register.
         */
        @Synchronized get() = providers.values.toList()
}
