package org.sylelin.modules

import org.sylelin.messenger.R

/** Группа модулей в экране управления модулями; [titleRes] — заголовок группы. */
enum class ModuleGroup(
    val titleRes: Int,
) {
    /**
     * Entry order sets the order of the values array; titleRes is a string resource id for the
     * group heading.
     */
    CHATS(R.string.HeliModulesGroupChats),
    CONTENT(R.string.HeliModulesGroupContent),
    PAYMENTS(R.string.HeliModulesGroupPayments),
    TOOLS(R.string.HeliModulesGroupTools),
}
