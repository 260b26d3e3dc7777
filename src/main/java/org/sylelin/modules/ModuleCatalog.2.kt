package org.sylelin.modules

/**
 * Shared catalog used by default when ModuleCatalogSource.seed is called without one.
 */
val moduleCatalogInstance = ModuleCatalog()
