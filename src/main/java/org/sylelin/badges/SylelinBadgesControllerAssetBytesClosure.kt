package org.sylelin.badges

import android.util.LruCache

/**
 * RAM-LRU сырых байт ассетов бейджей; лимит 4 МБ, вес записи — размер массива в байтах.
 */
class SylelinBadgesControllerAssetBytesClosure internal constructor() :
    LruCache<String, ByteArray>(4 * 1024 * 1024) {
    /**
     * The weight is the byte count, so the 4 MB limit is in bytes, not entries.
     */
    override fun sizeOf(key: String, value: ByteArray): Int = value.size
}
