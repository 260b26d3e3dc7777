/*
 * Checks the load's generation against the screen's current one and only then passes both charts
 * to onChartsLoaded.
 */
package org.sylelin.ui

import kotlinx.coroutines.CoroutineScope

/**
 * The main-thread step of a statistics load: shows the two charts unless a newer load started since
 * (its [generation] is no longer the screen's).
 */
internal class MessageStatisticActivityLoadStatClosure1x2x1(
    private val generation: Int,
    private val activity: MessageStatisticActivity,
    private val viewChart: StatisticActivity.ChartViewData?,
    private val reactionsByEmotionChart: StatisticActivity.ChartViewData?,
    private val scope: CoroutineScope,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // This runs after the chart work, so a loadStat call made meanwhile makes this result
        // stale.
        if (generation != activity.loadGeneration) return
        activity.onChartsLoaded(viewChart, reactionsByEmotionChart)
    }
}
