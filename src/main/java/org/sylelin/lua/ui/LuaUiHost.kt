/*
 * Sends patch batches from plugins to the consumer attached for a screen id. Consumers are kept in
 * a map guarded by a lock and are added or removed by screen id. apply looks up the consumer and
 * reports whether the batch was consumed. Batches for a settings page that has no attached
 * consumer are saved in PluginSettingsPage.
 */
package org.sylelin.lua.ui

import java.lang.ref.WeakReference
import java.util.HashMap

object LuaUiHost {

    interface PatchConsumer {
        fun consume(ops: List<LuaPatchOp>)
    }

    object PluginUiPatchSink {

        @Volatile private var hostRef: WeakReference<PatchConsumer>? = null

        /**
         * Holds one consumer per screen id, so attaching a second consumer for the same id
         * replaces the first.
         */
        private val surfaceSubs = HashMap<String, PatchConsumer>()
        private val lock = Any()

        fun attachHost(screenId: String, consumer: PatchConsumer) {
            // An empty screen id is ignored and never registered.
            if (screenId.isEmpty()) return
            synchronized(lock) { surfaceSubs[screenId] = consumer }
        }

        fun detachHost(screenId: String) {
            synchronized(lock) { surfaceSubs.remove(screenId) }
        }

        /**
         * Returns true only when a consumer is found and consume finishes without throwing. The
         * lookup takes the lock, but consume runs outside it, so slow rendering does not hold up
         * threads that attach or detach.
         */
        fun apply(screenId: String, ops: List<LuaPatchOp>): Boolean {
            val sub = try {
                synchronized(lock) { surfaceSubs[screenId] }
            } catch (t: Throwable) {
                null
            }
            if (sub != null) return try { sub.consume(ops); true } catch (t: Throwable) { false }
            // A plugin's settings page drawn while no settings screen shows is kept for its card's row.
            if (screenId.startsWith("settings:")) {
                // For example, "settings:abc" is stored under "abc"; apply still returns false in
                // this case.
                try { org.sylelin.lua.settings.PluginSettingsPage.put(screenId.removePrefix("settings:"), ops) } catch (t: Throwable) {}
            }

            try { hostRef?.get()?.consume(ops) } catch (t: Throwable) {}
            return false
        }
    }
}
