package org.sylelin.ui.Components

import android.content.Context
import android.widget.FrameLayout

/**
 * The passcode lock's view, which the attach sheet keeps while its pass confirmation shows. This app
 * has no passcode lock yet, so the view holds nothing of its own.
 */
class PasscodeView(context: Context) : FrameLayout(context)
