package org.sylelin.ui

/** Plays the full-size animations of emoji sent alone in a message over the chat list. */
class EmojiAnimationsOverlay
