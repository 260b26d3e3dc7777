/*
 * Contract for an editor whose setters each return a TranslateAiEditorPort, letting setOnSend,
 * setOnUse and setText chain before show().
 */
package org.sylelin.modules.translate

import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function4

interface TranslateAiEditorPort {
    fun setOnSend(dialogId: Long, scheduled: Boolean, cb: Function4<*, *, *, *, *>?): TranslateAiEditorPort
    fun setOnUse(cb: Function1<*, *>?): TranslateAiEditorPort
    fun setText(text: CharSequence?): TranslateAiEditorPort
    fun show()
}
