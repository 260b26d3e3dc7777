/*
 * Declares an empty marker type for the bot commands menu container.
 */
package org.sylelin.modules.mini_apps

interface MiniAppsBotCommandsMenuContainer
