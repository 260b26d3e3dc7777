package org.sylelin.modules.mini_apps

/**
 * Marker for the bot commands menu button.
 */
interface MiniAppsBotCommandsMenuButton
