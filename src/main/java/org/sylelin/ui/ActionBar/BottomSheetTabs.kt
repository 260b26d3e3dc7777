/*
 * Keeps background mini-app sheets as WebTabData entries in tabs, oldest first, and hands one back
 * when its request comes again; a returned tab leaves the list.
 */
package org.sylelin.ui.ActionBar

import org.sylelin.modules.mini_apps.MiniAppsWebRequest

/** The tabs of mini-app sheets kept open in the background. */
open class BottomSheetTabs {
    /** What a web tab needs to be shown again. */
    open class WebTabData {
        @JvmField var title: String? = null
        @JvmField var url: String? = null
        /** The request the tab's sheet was opened with. */
        @JvmField var props: MiniAppsWebRequest? = null
    }

    /** The tabs kept in the background, oldest first. */
    @JvmField val tabs = ArrayList<WebTabData>()

    /**
     * Brings back the kept tab opened with [request]: it leaves the background list and is returned;
     * null when no tab was opened with it (the caller opens a new sheet).
     */
    open fun tryReopenTab(request: MiniAppsWebRequest?): WebTabData? {
        // == uses the request type's equals; a null request never matches, not even a tab whose
        // props are null, and the oldest match wins.
        val tab = tabs.firstOrNull { request != null && it.props == request } ?: return null
        tabs.remove(tab)
        return tab
    }
}
