/*
 * Keeps the host that the module API attaches it to and registers Facade there, so a test can
 * check both; detaching clears the kept host.
 */
package org.sylelin.modules.demo_api

import org.sylelin.plugin.EntryPoint
import org.sylelin.plugin.HostApi

/** The entry a module's split would carry, written against the plugin module API (a module, not the app). */
class ModuleEntry : EntryPoint {
    override fun onAttach(host: HostApi) {
        attachedHost = host
        host.registerFacade(Facade)
    }

    override fun onDetach() {
        attachedHost = null
    }

    object Facade

    companion object {
        @Volatile
        var attachedHost: HostApi? = null
    }
}
