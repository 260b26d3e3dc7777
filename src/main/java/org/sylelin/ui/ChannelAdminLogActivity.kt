/*
 * Shows a channel's admin-log events as a list of centred text lines. On API 31 and later the
 * action bar becomes glass that blurs the list scrolling behind it. onFragmentCreate starts one
 * request for the latest 50 events. When the answer comes back on the UI thread, the users are
 * stored, the events replace the list sorted by date, and the empty view and the blur are
 * refreshed. createView builds the root, the list and the empty view, and on newer APIs wires the
 * blur source into the action bar background. blur is told to recompute whenever the list scrolls
 * or reloads.
 */
package org.sylelin.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserObject
import org.sylelin.messenger.utils.OnPostDrawView
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.blur3.DownscaleScrollableNoiseSuppressor
import org.sylelin.ui.Components.blur3.drawable.BlurredBackgroundDrawable
import org.sylelin.ui.Components.blur3.drawable.color.BlurredBackgroundColorProviderThemed
import org.sylelin.ui.Components.blur3.source.BlurredBackgroundSourceRenderNode
import org.sylelin.ui.channeladminlog.AdminLogBlur

/**
 * The recent actions of a channel's admins (the admin log), newest first, loaded from the server.
 * The header is glass over the list: [AdminLogBlur] keeps its backdrop in step with the scrolled list.
 */
class ChannelAdminLogActivity(@JvmField val currentChat: TLRPC.Chat) : BaseFragment() {

    /** The screen's root; it draws its list into the glass captures. */
    inner class AdminLogContentView(context: Context) : FrameLayout(context) {
        /** Draws the list as it stands on screen, clipped to [rect]. */
        fun drawList(canvas: Canvas, rect: RectF) {
            // Nothing is drawn until createView has made the list.
            val list = chatListView ?: return
            canvas.save()
            canvas.clipRect(rect)
            // Shifts the canvas by the list's offset in the root, so the list lands where it
            // appears on screen.
            canvas.translate(list.x, list.y)
            list.draw(canvas)
            canvas.restore()
        }
    }

    @JvmField var contentView: AdminLogContentView? = null
    @JvmField var chatListView: RecyclerListView? = null
    @JvmField var emptyView: TextView? = null
    /** Only on API 31 and later, where the glass captures are made. */
    @JvmField var scrollableViewNoiseSuppressor: DownscaleScrollableNoiseSuppressor? = null
    /**
     * The suppressor's source, which also backs the action bar's background; it stays null below
     * API 31.
     */
    @JvmField var glassBackgroundSourceRenderNode: BlurredBackgroundSourceRenderNode? = null
    @JvmField var glassBackgroundSourceFrostedRenderNode: BlurredBackgroundSourceRenderNode? = null
    /** Views drawn over the glass that redraw when its backdrop changes. */
    @JvmField val glassAttachedViews = ArrayList<View>()
    @JvmField val blur = AdminLogBlur(this)

    /**
     * Replaced as a whole by each successful load and kept in descending date order.
     */
    @JvmField val events = ArrayList<TLRPC.TL_channelAdminLogEvent>()
    /**
     * Stops loadEvents from overlapping requests; it also chooses the empty view's text.
     */
    @JvmField var loading = false
    private val adapter = EventsAdapter()

    override fun onFragmentCreate(): Boolean {
        // The request starts before createView, so an answer may arrive before any view exists.
        // updateEmptyView returns early then, and the adapter has no list to update yet.
        loadEvents()
        return super.onFragmentCreate()
    }

    override fun createView(context: Context): View {
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setTitle(currentChat.title)
        actionBar?.setSubtitle(LocaleController.getString(R.string.EventLog))
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                if (id == -1) finishFragment()
            }
        })
        val root = AdminLogContentView(context)
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundGray))
        contentView = root

        val list = RecyclerListView(context)
        // reverseLayout puts position 0 at the bottom. With events sorted newest first, the newest
        // sits at the bottom and older ones stack above it.
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Every scroll moves the list under the glass, so the blurred positions are
                // recomputed.
                blur.invalidateMergedVisibleBlurredPositionsAndSourcesPositions()
            }
        })
        chatListView = list
        root.addView(list, LayoutHelper.createFrameMatchParent())

        val empty = TextView(context)
        empty.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        empty.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteGrayText))
        empty.gravity = Gravity.CENTER
        emptyView = empty
        root.addView(empty, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER))

        // The glass is built only on API 31 (S) and later; below that the action bar keeps its own
        // background and the suppressor fields stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val suppressor = DownscaleScrollableNoiseSuppressor()
            scrollableViewNoiseSuppressor = suppressor
            glassBackgroundSourceRenderNode = suppressor.getSource()
            actionBar?.let { bar ->
                bar.background = BlurredBackgroundDrawable(suppressor.getSource(), bar).also {
                    it.setSourceOffset(0f, 0f)
                    it.setColorProvider(BlurredBackgroundColorProviderThemed(resourceProvider, Theme.key_actionBarDefault, 1f))
                }
                // Registered so the bar redraws whenever its backdrop changes.
                glassAttachedViews.add(bar)
            }
            // Flags gathered during a frame are applied once the frame is drawn.
            val postDraw = OnPostDrawView(context) { flags -> blur.invalidateMergedVisibleBlurredPositionsAndSourcesImpl(flags) }
            blur.invalidateBlurredSourcesView = postDraw
            // Added to the root so that its post-draw callback runs with the screen's frames.
            root.addView(postDraw, LayoutHelper.createFrame(1, 1))
        }
        // While the first request is still pending and there are no events, this shows the loading
        // text.
        updateEmptyView()
        fragmentView = root
        return root
    }

    /** Asks the server for the newest events of the channel. */
    fun loadEvents() {
        // A second call while a request is pending is dropped, not queued.
        if (loading) return
        loading = true
        val req = TLRPC.TL_channels_getAdminLog()
        req.channel = messagesController.getInputChannel(currentChat.id)
        // An empty q with limit 50 asks for the latest 50 entries with no search text.
        req.q = ""
        req.limit = 50
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, _ ->
            AndroidUtilities.runOnUIThread {
                loading = false
                // An error or any other response type leaves the old events in place. loading
                // still resets, so a later call can retry.
                if (response is TLRPC.TL_channels_adminLogResults) {
                    // The users are stored first, so eventText can name the admins when rows bind.
                    messagesController.putUsers(response.users, false)
                    events.clear()
                    // Sorted by event date, newest first: dates 300, 100 and 200 become 300, 200
                    // and 100.
                    events.addAll(response.events.sortedByDescending { it.date })
                    adapter.notifyDataSetChanged()
                }
                updateEmptyView()
                blur.invalidateMergedVisibleBlurredPositionsAndSourcesPositions()
            }
        }
    }

    private fun updateEmptyView() {
        val empty = emptyView ?: return
        empty.text = LocaleController.getString(if (loading) R.string.Loading else R.string.EventLogEmpty)
        // The empty view shows whenever there are no events: the loading text while a request
        // runs, the empty message after it.
        empty.visibility = if (events.isEmpty()) View.VISIBLE else View.GONE
    }

    /** What [event] did, named after the admin who did it. */
    fun eventText(event: TLRPC.TL_channelAdminLogEvent): String {
        // The admin's name comes from the users that loadEvents stored.
        val name = UserObject.getUserName(messagesController.getUser(event.user_id))
        // Only four action types get their own wording; every other type falls back to a generic
        // line that carries just the name.
        return when (val action = event.action) {
            is TLRPC.TL_channelAdminLogEventActionChangeTitle -> LocaleController.formatString(R.string.EventLogEditedChannelTitle, name, action.new_value ?: "")
            is TLRPC.TL_channelAdminLogEventActionChangeAbout -> LocaleController.formatString(R.string.EventLogEditedChannelDescription, name)
            is TLRPC.TL_channelAdminLogEventActionDeleteMessage -> LocaleController.formatString(R.string.EventLogDeletedMessages, name)
            is TLRPC.TL_channelAdminLogEventActionEditMessage -> LocaleController.formatString(R.string.EventLogEditedMessages, name)
            else -> LocaleController.formatString(R.string.EventLogOtherAction, name)
        }
    }

    private inner class EventsAdapter : RecyclerListView.SelectionAdapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = events.size
        /**
         * Rows don't respond to taps.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean = false
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val text = TextView(parent.context)
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            text.setTextColor(getThemedColor(Theme.key_chat_serviceText))
            text.gravity = Gravity.CENTER
            // 12dp padding at the sides, half of that at the top and bottom.
            val pad = AndroidUtilities.dp(12)
            text.setPadding(pad, pad / 2, pad, pad / 2)
            text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return RecyclerListView.Holder(text)
        }
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Each row shows the action text with its formatted date and time on a second line.
            val event = events[position]
            (holder.itemView as TextView).text = eventText(event) + "\n" + LocaleController.formatDateTime(event.date.toLong(), true)
        }
    }
}
