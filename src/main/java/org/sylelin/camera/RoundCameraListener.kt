/*
 * Declares no members; RoundCameraRouter stores one nullable instance as listener.
 */
package org.sylelin.camera

interface RoundCameraListener
