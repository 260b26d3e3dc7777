/*
 * Combines the editor's per-item HD choice with the global always-HD setting by a plain OR.
 */
package org.sylelin.tweaks

/** Whether a photo or video goes out in high quality: picked so in the editor, or always ([TweaksConfig.alwaysSendHd]). */
object MediaQualityHelper {
    @JvmStatic
    fun resolveHighQuality(entryHighQuality: Boolean, alwaysSendHd: Boolean): Boolean = entryHighQuality || alwaysSendHd
}
