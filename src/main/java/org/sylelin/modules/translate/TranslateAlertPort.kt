/*
 * Handle from showAlert that lets a caller switch dimming behind the alert.
 */
package org.sylelin.modules.translate

interface TranslateAlertPort {
    fun setDimBehind(doDim: Boolean)
}
