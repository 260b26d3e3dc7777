package org.sylelin.modules.mini_apps

/** Marker for the bot web button. */
interface MiniAppsBotWebButton
