/*
 * Builds ChatMessageCell instances directly from hand-made messages, without an activity, and
 * checks layout fields, rendered pixels and touch dispatch. message() wraps a TL_message in a
 * MessageObject. laidOut() binds the cell and sizes it at 1080 px wide, and render() draws it into
 * a bitmap. Native graphics mode makes draw() produce real pixels, which the status and bubble
 * comparisons need.
 */
package org.sylelin.ui.cells

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.cells.chatmessage.ChatMessageCellMessage__onLongPressOnRewindStartClosure1x1

/** A message cell shows a plain message and hands taps on its links to the chat. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatMessageCellTest {

    private fun message(text: CharSequence, out: Boolean, sendState: Int = MessageObject.MESSAGE_SEND_STATE_SENT): MessageObject {
        val msg = TLRPC.TL_message()
        // A sent message gets id 10 and any other send state gets -1.
        msg.id = if (sendState == MessageObject.MESSAGE_SEND_STATE_SENT) 10 else -1
        msg.out = out
        msg.from_id = TLRPC.TL_peerUser().apply { user_id = 1 }
        msg.peer_id = TLRPC.TL_peerUser().apply { user_id = 2 }
        msg.message = text.toString()
        msg.date = 1_700_000_000
        msg.send_state = sendState
        // messageText is set after construction because msg.message holds only a String. This is
        // how spans such as the link test's URLSpan reach the cell.
        return MessageObject(0, msg, false, false).also { it.messageText = text }
    }

    private fun laidOut(message: MessageObject): ChatMessageCell {
        val cell = ChatMessageCell(RuntimeEnvironment.getApplication(), 0)
        cell.setMessageObject(message, null, false, false)
        // The width is fixed and the height unspecified, so the cell picks its own height. The
        // layout call then gives it the non-zero size that render() and the touch scans need.
        cell.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        cell.layout(0, 0, cell.measuredWidth, cell.measuredHeight)
        return cell
    }

    private fun render(cell: ChatMessageCell): Bitmap {
        // createBitmap throws when either side is 0, so the cell must be laid out before this
        // call.
        val bitmap = Bitmap.createBitmap(cell.width, cell.height, Bitmap.Config.ARGB_8888)
        cell.draw(Canvas(bitmap))
        return bitmap
    }

    @Test
    fun plainMessageShowsTextTimeAndStatus() {
        val out = laidOut(message("Hello there", out = true))
        assertEquals("Hello there", out.getSelectableText().toString())
        // The date field holds seconds, and 1000L keeps the milliseconds product a Long, because
        // it is far past Int.MAX_VALUE.
        val time = LocaleController.getInstance().getFormatterDay().format(1_700_000_000 * 1000L)
        assertEquals(time, out.timeLayout!!.text.toString())
        assertTrue("an outgoing message has room for its status", out.signWidth > 0)
        // outgoing bubbles sit on the right, incoming ones on the left
        val incoming = laidOut(message("Hello there", out = false))
        assertEquals(0, incoming.signWidth)
        assertTrue(out.timeX > incoming.timeX)

        // the status mark is drawn after the time: read (two checks) differs from sending (clock)
        val statusX = out.timeX + out.timeWidth + 4
        fun statusPixels(cell: ChatMessageCell): List<Int> {
            val bitmap = render(cell)
            // Reads a 40 × 30 block of 1200 pixels that starts 4 px right of the time text. minOf
            // clamps each coordinate, so a block that runs past the edge repeats the last row or
            // column instead of throwing.
            return (0 until 40).flatMap { dx -> (0 until 30).map { dy -> bitmap.getPixel(minOf(bitmap.width - 1, statusX + dx), minOf(bitmap.height - 1, cell.timeY + dy)) } }
        }
        val bubble = Theme.getColor(Theme.key_chat_outBubble)
        val read = statusPixels(out)
        // At least one pixel must differ from both the bubble colour and fully transparent 0.
        assertTrue("the status is drawn", read.any { it != bubble && it != 0 })
        val sending = statusPixels(laidOut(message("Hello there", out = true, sendState = MessageObject.MESSAGE_SEND_STATE_SENDING)))
        assertNotEquals(read, sending)
    }

    @Test
    fun aCellJoinedToTheMessageAboveDrawsItsBubbleAsANewCellWould() {
        fun joined(cell: ChatMessageCell) = cell.apply {
            // Passing true as the last argument binds the message as joined to the one above. The
            // measure and layout are repeated so the size comes from this binding.
            setMessageObject(message("Hello there", out = false), null, false, true)
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            layout(0, 0, measuredWidth, measuredHeight)
        }
        // A cell drawn alone, then given a message from the same sender as the one above: same size, a smaller top corner.
        val recycled = laidOut(message("Hello there", out = false)).also { render(it) }
        // sameAs compares size, config and every pixel. Any state left over from the first bind
        // and draw that changes the joined bubble fails the test.
        assertTrue(render(joined(recycled)).sameAs(render(joined(ChatMessageCell(RuntimeEnvironment.getApplication(), 0)))))
    }

    @Test
    fun tapOnLinkReachesDelegate() {
        val text = SpannableString("see https://example.org now")
        val link = URLSpan("https://example.org")
        // The span covers offsets 4 to 22; its end, 23, is exclusive.
        text.setSpan(link, 4, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val cell = laidOut(message(text, out = false))
        var pressed: CharacterStyle? = null
        var wasLongPress: Boolean? = null
        cell.setDelegate(object : ChatMessageCell.ChatMessageCellDelegate {
            override fun didPressUrl(cell: ChatMessageCell?, spoilerUrl: CharacterStyle?, longPress: Boolean) {
                pressed = spoilerUrl
                wasLongPress = longPress
            }
        })
        val layout = cell.getSelectableText()!!
        assertEquals("see https://example.org now", layout.toString())
        // a point inside the link's first character
        var x = -1
        var y = -1
        // Scans row by row from the top-left and keeps the first pixel whose offset is 6, which
        // lies inside the span. x stays -1 if no pixel maps there.
        loop@ for (yy in 0 until cell.height) for (xx in 0 until cell.width) {
            if (cell.getCharOffset(xx, yy) == 6) { x = xx; y = yy; break@loop }
        }
        assertTrue(x >= 0)
        val t = SystemClock.uptimeMillis()
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat(), 0))
        // The up event comes 50 ms after the down event, which is a short press, so the delegate
        // must report longPress false.
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x.toFloat(), y.toFloat(), 0))
        assertEquals(link, pressed)
        assertEquals(false, wasLongPress)
    }

    @Test
    fun rewindDelegateInvalidatesItsCell() {
        var invalidated = 0
        val cell = object : ChatMessageCell(RuntimeEnvironment.getApplication(), 0) {
            override fun invalidate() {
                invalidated++
                super.invalidate()
            }
        }
        // it used to call itself until the stack ran out
        ChatMessageCellMessage__onLongPressOnRewindStartClosure1x1(cell).invalidate()
        // A count of exactly one means the closure forwarded once to the cell's invalidate.
        assertEquals(1, invalidated)
    }
}
