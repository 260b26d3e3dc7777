/*
 * Walks the first screens a fresh LaunchActivity shows. After the splash the stack holds only the
 * sign-in fragment, and its action bar menu opens the sign-in parameters fragment. The test finds
 * controls by walking the view tree of the action bar layout, enters input and reads it back from
 * LoginParams, then uses the back button to return. Native graphics mode gives real text layout,
 * so the ellipsis count reflects actual measurement.
 */
package org.sylelin.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.sylelin.login.LoginParams
import org.sylelin.ui.login.LoginActivity
import org.sylelin.ui.login.LoginParamsActivity

/** The splash, sign-in and the sign-in parameters screen on LaunchActivity's navigation layout. */
@RunWith(RobolectricTestRunner::class)
class LoginScreensTest {

    /**
     * Depth-first list of the view and every descendant, parent first.
     */
    private fun views(view: View, into: MutableList<View> = ArrayList()): List<View> {
        into.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) views(view.getChildAt(i), into)
        return into
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun splashLeadsToSignInWhoseParametersTakeInputAndGoBack() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val layout = activity.actionBarLayout
        // The splash's animation ends at once under Robolectric; what remains is what it presented.
        shadowOf(Looper.getMainLooper()).idle()
        val login = layout.lastFragment
        assertTrue(login is LoginActivity)
        assertEquals("the splash removes itself", 1, layout.fragmentStack.size)
        val bar = login!!.actionBar!!
        assertEquals("the title shows whole at 320dp", 0, bar.titleTextView.layout.getEllipsisCount(0))
        // The first menu item opens its sub menu, and sub item 1 opens the parameters screen.
        bar.createMenu().getItem(0)!!.performClick()
        bar.createMenu().getItem(0)!!.getSubItem(1)!!.performClick()
        val params = layout.lastFragment
        assertTrue(params is LoginParamsActivity)

        val shown = views(layout)
        val texts = shown.filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }
        assertTrue(texts.toString(), texts.containsAll(listOf("Sign-in parameters", "API ID", "API hash", "Present as another device")))
        val apiId = shown.filterIsInstance<EditText>().first()
        // Non-digit input is dropped: 12a34 becomes 1234, both in the field and in
        // LoginParams.apiId, which the field updates as its text changes.
        apiId.setText("12a34")
        assertEquals("1234", apiId.text.toString())
        assertEquals("1234", LoginParams.apiId)

        params!!.actionBar!!.backButtonImageView!!.performClick()
        // Identity, not equality: the very same LoginActivity instance must be on top again.
        assertTrue("back returns to sign-in", layout.lastFragment === login)
    }
}
