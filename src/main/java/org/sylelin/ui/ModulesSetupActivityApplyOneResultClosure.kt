/*
 * Runs one installer operation as a suspend block and returns its Result unchanged; the scope
 * argument is not consulted.
 */
package org.sylelin.ui

import kotlinx.coroutines.CoroutineScope
import org.sylelin.modules.ModuleInstaller

internal class ModulesSetupActivityApplyOneResultClosure(
    private val operation: (ModuleInstaller) -> ModuleInstaller.Result,
    private val installer: ModuleInstaller,
) : suspend (CoroutineScope) -> ModuleInstaller.Result {
    override suspend fun invoke(scope: CoroutineScope): ModuleInstaller.Result = operation(installer)
}
