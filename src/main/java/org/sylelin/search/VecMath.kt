package org.sylelin.search

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Мелкие детерминированные хелперы векторного слоя без сайд-эффектов.
 */
object VecMath {
    /** Float[] → little-endian blob. */
    fun toBlob(v: FloatArray): ByteArray {
        // Each float takes 4 bytes in little-endian order; a 3-element vector gives a 12-byte
        // array, and an empty vector gives an empty array.
        val buf = ByteBuffer.allocate(v.size * Float.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN)
        buf.asFloatBuffer().put(v)
        return buf.array()
    }

    /**
     * Устарел ли слой векторов относительно live-настроек эмбеддера: сменилась модель
     * или сохранённая размерность отличается от текущей.
     *
     * [vecDim] передаётся строкой/null; значение, которое не читается как число,
     * устаревшим не считается.
     */
    fun vecIndexStale(storedModel: String?, vecDim: String?, liveModel: String, liveDim: Int): Boolean {
        // Without a stored model there are no vectors to compare against, so the layer is never
        // stale.
        if (storedModel == null) return false // векторов никогда не было — чистый старт, сбрасывать нечего
        if (storedModel != liveModel) return true // сменилась модель
        // A missing or unparsable stored dimension skips the size check; only a readable number
        // that differs from liveDim counts as stale.
        val storedDim = vecDim?.trim()?.toIntOrNull()
        if (storedDim != null && storedDim != liveDim) return true // изменилась размерность вектора
        return false
    }
}

/**
 * Keys are per account, e.g. account 42 gives "vec_model.42".
 */
fun vecModelKey(account: Long) = "vec_model.$account"
fun vecDimKey(account: Long) = "vec_dim.$account"
