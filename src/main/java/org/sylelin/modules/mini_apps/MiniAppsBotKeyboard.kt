package org.sylelin.modules.mini_apps

/** Marker for bot keyboard views. */
interface MiniAppsBotKeyboard
