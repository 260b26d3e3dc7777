/*
 * Turns a server statistics graph into the chart model the screens draw, choosing one of three
 * outcomes in order: an error, a token for a later load, or parsed columns. The parse reads a JSON
 * object whose columns array holds arrays that start with an id and continue with numbers; the
 * array with id x becomes the shared axis and every other one becomes a line with a name and
 * colour from the optional names and colors objects.
 */
package org.sylelin.ui

import org.json.JSONObject
import org.sylelin.tgnet.tl.TL_stats

/**
 * The statistics screens' shared chart reading: [createViewData] turns a server graph (chart JSON,
 * an error, or a token to load it later) into [ChartViewData].
 */
open class StatisticActivity {

    /** One line of a chart: its name, colour and a value per x. */
    class ChartLine(@JvmField val id: String, @JvmField val name: String, @JvmField val color: Int, @JvmField val y: LongArray)

    /** A chart as the screens show it; [chartData] lines share the x values [x] (times in ms). */
    class ChartViewData(@JvmField val title: String, @JvmField val graphType: Int) {
        /**
         * isError and isEmpty are separate flags; a chart with neither set is ready to draw.
         */
        @JvmField var isError = false
        @JvmField var isEmpty = false
        @JvmField var errorMessage: String? = null
        /** Set when the graph must still be loaded with this token. */
        @JvmField var token: String? = null
        @JvmField var x: LongArray = LongArray(0)
        @JvmField var chartData: List<ChartLine> = emptyList()
    }

    companion object {
        /**
         * Reads [graph] into a chart titled [title]: its error, or its JSON's columns (`x` and one
         * column per line, named in `names`, coloured in `colors`), or its token. [isLanguages] keeps
         * only the lines that have any value.
         */
        @JvmStatic
        fun createViewData(graph: TL_stats.StatsGraph?, title: String, graphType: Int, isLanguages: Boolean): ChartViewData? {
            // A missing graph yields null rather than a ChartViewData.
            graph ?: return null
            val data = ChartViewData(title, graphType)
            // The error is checked first, so a graph carrying both an error and a token reports
            // the error.
            if (!graph.error.isNullOrEmpty()) {
                data.isError = true
                data.errorMessage = graph.error
                return data
            }
            val json = graph.json?.data
            // Without JSON the graph is to be loaded later by its token; with no token either, the
            // chart is marked empty.
            if (json.isNullOrEmpty()) {
                data.token = graph.zoom_token
                data.isEmpty = data.token == null
                return data
            }
            try {
                val obj = JSONObject(json)
                val columns = obj.getJSONArray("columns")
                val names = obj.optJSONObject("names")
                val colors = obj.optJSONObject("colors")
                val lines = ArrayList<ChartLine>()
                for (i in 0 until columns.length()) {
                    val column = columns.getJSONArray(i)
                    val id = column.getString(0)
                    // The first cell is the column's id and the rest are its values: ["y0", 5, 7,
                    // 9] gives id y0 and [5, 7, 9]. A value that is not a number throws, and the
                    // whole chart becomes an error.
                    val values = LongArray(column.length() - 1) { column.getLong(it + 1) }
                    if (id == "x") {
                        data.x = values
                        continue
                    }
                    // For language charts a line of all zeros, such as [0, 0, 0], is dropped; a
                    // line with no values also counts as all zeros and is dropped.
                    if (isLanguages && values.all { it == 0L }) continue
                    // Only the part after the last '#' is read as hex and then forced fully
                    // opaque, so "#ff0000" gives 0xffff0000; a missing or unreadable colour falls
                    // back to the fixed default.
                    val color = colors?.optString(id)?.substringAfterLast('#')?.toLongOrNull(16)?.toInt()?.or(0xff000000.toInt()) ?: 0xff3497ed.toInt()
                    lines.add(ChartLine(id, names?.optString(id) ?: id, color, values))
                }
                data.chartData = lines
                // Empty unless there is both an x axis and at least one line; dropping all-zero
                // lines can leave a chart empty.
                data.isEmpty = data.x.isEmpty() || lines.isEmpty()
            } catch (e: Exception) {
                // Any parse failure, such as a missing columns array, marks the chart an error
                // with the exception's message; lines read before the failure are not kept, since
                // chartData is set only after the loop.
                data.isError = true
                data.errorMessage = e.message
            }
            return data
        }
    }
}
