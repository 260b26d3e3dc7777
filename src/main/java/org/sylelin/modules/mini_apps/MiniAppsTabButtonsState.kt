package org.sylelin.modules.mini_apps

/**
 * Marker for the per-tab bot button presentation of a Mini App.
 */
interface MiniAppsTabButtonsState
