package org.sylelin.ui

import android.content.Context
import android.view.View
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.BaseFragment

/** The storage usage screen, opened from the chat list's options popup. */
class CacheControlActivity() : BaseFragment() {

    override fun createView(context: Context): View = createTitledScreen(context, LocaleController.getString(R.string.StorageUsage))
}
