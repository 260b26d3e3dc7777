/*
 * Drives the premium preview through a real LaunchActivity under Robolectric. A bare BaseFragment
 * hosts a PremiumFeatureBottomSheet, and the sheet's button pushes a PremiumPreviewFragment. The
 * first test then reads the preview's list rows, polls for the server's tiers, switches the
 * current user to a premium one and opens and closes the debug overlay. Each step that posts work
 * is followed by draining the main looper, because presenting fragments, showing dialogs and
 * clicks only take effect once the queued messages run. The second test builds the same sheet and
 * checks that a touch inside its content leaves it open.
 */
package org.sylelin.ui.screens

import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.AppScreen
import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.PremiumPreviewFragment
import org.sylelin.ui.Cells.TextCell
import org.sylelin.ui.Components.Premium.PremiumFeatureBottomSheet
import org.sylelin.ui.ActionBar.BaseFragment

/** The premium preview opens from a feature's sheet, shows the server's tiers, pages its features, swaps its subtitle when the account turns premium, and opens and closes its debug panel. */
@RunWith(RobolectricTestRunner::class)
class PremiumPreviewTest {

    /**
     * The 4000dp-tall screen lets the list lay out every feature row at once, so the row count can
     * be compared with allFeatures(). NATIVE graphics gives real text layouts, whose ellipsis
     * counts and line bounds can then be checked.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h4000dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun showsFeaturesWithTheirDescriptionsWholeAt320dpSwapsSubtitleAndDebugPanel() {
        // Signed in, so the server answers the premium promo.
        org.sylelin.ui.chat.signInAtStandIn(0, "15550193")
        // setup() runs create, start and resume, and the idle drains what the launch posted before
        // any fragment is pushed.
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // A premium feature's sheet (what a locked premium feature shows) opens the preview.
        val start = object : BaseFragment() {}
        activity.presentFragment(start)
        // The sheet is built for the animated emoji feature, which the preview later reports as
        // its source "animated_emoji".
        val sheet = PremiumFeatureBottomSheet(start, PremiumPreviewFragment.PREMIUM_FEATURE_ANIMATED_EMOJI, false)
        start.showDialog(sheet)
        shadowOf(Looper.getMainLooper()).idle()
        sheet.buttonView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The button's click must have put the preview on top; if anything else is there, the cast
        // throws ClassCastException.
        val fragment = activity.lastFragment as PremiumPreviewFragment
        assertEquals("animated_emoji", fragment.source)
        val texts = AppScreen.save(activity, "premium")
        assertTrue(texts.toString(), texts.containsAll(listOf("Premium", "Faster download speed", "Animated emoji")))
        // Each feature's description shows whole, on more lines where it needs them, inside its grown row.
        val rows = (0 until fragment.listView!!.childCount).mapNotNull { fragment.listView!!.getChildAt(it) as? TextCell }
        assertEquals(PremiumPreviewFragment.allFeatures().size, rows.size)
        // For each row, the description's last line must have no ellipsis. Its bottom, offset by
        // its parent's top inside the row, must also fit in the row's height: a parent at top 12
        // with a description bottom of 60 needs a row at least 72 tall.
        for (row in rows) row.subtitleView.let { d -> assertTrue("${d.text}", d.layout.getEllipsisCount(d.layout.lineCount - 1) == 0 && (d.parent as View).top + d.bottom <= row.height) }
        // The server's promo (help.getPremiumPromo) offers its subscription periods as the tiers.
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to ten seconds. Each pass drains the main looper, where the promo reply is
        // handled, then sleeps 10 ms. If the tiers never arrive, the assert below prints the saved
        // texts.
        while (fragment.subscriptionTiers.isEmpty() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        val tiers = AppScreen.save(activity, "premium-tiers")
        assertTrue(tiers.toString(), tiers.containsAll(listOf("Months: 12", "29.99 USD", "Subscribe for 29.99 USD")))

        // The account turns premium: the old subtitle slides out and is hidden by the animation's end listener.
        val background = fragment.backgroundView!!
        // Snapshot of the header's visible children taken before the switch, so the check below
        // can find one that has gone GONE since.
        val before = (0 until background.childCount).map { background.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
        // A fresh TL_user with premium set becomes account 0's current user. updateText then
        // starts the subtitle swap, and the idle runs the animation to its end.
        UserConfig.getInstance(0).setCurrentUser(TLRPC.TL_user().also { it.id = 5; it.premium = true })
        background.updateText()
        shadowOf(Looper.getMainLooper()).idle()
        val after = AppScreen.save(activity, "premium2")
        assertTrue(after.toString(), after.contains("You are subscribed to Premium."))
        assertTrue(before.any { it.visibility == View.GONE })

        // The debug flag is set before the long click that opens the panel. The finally restores
        // it and clears the current user, so later tests in the same process see neither.
        BuildVars.DEBUG_PRIVATE_VERSION = true
        try {
            background.titleView.performLongClick()
            assertNotNull(fragment.settingsOverlay)
            // Back is taken by the open overlay. It must close, and lastFragment must still be the
            // preview, which shows the screen itself was not popped.
            activity.onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
            assertNull("back closes the debug panel, not the screen", fragment.settingsOverlay)
            assertEquals(fragment, activity.lastFragment)
        } finally {
            BuildVars.DEBUG_PRIVATE_VERSION = false
            UserConfig.getInstance(0).setCurrentUser(null)
        }
    }

    @Test
    fun aTapOnTheSheetsTextLeavesTheSheetOpen() {
        // No sign-in here: the sheet is only shown and touched, so no server reply is needed.
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val start = object : BaseFragment() {}
        activity.presentFragment(start)
        val sheet = PremiumFeatureBottomSheet(start, PremiumPreviewFragment.PREMIUM_FEATURE_ANIMATED_EMOJI, false)
        start.showDialog(sheet)
        shadowOf(Looper.getMainLooper()).idle()
        // A tap on the feature's title (a plain label inside the sheet), not outside it.
        val title = ((sheet.containerView.getChildAt(0) as android.view.ViewGroup).getChildAt(0))
        // at returns a view's window coordinates. Subtracting the container's position gives a
        // point in sheet.container's own coordinates, which dispatchTouchEvent expects: a title at
        // (40, 900) sized 200 by 50, in a container at (0, 600), gets the touch at (140, 325).
        fun at(view: View) = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at(title)[0] - at(sheet.container)[0] + title.width / 2f
        val y = at(title)[1] - at(sheet.container)[1] + title.height / 2f
        // DOWN then UP at the same point, both stamped with time 0, form one tap delivered
        // straight to the container without passing through the window.
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) sheet.container.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sheet.isShowing)
    }
}
