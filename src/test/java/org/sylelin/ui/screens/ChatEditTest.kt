/*
 * Drives a channel's and a group's edit screen inside a real LaunchActivity, with the chats put
 * straight into account 0's MessagesController. The stars test flips the package metadata through
 * installStars, which must be followed by the ModuleManager refresh calls. It also registers a
 * dynamic proxy as the stars facade so the row's click can be recorded. The metadata list and
 * starrefConnectAllowed outlive a single test, so removeStars resets both after every test.
 */
package org.sylelin.ui.screens

import android.os.Bundle
import android.os.Looper
import android.view.View
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.sylelin.AppScreen
import org.sylelin.messenger.MessagesController
import org.sylelin.modules.ModuleManager
import org.sylelin.modules.stars.StarsFeature
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ChatEditActivity
import org.sylelin.ui.LaunchActivity

/**
 * A channel's edit screen shows the affiliate programs row only when the stars module is installed (the
 * app reads its installed modules from the package's metadata) and the server allows affiliate programs.
 */
@RunWith(RobolectricTestRunner::class)
class ChatEditTest {

    /** Adds "stars" to the modules the package names as built in, or takes it off again. */
    private fun installStars(on: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        // The shadow package manager returns its own PackageInfo, so writing into this metaData
        // bundle changes what the app reads next.
        val meta = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
        // Any existing "stars" and blank entries are dropped first, which keeps the list free of
        // duplicates: "a,,stars" becomes [a], then on=true writes "a,stars" and on=false writes
        // "a".
        val fused = meta.getString(FUSED).orEmpty().split(',').filter { it.isNotBlank() && it != "stars" }
        meta.putString(FUSED, (if (on) fused + "stars" else fused).joinToString(","))
        // The split-name cache is cleared before the installed splits are recomputed, so the
        // refresh reads the metadata just written.
        ModuleManager.invalidateSplitNamesCache()
        ModuleManager.refreshInstalledSplits()
    }

    /** The stars facade stays registered but reads as absent once the module is not installed. */
    @After
    fun removeStars() {
        installStars(false)
        // The flag lives on the account-0 singleton, so it would otherwise carry over into later
        // tests in the same JVM.
        MessagesController.getInstance(0).starrefConnectAllowed = false
    }

    private fun open(activity: LaunchActivity): ChatEditActivity {
        // The chat_id 7200 matches the channel that the stars test puts into MessagesController.
        val edit = ChatEditActivity(Bundle().apply { putLong("chat_id", 7200) })
        assertTrue(activity.presentFragment(edit))
        // Idling runs the work that presenting posts to the main looper, so infoContainer is
        // filled before it is scanned.
        shadowOf(Looper.getMainLooper()).idle()
        return edit
    }

    /**
     * Scans only the direct children of infoContainer for a TextCell whose text starts with the
     * label, and returns null when there is none, which the first assertion relies on.
     */
    private fun affiliateRow(edit: ChatEditActivity): View? =
        (0 until edit.host.infoContainer!!.childCount).map { edit.host.infoContainer!!.getChildAt(it) }
            .firstOrNull { (it as? org.sylelin.ui.Cells.TextCell)?.textView?.text?.startsWith("Affiliate programs") == true }

    private companion object { const val FUSED = "com.android.dynamic.apk.fused.modules" }

    @Test
    fun starsSectionShowsWithTheStarsModuleAndOpensThePrograms() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        MessagesController.getInstance(0).putChat(TLRPC.TL_channel().apply { id = 7200; title = "Stars news"; broadcast = true }, false)
        // The server flag is on from the start, so the installed module is the only thing that
        // differs between the two opens.
        MessagesController.getInstance(0).starrefConnectAllowed = true

        assertNull("no stars module: no row", affiliateRow(open(activity)))

        // The proxy returns this fragment, and the last assertion checks that it is the one
        // presented.
        val programs = object : BaseFragment() {}
        val asked = ArrayList<Long>()
        installStars(true)
        // The proxy implements StarsFeature. Only createChannelAffiliatePrograms records its first
        // argument and returns programs; every other method returns null.
        ModuleManager.registerFacade("stars", Proxy.newProxyInstance(javaClass.classLoader, arrayOf(StarsFeature::class.java)) { _, m, args ->
            if (m.name == "createChannelAffiliatePrograms") { asked += args[0] as Long; programs } else null
        })
        val edit = open(activity)
        val row = affiliateRow(edit)!!
        assertEquals(View.VISIBLE, row.visibility)
        // AppScreen.save collects the screen's texts under the given name, and the row's label
        // must be among them.
        assertTrue(AppScreen.save(activity, "chatedit").any { it.startsWith("Affiliate programs") })
        assertTrue(edit.getThemeDescriptions().isNotEmpty())

        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The facade receives the chat id negated: 7200 arrives as -7200, and exactly once.
        assertEquals(listOf(-7200L), asked)
        assertSame(programs, activity.actionBarLayout.lastFragment)
    }

    @Test
    fun typeSectionShowsTheGroupTypeAndTogglesHistory() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // megagroup set without broadcast makes the screen treat the chat as a group, hence "Group
        // type" below.
        MessagesController.getInstance(0).putChat(TLRPC.TL_channel().apply { id = 7201; title = "Group"; megagroup = true }, false)
        val edit = ChatEditActivity(Bundle().apply { putLong("chat_id", 7201) })
        assertTrue(activity.presentFragment(edit))
        shadowOf(Looper.getMainLooper()).idle()
        val h = edit.host
        assertEquals("Group type", h.typeCell.textView.text.toString())
        assertEquals("Private", h.typeCell.valueTextView.text.toString())
        assertEquals(View.VISIBLE, h.historyCell.visibility)
        // The value is checked without idling the looper, so the click must update the row at
        // once.
        h.historyCell.performClick()
        assertEquals("Hidden", h.historyCell.valueTextView.text.toString())
        assertTrue("no boosts status yet: the row needs a level", h.autoTranslationCell.valueTextView.text.startsWith("Level"))
    }
}
