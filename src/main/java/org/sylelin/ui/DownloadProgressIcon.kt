package org.sylelin.ui

import android.content.Context
import android.view.View

/** The action bar's icon of the account's running downloads. */
class DownloadProgressIcon(private val currentAccount: Int, context: Context) : View(context)
