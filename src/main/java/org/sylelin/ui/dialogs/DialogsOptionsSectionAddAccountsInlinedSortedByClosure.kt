/*
 * Sorts account indices by each account's UserConfig loginTime in ascending order, so earlier
 * logins come first.
 */
package org.sylelin.ui.dialogs

import org.sylelin.messenger.UserConfig

class DialogsOptionsSectionAddAccountsInlinedSortedByClosure : Comparator<Int> {
    override fun compare(o1: Int, o2: Int): Int {
        return compareValues(
            UserConfig.getInstance(o1).loginTime,
            UserConfig.getInstance(o2).loginTime
        )
    }
}
