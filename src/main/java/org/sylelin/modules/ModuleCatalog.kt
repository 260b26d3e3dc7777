/*
 * Keeps the module catalog as a read-only list published through a StateFlow. Each mutator copies
 * the current list, rewrites the entries whose moduleId matches, and assigns the new list, so
 * collectors always get whole snapshots. setStatus only applies changes that canTransition allows.
 * refreshFromManager works differently: it derives each status directly from a ModuleStatusSource.
 * upsert merges incoming data with the runtime fields already held.
 */
package org.sylelin.modules

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Витрина модулей. */
class ModuleCatalog {

    /**
     * Only this class writes the backing flow; outside code reads it through entries.
     */
    private val _entries = MutableStateFlow<List<ModuleCatalogEntry>>(emptyList())
    val entries: StateFlow<List<ModuleCatalogEntry>> = _entries.asStateFlow()

    /** Добавить или заменить запись модуля (id — ключ). */
    fun upsert(entry: ModuleCatalogEntry) {
        val next = _entries.value.toMutableList()
        // Only the first entry with a matching id is merged; if none matches, the entry is
        // appended.
        val idx = next.indexOfFirst { it.moduleId == entry.moduleId }
        if (idx >= 0) next[idx] = mergeKeepingRuntimeState(next[idx], entry) else next.add(entry)
        _entries.value = next
    }

    /**
     * Обновить статус модуля (машина состояний). Возвращает true, если переход
     * допустим и применён; false — если запрещён (статус не меняется).
     */
    fun setStatus(moduleId: String, to: ModuleStatus, error: String? = null): Boolean {
        var changed = false
        // If no entry has this id, the list is reassigned with the same content and false is
        // returned. For example, INSTALLED to DOWNLOADING is not in the transition table, so that
        // entry stays unchanged.
        val next = _entries.value.map { e ->
            if (e.moduleId != moduleId) return@map e
            val allowed = canTransition(e.status, to)
            if (allowed) {
                changed = true
                // Вне DOWNLOADING прогресс сбрасывается.
                e.copy(
                    status = to,
                    progress = when (to) {
                        // Progress is kept only when the target is DOWNLOADING, so DOWNLOADING at
                        // 0.7 moving to INSTALLED ends with progress 0.
                        ModuleStatus.DOWNLOADING -> e.progress
                        else -> 0f
                    },
                    error = when {
                        // An explicit error wins. Otherwise moving to SUSPENDED or AVAILABLE
                        // clears the old error, and any other target keeps it.
                        error != null -> error
                        to == ModuleStatus.SUSPENDED || to == ModuleStatus.AVAILABLE -> null
                        else -> e.error
                    },
                )
            } else e
        }
        _entries.value = next
        return changed
    }

    /** Снять ошибку с модуля (после показа шторкой в UI). */
    fun clearError(moduleId: String): Boolean {
        var changed = false
        val next = _entries.value.map { e ->
            if (e.moduleId != moduleId) return@map e
            // Returns false both for an unknown id and for an entry that has no error.
            if (e.error == null) e else {
                changed = true
                e.copy(error = null)
            }
        }
        _entries.value = next
        return changed
    }

    /** Обновить прогресс скачивания (0..1). */
    fun setProgress(moduleId: String, progress: Float) {
        // Entries that are not DOWNLOADING are ignored, and the value is clamped, so 1.3 becomes
        // 1.0 and -0.2 becomes 0.
        _entries.value = _entries.value.map { e ->
            if (e.moduleId == moduleId && e.status == ModuleStatus.DOWNLOADING)
                e.copy(progress = progress.coerceIn(0f, 1f)) else e
        }
    }

    fun find(moduleId: String): ModuleCatalogEntry? =
        _entries.value.firstOrNull { it.moduleId == moduleId }

    fun refreshFromManager(source: ModuleStatusSource = ModuleManagerStatusSource) {
        val next = _entries.value.map { e ->
            val revision = source.installedRevisionCode(e.moduleId)
            // All three facts are needed. An installed revision of 3 with a remote revision of 5
            // gives true; a missing remote revision gives false.
            val updateAvailable =
                source.isInstalled(e.moduleId) &&
                    revision != null &&
                    e.remoteRevisionCode != null &&
                    e.remoteRevisionCode > revision
            // Checks run in priority order: suspended beats disabled, which beats pending restart.
            // A download in progress outranks an update or an installed state.
            val status = when {
                source.isSuspended(e.moduleId) -> ModuleStatus.SUSPENDED
                source.isLocallyDisabled(e.moduleId) -> ModuleStatus.DISABLED
                source.isPendingRestart(e.moduleId) -> ModuleStatus.PENDING_RESTART
                e.status == ModuleStatus.DOWNLOADING -> ModuleStatus.DOWNLOADING
                updateAvailable -> ModuleStatus.UPDATE_AVAILABLE
                source.isInstalled(e.moduleId) -> ModuleStatus.INSTALLED
                else -> ModuleStatus.AVAILABLE
            }
            // installedRevisionCode falls back to the old value when the source reports null.
            e.copy(
                status = status,
                progress = if (status == ModuleStatus.DOWNLOADING) e.progress else 0f,
                installedRevisionCode = revision ?: e.installedRevisionCode,
            )
        }
        _entries.value = next
    }

    fun clear() {
        _entries.value = emptyList()
    }

    private fun mergeKeepingRuntimeState(
        old: ModuleCatalogEntry,
        incoming: ModuleCatalogEntry,
    ): ModuleCatalogEntry {
        // Progress survives only when the incoming status is DOWNLOADING. The old error is kept
        // only if the status is unchanged: INSTALLED with an error merged with INSTALLED keeps it,
        // while merging with AVAILABLE drops it.
        val preserveDownload = incoming.status == ModuleStatus.DOWNLOADING
        return incoming.copy(
            progress = if (preserveDownload) old.progress else incoming.progress,
            error = incoming.error ?: old.error.takeIf { incoming.status == old.status },
            installedRevisionCode = incoming.installedRevisionCode ?: old.installedRevisionCode,
        )
    }

    companion object {
        /**
         * Допустимые переходы статусов модуля.
         */
        fun canTransition(from: ModuleStatus, to: ModuleStatus): Boolean = when (from) {
            // No branch permits a status to move to itself, so setStatus with the current status
            // returns false. AVAILABLE can move only to DOWNLOADING or SUSPENDED.
            ModuleStatus.AVAILABLE -> when (to) {
                ModuleStatus.DOWNLOADING, ModuleStatus.SUSPENDED -> true
                else -> false
            }
            ModuleStatus.DOWNLOADING -> to == ModuleStatus.PENDING_RESTART ||
                to == ModuleStatus.INSTALLED || to == ModuleStatus.AVAILABLE ||
                to == ModuleStatus.SUSPENDED
            ModuleStatus.PENDING_RESTART -> to == ModuleStatus.INSTALLED ||
                to == ModuleStatus.SUSPENDED || to == ModuleStatus.AVAILABLE
            ModuleStatus.INSTALLED -> to == ModuleStatus.PENDING_RESTART ||
                to == ModuleStatus.SUSPENDED || to == ModuleStatus.DISABLED ||
                to == ModuleStatus.AVAILABLE
            ModuleStatus.UPDATE_AVAILABLE -> to == ModuleStatus.PENDING_RESTART ||
                to == ModuleStatus.SUSPENDED || to == ModuleStatus.DISABLED ||
                to == ModuleStatus.INSTALLED || to == ModuleStatus.AVAILABLE ||
                to == ModuleStatus.DOWNLOADING
            ModuleStatus.DISABLED -> to == ModuleStatus.AVAILABLE ||
                to == ModuleStatus.INSTALLED || to == ModuleStatus.UPDATE_AVAILABLE ||
                to == ModuleStatus.PENDING_RESTART || to == ModuleStatus.SUSPENDED
            // SUSPENDED cannot move directly to DISABLED, DOWNLOADING or UPDATE_AVAILABLE.
            ModuleStatus.SUSPENDED -> to == ModuleStatus.AVAILABLE ||
                to == ModuleStatus.INSTALLED || to == ModuleStatus.PENDING_RESTART
        }
    }
}

/**
 * A single shared catalog instance created at top level.
 */
val moduleCatalogInstance = ModuleCatalog()
