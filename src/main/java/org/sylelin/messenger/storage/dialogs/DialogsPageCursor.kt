package org.sylelin.messenger.storage.dialogs

/**
 * Mutable cursor that tracks pagination progress for the dialogs list.
 *
 * Two states:
 *   key == null  -> fresh start (initially or right after rewind)
 *   key != null  -> continue next page from this key
 */
class DialogsPageCursor {

    /**
     * Volatile so a key set by advanceTo or cleared by rewind is seen by other threads on their
     * next read.
     */
    @Volatile var key: DialogsPageKey? = null
        private set

    fun rewind() {
        key = null
    }

    fun advanceTo(key: DialogsPageKey) {
        this.key = key
    }
}
