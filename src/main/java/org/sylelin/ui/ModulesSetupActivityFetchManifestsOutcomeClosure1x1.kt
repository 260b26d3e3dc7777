/*
 * Resolves the manifest outcome for one built-in module by passing ModuleManifestResolver the
 * entry's id and the activity's installed version of that id.
 */
package org.sylelin.ui

import kotlinx.coroutines.CoroutineScope
import org.sylelin.modules.BuiltInModuleEntry
import org.sylelin.modules.ModuleManifestResolver

internal class ModulesSetupActivityFetchManifestsOutcomeClosure1x1(
    private val entry: BuiltInModuleEntry,
    private val activity: ModulesSetupActivity,
) : suspend (CoroutineScope) -> ModuleManifestResolver.Outcome {
    override suspend fun invoke(scope: CoroutineScope): ModuleManifestResolver.Outcome =
        ModuleManifestResolver.resolve(entry.id, activity.installedVersionOf(entry.id))
}
