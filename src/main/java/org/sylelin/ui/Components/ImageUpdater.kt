package org.sylelin.ui.Components

/**
 * The avatar picker of a chat's edit screen, in the smallest form its callers need: the chat edit
 * host only holds one (no member of it is called yet).
 */
class ImageUpdater
