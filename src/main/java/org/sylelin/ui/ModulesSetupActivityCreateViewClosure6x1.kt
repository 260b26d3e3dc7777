/*
 * Refreshes the activity when invoked, whatever list it is given.
 */
package org.sylelin.ui

internal class ModulesSetupActivityCreateViewClosure6x1(
    private val activity: ModulesSetupActivity,
) : suspend (List<*>) -> Unit {
    override suspend fun invoke(applied: List<*>) {
        activity.refresh()
    }
}
