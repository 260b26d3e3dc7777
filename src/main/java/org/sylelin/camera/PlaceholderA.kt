/*
 * Declares an empty internal class with no members or behavior.
 */
package org.sylelin.camera

internal class PlaceholderA
