package org.sylelin.ui.Components

import android.view.View

/** The animation drawn over [parentView] while a chat-list row is swiped into the archive. */
class PacmanAnimation(private val parentView: View)
