package org.sylelin.messenger.storage.dialogs

/**
 * Composite key identifying a position in the dialogs list:
 *   pinned = pinned value of the dialog
 *   date   = date of the dialog
 *   did    = dialog identifier
 */
class DialogsPageKey(
    @JvmField val pinned: Int,
    @JvmField val date: Int,
    @JvmField val did: Long
)
