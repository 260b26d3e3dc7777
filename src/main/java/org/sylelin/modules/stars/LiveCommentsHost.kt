/*
 * Finds a comment port by id, which may be null, or creates one from a Context.
 */
package org.sylelin.modules.stars

import android.content.Context

interface LiveCommentsHost {
    interface LiveCommentPort
    fun findComment(id: Int): LiveCommentPort?
    fun createCommentView(context: Context, id: Int, isMessage: Boolean): LiveCommentPort
}
