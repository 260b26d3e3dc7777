package org.sylelin.ui

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.R

/** The launcher activity: the window that holds the app's screens. */
open class LaunchActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        root.addView(TextView(this).apply {
            text = getString(R.string.AppName)
            textSize = 24f
            gravity = Gravity.CENTER
        }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        setContentView(root)
    }

    override fun onResume() {
        super.onResume()
        ApplicationLoader.mainInterfacePaused = false
    }

    override fun onPause() {
        super.onPause()
        ApplicationLoader.mainInterfacePaused = true
    }
}
