/*
 * Compares two KeeperStore.RevisionRow values by seq, so sorting with it yields ascending sequence
 * order.
 */
package org.sylelin.keeper

import kotlin.comparisons.compareValues

/** Orders revision rows by sequence number. */
class KeeperExportBundleToRecordsLambdaInlinedSortedByClosure4x1 : Comparator<KeeperStore.RevisionRow> {
    override fun compare(a: KeeperStore.RevisionRow, b: KeeperStore.RevisionRow): Int =
        compareValues(a.seq, b.seq)
}
