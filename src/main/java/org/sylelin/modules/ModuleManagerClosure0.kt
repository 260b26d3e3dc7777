/*
 * Declares only an empty class, with no members or behaviour.
 */
package org.sylelin.modules

class ModuleManagerClosure0
