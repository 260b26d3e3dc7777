package org.sylelin.modules.mini_apps

import org.json.JSONObject

/**
 * The WebView surface a Mini App bridge addresses, together with facade-built `JSONObject` event data.
 */
interface MiniAppsBotWebView {
    /**
     * Reply to a Mini App event with [eventType] and [eventData].
     */
    fun notifyEvent(
        eventType: String?,
        eventData: JSONObject?,
    )

    /**
     * The host of the Mini App's current URL (e.g. `webapp.example.com`), or null when indeterminate.
     */
    fun getOriginHost(): String?

    companion object {
        /** An empty event-data object (the common no-payload case). */
        fun obj(): JSONObject? = MiniApps.facade()?.webViewEventData()

        /** A single-entry event-data object, typically `obj("event", name)`. */
        fun obj(
            key: String?,
            value: Any?,
        ): JSONObject? = MiniApps.facade()?.webViewEventData(key, value)
    }
}
