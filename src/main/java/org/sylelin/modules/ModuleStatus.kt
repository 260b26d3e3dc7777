/*
 * Lists the seven states a module can be in.
 */
package org.sylelin.modules

enum class ModuleStatus { AVAILABLE, DOWNLOADING, INSTALLED, PENDING_RESTART, SUSPENDED, UPDATE_AVAILABLE, DISABLED }
