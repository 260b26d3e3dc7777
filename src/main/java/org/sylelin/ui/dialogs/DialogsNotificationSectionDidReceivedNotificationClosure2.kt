/*
 * Animator end listener that removes localView from its parent ViewGroup and then calls
 * setLifecycleDatabaseMigrationHint(null) on section.host.
 */
package org.sylelin.ui.dialogs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup

class DialogsNotificationSectionDidReceivedNotificationClosure2(
    private val localView: View,
    private val section: DialogsNotificationSection
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // A view that is already detached is left alone, and the null hint is still applied.
        if (localView.parent != null) {
            (localView.parent as ViewGroup).removeView(localView)
        }
        section.host.setLifecycleDatabaseMigrationHint(null)
    }
}
