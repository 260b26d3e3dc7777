/*
 * Returns the rich_editor feature, or null when the lookup yields nothing or another type.
 */
package org.sylelin.modules.rich_editor

import org.sylelin.modules.ModuleManager

object RichEditorModule {
    @JvmStatic
    fun facade(): RichEditorFeature? {
        return ModuleManager.facade("rich_editor", RichEditorFeature::class.java) as? RichEditorFeature
    }
}
