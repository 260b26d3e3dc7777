/*
 * Declares the abstract class KeeperExportDeletedRecordClosure0 with no members.
 */
package org.sylelin.keeper

abstract class KeeperExportDeletedRecordClosure0
