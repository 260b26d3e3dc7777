/*
 * Shows only the shared titled screen with the archive settings title; no rows or options are
 * added here.
 */
package org.sylelin.ui

import android.content.Context
import android.view.View
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.BaseFragment

/** The archive's settings screen, opened from the archive's options popup. */
class ArchiveSettingsActivity() : BaseFragment() {

    override fun createView(context: Context): View = createTitledScreen(context, LocaleController.getString(R.string.ArchiveSettings))
}
