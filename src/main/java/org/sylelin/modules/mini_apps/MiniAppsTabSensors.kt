package org.sylelin.modules.mini_apps

/**
 * Marker for the sensors bound to a Mini App tab.
 */
interface MiniAppsTabSensors
