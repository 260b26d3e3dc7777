/*
 * Builds chart data for a views graph and a reactions-by-emotion graph in the calling context. It
 * then runs MessageStatisticActivityLoadStatClosure1x2x1 under heliMainDispatcher, passing it the
 * generation, the activity, both charts and the stored scope.
 */
package org.sylelin.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import org.sylelin.messenger.coroutines.heliMainDispatcher
import org.sylelin.tgnet.tl.TL_stats

/**
 * generation and scope are not read here. They are only forwarded, unchanged, to the follow-up
 * closure.
 */
internal class MessageStatisticActivityLoadStatClosure1x2(
    private val viewsGraph: TL_stats.StatsGraph,
    private val viewsTitle: String,
    private val reactionsByEmotionGraph: TL_stats.StatsGraph,
    private val reactionsByEmotionTitle: String,
    private val generation: Int,
    private val activity: MessageStatisticActivity,
    private val scope: CoroutineScope,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val viewChart = StatisticActivity.createViewData(viewsGraph, viewsTitle, 1, false)
        val reactionsByEmotionChart =
            StatisticActivity.createViewData(reactionsByEmotionGraph, reactionsByEmotionTitle, 2, false)
        // The charts are built off the main thread and handed over to it for display.
        withContext(
            heliMainDispatcher,
            MessageStatisticActivityLoadStatClosure1x2x1(
                generation,
                activity,
                viewChart,
                reactionsByEmotionChart,
                scope
            )
        )
    }
}
