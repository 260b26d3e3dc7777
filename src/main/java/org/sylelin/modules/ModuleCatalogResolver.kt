/*
 * Defines the logging callback used when module catalogs are built.
 */
package org.sylelin.modules

object ModuleCatalogResolver {
    fun interface CatalogLog {
        fun d(message: String)
    }
}
