package org.sylelin.themes

object ThemesNative {
    /**
     * Заполняет переданные массивы снапшотом темы
     * и возвращает имена ассетов.
     */
    external fun nativeSnapshot(
        name: String,
        colors: IntArray,
        colorSet: LongArray,
        params: FloatArray,
        enums: IntArray,
    ): Array<String>?

    /** Имена цветовых ключей ядра в порядке их индексов. */
    external fun nativeColorKeyNames(): Array<String>?

    /** null, если нативная библиотека недоступна. */
    fun snapshotOrNull(name: String, colors: IntArray, colorSet: LongArray, params: FloatArray, enums: IntArray): Array<String>? =
        try {
            // Only a missing native library is turned into null; other errors propagate to the
            // caller.
            nativeSnapshot(name, colors, colorSet, params, enums)
        } catch (_: UnsatisfiedLinkError) {
            null
        }

    fun colorKeyNamesOrNull(): Array<String>? =
        try {
            // Returns null rather than failing if the native library cannot be linked, so callers
            // can treat key names as unavailable.
            nativeColorKeyNames()
        } catch (_: UnsatisfiedLinkError) {
            null
        }
}
