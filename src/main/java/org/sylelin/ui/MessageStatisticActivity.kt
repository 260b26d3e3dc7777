/*
 * Shows a channel post's statistics as simple line charts. createView builds a scrolling column
 * with a loading line and calls loadStat, which sends the stats request. A valid reply is taken on
 * the UI thread and handed to a coroutine on the global dispatcher, together with the raw graphs,
 * their titles and the load's generation. onChartsLoaded receives the results, hides the status
 * text and adds a title and a ChartView for each chart.
 */
package org.sylelin.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import kotlinx.coroutines.launch
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.R
import org.sylelin.messenger.coroutines.FragmentScope
import org.sylelin.messenger.coroutines.heliGlobalDispatcher
import org.sylelin.messenger.coroutines.heliMainDispatcher
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.tl.TL_stats
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper

/**
 * The statistics of one channel post, opened from the post's menu: its views and its reactions by
 * emotion as charts. [loadStat] asks the server; the charts are read off the main thread
 * ([MessageStatisticActivityLoadStatClosure1x2]) and shown by the load that is still current.
 */
class MessageStatisticActivity(@JvmField val messageObject: MessageObject) : BaseFragment() {
    /**
     * Runs on the main dispatcher; it is created on first use and cancelled in onFragmentDestroy,
     * which stops any chart work still running.
     */
    private val scope by lazy { FragmentScope(heliMainDispatcher) }
    /** Counts the loads; only the newest one's charts are shown. */
    @JvmField var loadGeneration = 0
    @JvmField var viewsChart: StatisticActivity.ChartViewData? = null
    @JvmField var reactionsChart: StatisticActivity.ChartViewData? = null
    private var content: LinearLayout? = null
    private var statusView: TextView? = null

    override fun createView(context: Context): View {
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setTitle(LocaleController.getString(R.string.PostStatistics))
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                if (id == -1) finishFragment()
            }
        })
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        list.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        statusView = TextView(context).apply {
            text = LocaleController.getString(R.string.Loading)
            setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteGrayText))
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(16f))
        }
        list.addView(statusView)
        content = list
        fragmentView = ScrollView(context).apply { addView(list) }
        loadStat()
        return fragmentView!!
    }

    /** Asks for the post's statistics; each call starts a new generation. */
    fun loadStat() {
        // Pre-increment stores the new value and captures it, so a later call makes this call's
        // reply stale: after calls 1 and 2, a reply tagged 1 is ignored.
        val generation = ++loadGeneration
        val req = TL_stats.TL_stats_getMessageStats()
        // The channel is looked up by the negated dialog id: dialog -1234 gives channel 1234.
        req.channel = messagesController.getInputChannel(-messageObject.messageOwner.dialog_id)
        req.msg_id = messageObject.id
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, error ->
            AndroidUtilities.runOnUIThread {
                // The request callback hops to the UI thread, and this check runs there, so a
                // reply to an older load is dropped before it touches the views.
                if (generation != loadGeneration) return@runOnUIThread
                val stats = response as? TL_stats.TL_stats_messageStats
                if (stats == null) {
                    // A reply of any other type, or no reply, shows the server's error text, or a
                    // general error when there is none; the status line stays visible.
                    statusView?.text = error?.text ?: LocaleController.getString(R.string.ErrorOccurred)
                    return@runOnUIThread
                }
                // Graph reading goes to the global dispatcher; the scope is passed so the result
                // step can run in it, and the generation so it can be checked again.
                scope.launch(heliGlobalDispatcher, block = MessageStatisticActivityLoadStatClosure1x2(
                    stats.views_graph, LocaleController.getString(R.string.ViewsChartTitle),
                    stats.reactions_by_emotion_graph, LocaleController.getString(R.string.ReactionsByEmotionChartTitle),
                    generation, this, scope))
            }
        }
    }

    /** Shows the loaded charts, each under its title. */
    fun onChartsLoaded(views: StatisticActivity.ChartViewData?, reactions: StatisticActivity.ChartViewData?) {
        viewsChart = views
        reactionsChart = reactions
        // The charts are stored even when no view exists yet; only the layout is then skipped.
        val list = content ?: return
        statusView?.visibility = View.GONE
        // A missing chart is skipped, so one or both titles may be absent.
        for (chart in listOfNotNull(views, reactions)) {
            list.addView(TextView(list.context).apply {
                text = chart.title
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText))
                setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(4f))
            })
            // -1 makes the chart as wide as the column; the height is 160.
            list.addView(ChartView(list.context, chart), LayoutHelper.createLinear(-1, 160))
        }
    }

    override fun onFragmentDestroy() {
        scope.cancel()
        super.onFragmentDestroy()
    }

    /** A chart's lines over its x values, or its error or "no data" text. */
    private inner class ChartView(context: Context, private val chart: StatisticActivity.ChartViewData) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = AndroidUtilities.dp(2f).toFloat(); style = Paint.Style.STROKE }
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = AndroidUtilities.dp(14f).toFloat()
            color = getThemedColor(Theme.key_windowBackgroundWhiteGrayText)
        }

        override fun onDraw(canvas: Canvas) {
            val pad = AndroidUtilities.dp(16f).toFloat()
            // An error flag, an empty flag or an empty x list each draw the error message, or the
            // no-data text, at mid height.
            if (chart.isError || chart.isEmpty || chart.x.isEmpty()) {
                canvas.drawText(chart.errorMessage ?: LocaleController.getString(R.string.NoChartData), pad, height / 2f, textPaint)
                return
            }
            // The highest y over all lines sets the scale; it is at least 1, so all-zero data
            // draws along the bottom rather than dividing by zero.
            val max = chart.chartData.maxOf { line -> line.y.maxOrNull() ?: 0L }.coerceAtLeast(1L)
            val n = chart.x.size
            for (line in chart.chartData) {
                paint.color = line.color
                // A single point has no segment: it shows as a mark in the middle.
                if (n == 1) canvas.drawCircle(width / 2f, height - pad - (height - 2 * pad) * line.y[0] / max, AndroidUtilities.dp(4f).toFloat(), paint)
                for (i in 1 until n) {
                    // Points are spaced evenly over the width less the padding on both sides:
                    // width 1000, pad 40 and n = 5 give x at 40, 270, 500, 730 and 960.
                    val x0 = pad + (width - 2 * pad) * (i - 1) / (n - 1)
                    val x1 = pad + (width - 2 * pad) * i / (n - 1)
                    // y is measured up from the bottom padding: with height 400 and pad 40, y = 0
                    // lands at 360 and y = max at 40.
                    canvas.drawLine(x0, height - pad - (height - 2 * pad) * line.y[i - 1] / max, x1, height - pad - (height - 2 * pad) * line.y[i] / max, paint)
                }
            }
        }
    }
}
