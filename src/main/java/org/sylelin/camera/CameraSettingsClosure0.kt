/*
 * Declares an empty abstract class with no members or supertype.
 */
package org.sylelin.camera

abstract class CameraSettingsClosure0
