/*
 * Looks up the StarsFeature under the "stars" key; the result may be null.
 */
package org.sylelin.modules.stars

import org.sylelin.modules.ModuleManager

object Stars {
    @JvmStatic
    fun facade(): StarsFeature? =
        ModuleManager.facade("stars", StarsFeature::class.java)
}
