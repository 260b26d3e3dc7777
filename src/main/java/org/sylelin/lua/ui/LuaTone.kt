/*
 * Colour tones for plugin components; parse needs an exact match and returns DEFAULT for null or
 * unknown values, so it never fails.
 */
package org.sylelin.lua.ui

enum class LuaTone(val value: String) {
    DEFAULT("default"),
    ACCENT("accent"),
    MUTED("muted"),
    DANGER("danger"),
    SUCCESS("success");

    companion object {
        fun parse(value: String?): LuaTone = values().firstOrNull { tone -> tone.value == value }
            ?: DEFAULT
    }
}
