/*
 * Contract for producing an HTML string from a rich message.
 */
package org.sylelin.modules.rich_editor

import org.sylelin.tgnet.tl.TL_iv

interface RichEditorFeature {
    fun copyRichMessageHtml(message: TL_iv.RichMessage): String
}
