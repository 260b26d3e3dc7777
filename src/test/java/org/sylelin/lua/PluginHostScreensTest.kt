/*
 * Installs small plugins whose packages carry binary UI rule files, then checks their effect on
 * real host screens. One rule sets the chat header title, one reports taps on a chat list menu
 * row, and a third plugin with no rules receives chat open and close events. Each test installs
 * and enables its plugin off the main thread, waits until PluginBatchWriter holds rules for the
 * screen, works the UI, and checks the views or polls the engine's log. The plugin is always
 * disabled in finally, so its rules cannot reach the next test.
 */
package org.sylelin.lua

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.sylelin.lua.settings.PluginSettingsStore
import org.sylelin.menuextras.MenuExtrasConfig
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.MainTabsActivity

/**
 * An enabled plugin on the host screens: its UI rules (here its package's ui/chat.rules, which the engine
 * stand-in serves in place of rules set by Lua code) change the chat's header and report taps on the chat
 * list's menu rows to it, and opening and closing a chat reach it as events.
 */
@RunWith(RobolectricTestRunner::class)
class PluginHostScreensTest {

    /**
     * Also idles the main looper on each turn, so work the engine posts to the main thread runs
     * while the test waits.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!check()) {
            assertTrue(what, System.currentTimeMillis() < deadline)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    /**
     * The length is written as two little-endian bytes, low byte then high byte, since write keeps
     * only the low 8 bits; lengths must stay below 65536.
     */
    private fun str(out: ByteArrayOutputStream, s: String) {
        val b = s.toByteArray()
        out.write(b.size and 0xff); out.write(b.size shr 8); out.write(b)
    }

    /** A screen rule blob (UiModify.decodeScreen) with one rule [op] on [path]. */
    private fun rule(path: String, op: String, props: Map<String, String> = emptyMap()): ByteArray {
        // The rule body holds op as a string, a byte 1, the prop count as a single byte (so at
        // most 255 props), the prop pairs, then two zero bytes.
        val rule = ByteArrayOutputStream()
        str(rule, op); rule.write(1); rule.write(props.size)
        props.forEach { (k, v) -> str(rule, k); str(rule, v) }
        rule.write(0); rule.write(0)
        // The blob holds bytes 1 and 0, the path string, the body's length as a four-byte
        // little-endian int, then the body itself.
        val out = ByteArrayOutputStream()
        out.write(1); out.write(0)
        str(out, path)
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(rule.size()).array())
        out.write(rule.toByteArray())
        return out.toByteArray()
    }

    /** Installs and enables plugin [id] with [files] besides its manifest, on a thread of its own as the app does. */
    private fun installEnabled(id: String, files: Map<String, ByteArray>) {
        // Installs only into a running engine.
        waitFor("engine started by PluginRuntime.init") { LuaNative.interest() != null }
        val zip = ByteArrayOutputStream()
        ZipOutputStream(zip).use { z ->
            z.putNextEntry(ZipEntry("manifest.toml"))
            z.write("[package]\nname = \"$id\"\nkind = \"plugin\"\nid = \"$id\"\nversion = \"1.0\"\n".toByteArray())
            files.forEach { (name, bytes) -> z.putNextEntry(ZipEntry(name)); z.write(bytes) }
        }
        Thread {
            LuaNative.installGated(id, zip.toByteArray())
            PluginSettingsStore.LuaBridge.setEnabled(id, true)
        }.apply { start(); join() }
    }

    /** Disables plugin [id] and drops the rules read from it, for the tests after this one. */
    private fun disable(id: String) {
        // Rules are first refreshed from the engine off the main thread, and only then are the
        // screens notified on the main thread, so they read the cleared set.
        Thread {
            PluginSettingsStore.LuaBridge.setEnabled(id, false)
            PluginBatchWriter.refreshUiRulesFromNative()
        }.apply { start(); join() }
        UiModify.onUiRulesChanged()
    }

    private fun openChat(userId: Long): Pair<LaunchActivity, ChatActivity> {
        // The user is put into account 0 before the chat opens, so the chat has someone to show.
        MessagesController.getInstance(0).putUser(TLRPC.TL_user().apply { id = userId; first_name = "Ada" }, false)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val chat = ChatActivity(Bundle().apply { putLong("user_id", userId) })
        // presentFragment must report that the chat was shown; idling then lets it lay out.
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        ShadowLooper.idleMainLooper()
        return activity to chat
    }

    @Test
    fun aPluginRuleRetitlesTheChatHeader() {
        installEnabled("retitle", mapOf("ui/chat.rules" to rule("chat.header.title", "set", mapOf("text" to "Renamed by a plugin"))))
        try {
            // Rules are read from the engine in the background, so the chat opens only once rules
            // for chat exist.
            waitFor("the engine's rules read") { PluginBatchWriter.hasUiRules("chat") }
            val (activity, chat) = openChat(4346)
            assertEquals("Renamed by a plugin", chat.avatarContainer!!.titleTextView.text.toString())
            // Muting the chat refreshes the header (updateInterfaces): the plugin's title stays.
            chat.toggleMute(false)
            assertEquals("Renamed by a plugin", chat.avatarContainer!!.titleTextView.text.toString())
            // Closing the chat keeps it from staying open into later tests.
            activity.actionBarLayout.removeAllFragments()
        } finally {
            disable("retitle")
        }
    }

    @Test
    fun aTapOnAChatListMenuRowAPluginWatchesReachesThePlugin() {
        installEnabled("tapper", mapOf("ui/drawer.rules" to rule("drawer.item.settings", "on_click")))
        UserConfig.getInstance(0).setCurrentUser(TLRPC.TL_user().apply { id = 7; first_name = "Ann"; self = true })
        // The menu is narrowed to the single Settings row, the one the rule watches as
        // drawer.item.settings.
        MenuExtrasConfig.setOrder(0, listOf(MenuExtrasConfig.Item.SETTINGS))
        val controller = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        try {
            waitFor("the engine's rules read") { PluginBatchWriter.hasUiRules("drawer") }
            val list = (controller.get().actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity
            list.optionsItem!!.performClick()
            ShadowLooper.idleMainLooper()
            // The options menu opens as a dialog; first finds the row by its text among every
            // TextView in that dialog and throws if none matches.
            texts(ShadowDialog.getLatestDialog().window!!.decorView).first { it.text == "Settings" }.performClick()
            val log = StringBuilder()
            // The log goes into the failure message, so a timeout shows what the engine did log.
            waitFor("the tap in the engine: $log") {
                LuaNative.drainLogs()?.let { log.append(String(it)) }
                "ui drawer click:drawer.item.settings" in log
            }
        } finally {
            // Cleanup undoes each change in turn: it tears down the activity, restores the menu
            // order, clears the user and controller, and then disables the plugin.
            controller.pause().stop().destroy()
            MenuExtrasConfig.resetAll(0)
            UserConfig.getInstance(0).clearConfig()
            MessagesController.getInstance(0).cleanup()
            disable("tapper")
        }
    }

    /**
     * Returns every TextView in the tree, shown or not.
     */
    private fun texts(view: View): List<TextView> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else listOfNotNull(view as? TextView)

    @Test
    fun openingAndClosingAChatReachEnabledPlugins() {
        // No rule files are needed here, because chat events reach each enabled plugin.
        installEnabled("watcher", emptyMap())
        try {
            val (activity, _) = openChat(4347)
            // Removing all fragments closes the chat, which produces the second of the two events.
            activity.actionBarLayout.removeAllFragments()
            val log = StringBuilder()
            waitFor("chat events in the engine: $log") {
                LuaNative.drainLogs()?.let { log.append(String(it)) }
                // Each event line carries details between its name and the arrow, hence the .* in
                // both patterns.
                Regex("event chat.opened .*-> watcher").containsMatchIn(log) && Regex("event chat.closed .*-> watcher").containsMatchIn(log)
            }
        } finally {
            disable("watcher")
        }
    }
}
