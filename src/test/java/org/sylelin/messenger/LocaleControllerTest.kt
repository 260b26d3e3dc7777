/*
 * Checks LocaleController's formatting against the app's string resources and against the same
 * date and time formats built directly.
 */
package org.sylelin.messenger

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocaleControllerTest {

    @Test
    fun formatsStringsFromResources() {
        assertEquals("Mon at 9:00", LocaleController.formatString(R.string.formatDateAtTime, "Mon", "9:00"))
        // Calendar months count from 0, so this is 5 March 2020 at 14:07.
        val then = Calendar.getInstance().apply { set(2020, 2, 5, 14, 7) }
        val time = LocaleController.getInstance().getFormatterDay().format(then.time)
        val day = SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(Date(then.timeInMillis))
        // formatDateTime takes seconds, hence the division by 1000.
        assertEquals("$day at $time", LocaleController.formatDateTime(then.timeInMillis / 1000, true))
    }
}
