package org.sylelin.ui

import org.sylelin.modules.ModuleManager

/**
 * Working tick state over [ids]: installed modules are ticked unless queued in toRemove, others
 * only when in toInstall.
 */
class ModulesSetupSelection(
    private val ids: List<String>,
    private val isInstalled: (String) -> Boolean,
    private val requires: (String) -> Set<String> = { id -> ModuleManager.requires(id) },
) {
    data class Refusal(val carrier: String, val dependent: String)

    enum class Action { CONTINUE, INSTALL, REMOVE, APPLY }

    private val toInstall = LinkedHashSet<String>()
    private val toRemove = LinkedHashSet<String>()

    fun isChecked(id: String): Boolean = if (isInstalled(id)) id !in toRemove else id in toInstall

    /**
     * Applies one row check. A tick also ticks everything the module requires (an installed one is just adopted back);
     * an untick that would drop a module some still-ticked module needs is refused, naming that dependent.
     */
    fun toggle(id: String, checked: Boolean): Refusal? {
        if (checked) {
            want(id)
            return null
        }
        // Passing no allowed-gone ids means any ticked dependent refuses the untick.
        dependentOf(id, emptySet())?.let { return Refusal(id, it) }
        unwant(id)
        return null
    }

    /**
     * Applies a batch tick for [subset]. Unticking drops every module in [subset] that no ticked module outside
     * [subset] still needs, and reports the first one that stays blocked.
     */
    fun setAll(subset: List<String>, checked: Boolean): Refusal? {
        if (checked) {
            subset.forEach(::want)
            return null
        }
        // Dependents inside the batch are ignored while they are being unticked too; a refused one
        // stays ticked with what it requires. The first refusal is kept and later ones dropped.
        val swept = subset.toMutableSet()
        var refusal: Refusal? = null
        while (true) {
            val blocked = swept.firstNotNullOfOrNull { id -> dependentOf(id, swept)?.let { Refusal(id, it) } } ?: break
            if (refusal == null) refusal = blocked
            swept.remove(blocked.carrier)
        }
        swept.forEach(::unwant)
        return refusal
    }

    // Fewer requirements first, so carriers tend to install before their dependents, e.g. a module
    // with 0 requirements before one with 2.
    fun installs(): List<String> = toInstall.filterNot(isInstalled).sortedBy { requires(it).size }
    // Most requirements first, so dependents tend to be removed before the carriers they need.
    fun removals(): List<String> = toRemove.filter(isInstalled).sortedByDescending { requires(it).size }
    fun pendingCount(): Int = installs().size + removals().size

    fun action(): Action = when {
        // Installs and removals are each recomputed, so the result follows the current isInstalled
        // answers.
        installs().isNotEmpty() && removals().isNotEmpty() -> Action.APPLY
        installs().isNotEmpty() -> Action.INSTALL
        removals().isNotEmpty() -> Action.REMOVE
        else -> Action.CONTINUE
    }

    /**
     * The still-kept installed module whose requirements would break if [id] were removed, treating every id
     * listed in [willBeRemoved] as already gone. Null means the removal is safe.
     */
    fun removalBlocker(id: String, willBeRemoved: Set<String>): String? = ids.firstOrNull { other ->
        other != id && other !in willBeRemoved && isInstalled(other) && id in requires(other)
    }

    fun clear() {
        toInstall.clear()
        toRemove.clear()
    }

    /** A still-ticked module (outside [allowedGone]) that requires [id]. */
    private fun dependentOf(id: String, allowedGone: Set<String>): String? = ids.firstOrNull { other ->
        other != id && other !in allowedGone && id in requires(other) && isChecked(other)
    }

    /** Ticks [id] together with everything it requires, only in the working edit sets. */
    private fun want(id: String) {
        // The id itself is included so ticking it behaves like ticking a requirement; requirements
        // are taken one level deep only.
        for (dep in requires(id) + id) {
            if (isInstalled(dep)) {
                // An installed module needs no install, only cancelling a queued removal.
                toRemove.remove(dep)
            } else {
                toInstall.add(dep)
            }
        }
    }

    /** Unticks [id] alone: an installed module is queued for removal, a pending install is dropped. */
    private fun unwant(id: String) {
        if (isInstalled(id)) {
            toRemove.add(id)
        } else {
            toInstall.remove(id)
        }
    }
}
