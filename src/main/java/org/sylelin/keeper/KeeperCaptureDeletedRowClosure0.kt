/*
 * Declares an empty abstract class that has no members of its own.
 */
package org.sylelin.keeper

abstract class KeeperCaptureDeletedRowClosure0
