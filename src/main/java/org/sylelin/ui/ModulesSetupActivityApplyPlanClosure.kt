/*
 * Applies a module plan by trying every removal first and then every install. An id that is
 * blocked, or that lacks a requirement, is marked failed with a localized message. If any applyOne
 * call succeeds, the client restarts. Otherwise the busy state is cleared and a bulletin is shown.
 */
package org.sylelin.ui

import kotlinx.coroutines.CoroutineScope
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.modules.ModuleManager
import org.sylelin.modules.ModuleManifestResolver
import org.sylelin.ui.Components.BulletinFactory

internal class ModulesSetupActivityApplyPlanClosure(
    private val removals: List<String>,
    private val activity: ModulesSetupActivity,
    private val installs: List<Pair<String, ModuleManifestResolver.Outcome.Resolved>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Set by any successful applyOne call, whether a removal or an install. It alone decides
        // between restarting and showing the bulletin.
        var changed = false
        // Holds only ids whose removal succeeded. For example, with removals [A, B] where
        // installed A requires B, A is removed first and added here, so B's check skips A. In the
        // order [B, A], B would be refused, naming A.
        val willBeRemoved = HashSet<String>()

        // Removals run first; each successful one counts as gone for the next blocker check.
        for (id in removals) {
            val carrier = activity.selection.removalBlocker(id, willBeRemoved)
            if (carrier != null) {
                activity.markFailed(
                    id,
                    LocaleController.formatString(
                        R.string.HeliModulesSetupCarrierKept,
                        activity.titleOf(id),
                        activity.titleOf(carrier)
                    )
                )
                continue
            }
            if (activity.applyOne(id) { installer -> installer.remove(id) }) {
                willBeRemoved.add(id)
                changed = true
            }
        }

        // The installing message is shown only when at least one install is queued.
        if (installs.isNotEmpty()) {
            activity.busyRes = R.string.HeliModulesSetupInstalling
            activity.refresh()
        }
        for ((id, outcome) in installs) {
            // A requirement counts as present if it is installed or pending restart. The first one
            // that is neither is named in the failure, and the install is skipped.
            val missing = ModuleManager.requires(id).firstOrNull {
                !ModuleManager.isInstalled(it) && !ModuleManager.isPendingRestart(it)
            }
            if (missing != null) {
                activity.markFailed(
                    id,
                    LocaleController.formatString(R.string.HeliModulesSetupCarrierFailed, activity.titleOf(missing))
                )
                continue
            }
            if (activity.applyOne(id) { installer -> installer.install(outcome.document, outcome.artifactUrl) }) {
                changed = true
            }
        }
        if (changed) {
            // busyRes is left as it is on this path.
            activity.restartClient()
        } else {
            activity.busyRes = 0
            activity.refresh()
            BulletinFactory.of(activity).createSimpleBulletin(
                R.raw.fire_off,
                LocaleController.getString(if (removals.isEmpty()) R.string.HeliModulesSetupNothingInstalled else R.string.HeliModulesSetupNothingApplied)
            ).show()
        }
    }
}
