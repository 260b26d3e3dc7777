/*
 * Runs a real LaunchActivity under Robolectric and pushes a fragment that builds a
 * UniversalRecyclerView. The test then checks three things in order: the rows' visible texts, that
 * a tap on a row reaches the fragment's click callback, and that the action bar's back button pops
 * the fragment. The fragment stores tapped item ids in a list that the test reads back. The tap
 * helper sends synthetic touches to the row's parent and then drains the main looper.
 */
package org.sylelin.ui

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Components.UItem
import org.sylelin.ui.Components.UniversalRecyclerView

/** A settings-style list on a fragment of the navigation layout: rows show, a tap reaches the screen, back returns. */
@RunWith(RobolectricTestRunner::class)
class UniversalListTest {

    class ListFragment : BaseFragment() {
        /**
         * The click callback adds each tapped item's id here, in tap order.
         */
        val tapped = ArrayList<Int>()
        var list: UniversalRecyclerView? = null

        override fun createView(context: android.content.Context): View {
            actionBar?.setTitle("List")
            // The first lambda fills the rows: a header, then a white section holding button 7 and
            // a checked switch 8, then a footer shadow. The section markers must add no text,
            // because the test expects exactly four strings.
            val view = UniversalRecyclerView(context, currentAccount, classGuid, false, { items, adapter ->
                items.add(UItem.asHeader("Section"))
                adapter.whiteSectionStart()
                items.add(UItem.asButton(7, "Open"))
                items.add(UItem.asSwitchNoIcon(8, "Switch").setChecked(true))
                adapter.whiteSectionEnd()
                items.add(UItem.asShadow("Footer"))
            }, { item, _, _, _, _ -> tapped.add(item.id) }, null, resourceProvider)
            list = view
            fragmentView = view
            return view
        }
    }

    private fun tap(view: View) {
        // The touches go to the parent list, so the list's own hit testing picks the row. The
        // row's left and top are already in the parent's coordinates, so with left 0 and width
        // 1080 the tap lands at x 540.
        val list = view.parent as View
        val x = view.left + view.width / 2f
        val y = view.top + view.height / 2f
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun rowsShowAndTapsReachTheScreenAndBackReturns() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val layout = activity.actionBarLayout
        val start = layout.lastFragment
        val fragment = ListFragment()
        activity.presentFragment(fragment)
        val root = activity.window.decorView
        // Without this fixed measure and layout, the list has no laid-out children, and the text
        // check would see an empty list.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)

        val list = fragment.list!!
        // Collects the non-empty TextView texts depth-first, so the order is row order, then
        // view-tree order inside each row.
        val texts = (0 until list.childCount).flatMap { i ->
            val row = list.getChildAt(i)
            val out = ArrayList<String>()
            fun collect(v: View) {
                if (v is TextView && !v.text.isNullOrEmpty()) out.add(v.text.toString())
                if (v is android.view.ViewGroup) for (j in 0 until v.childCount) collect(v.getChildAt(j))
            }
            collect(row)
            out
        }
        assertEquals(listOf("Section", "Open", "Switch", "Footer"), texts)

        tap(list.getChildAt(1))
        assertEquals(listOf(7), fragment.tapped)

        fragment.actionBar!!.setBackButtonImage(org.sylelin.messenger.R.drawable.ic_ab_back)
        fragment.actionBar!!.setActionBarMenuOnItemClick(object : org.sylelin.ui.ActionBar.ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) { if (id == -1) fragment.finishFragment() }
        })
        // The listener finishes the fragment only for id -1, so this checks that the back button
        // reports -1 and that the previous top fragment returns.
        fragment.actionBar!!.backButtonImageView!!.performClick()
        assertEquals(start, layout.lastFragment)
        assertEquals(true, fragment.isFinished)
    }
}
