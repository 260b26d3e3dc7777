/*
 * Compares two KeeperExport.EditedRecord values by mid, giving ascending order when used for
 * sorting.
 */
package org.sylelin.keeper

import kotlin.comparisons.compareValues

/** Orders edited records by message id. */
class KeeperExportBundleToRecordsInlinedSortedByClosure : Comparator<KeeperExport.EditedRecord> {
    override fun compare(a: KeeperExport.EditedRecord, b: KeeperExport.EditedRecord): Int =
        compareValues(a.mid, b.mid)
}
