package org.sylelin.modules

/**
 * Источник имён сплитов, установленных в пакете.
 */
fun interface SplitNamesSource {
    fun names(): Set<String>
}
