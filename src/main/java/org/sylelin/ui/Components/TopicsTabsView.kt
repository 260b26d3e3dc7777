package org.sylelin.ui.Components

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme

/**
 * The tabs of a forum's topics over (or beside) the chat. [Position] says where they stand: at
 * the chat's left side or along its top; the chat keeps its list clear of the side they take.
 * The first tab is the whole forum; a tap on a tab hands its topic (null: the whole forum) to
 * [onTopicClick].
 */
class TopicsTabsView(context: Context) : FrameLayout(context) {

    /** Where the tabs stand. */
    enum class Position { LEFT, TOP }

    /** The chat switches to the tapped tab's topic (null: the whole forum). */
    var onTopicClick: ((TLRPC.TL_forumTopic?) -> Unit)? = null

    private val row = LinearLayout(context)
    private val tabs = ArrayList<Pair<Long, TextView>>()
    private val scroll = HorizontalScrollView(context)

    init {
        scroll.isHorizontalScrollBarEnabled = false
        scroll.addView(row, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT))
        addView(scroll, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40f))
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
    }

    /** One tab for the whole forum, then one per topic of [topics]; the tab of [selectedId] (0: the whole forum) is marked. */
    fun setTopics(topics: List<TLRPC.TL_forumTopic>, selectedId: Long) {
        row.removeAllViews()
        tabs.clear()
        addTab(0L, LocaleController.getString(R.string.TopicsTabAll), null)
        for (topic in topics) addTab(topic.id.toLong(), topic.title ?: "", topic)
        setSelectedTopic(selectedId)
    }

    /** Marks the tab of topic [id] (0: the whole forum) and scrolls the strip to bring it into view. */
    fun setSelectedTopic(id: Long) {
        for ((tabId, tab) in tabs) {
            val selected = tabId == id
            tab.isSelected = selected
            tab.setTextColor(Theme.getColor(if (selected) Theme.key_windowBackgroundWhiteBlueText else Theme.key_windowBackgroundWhiteGrayText))
            if (selected) scroll.post { scroll.scrollTo(tab.left + tab.width / 2 - scroll.width / 2, 0) }
        }
    }

    private fun addTab(id: Long, title: String, topic: TLRPC.TL_forumTopic?) {
        val tab = TextView(context)
        tab.text = title
        tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        tab.gravity = Gravity.CENTER
        tab.setPadding(AndroidUtilities.dp(14f), 0, AndroidUtilities.dp(14f), 0)
        tab.setOnClickListener { onTopicClick?.invoke(topic) }
        row.addView(tab, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        tabs.add(id to tab)
    }
}
