/*
 * Wraps a UniversalAdapter so its section start and end calls stay paired, however often open and
 * close are called.
 */
package org.sylelin.ui

import org.sylelin.ui.Components.UniversalAdapter

/** Tracks whether a white card is open in a universal list being filled, so each card is opened and closed once. */
class WhiteSection(private val adapter: UniversalAdapter) {
    private var isOpen = false

    /** Opens a card unless one is open already. */
    fun open() {
        // A repeated open is ignored, so duplicate calls never start a second card.
        if (isOpen) return
        adapter.whiteSectionStart()
        isOpen = true
    }

    /** Closes the open card; returns true if there was one. */
    fun close(): Boolean {
        // With no open card nothing is added to the adapter, and false tells the caller so.
        if (!isOpen) return false
        adapter.whiteSectionEnd()
        isOpen = false
        return true
    }
}
