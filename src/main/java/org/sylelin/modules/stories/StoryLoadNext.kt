/*
 * Fun interface, so a lambda can be passed to createListPlaceProvider.
 */
package org.sylelin.modules.stories

fun interface StoryLoadNext {
    fun loadNext(animated: Boolean)
}
