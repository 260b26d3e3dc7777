/*
 * Handle from createButton exposing a possibly null view and a text refresh.
 */
package org.sylelin.modules.translate

import android.view.View

interface TranslateButtonPort {
    val view: View?
    fun updateText()
}
