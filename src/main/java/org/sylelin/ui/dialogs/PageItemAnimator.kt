package org.sylelin.ui.dialogs

import org.sylelin.ui.Components.DialogsItemAnimator
import org.sylelin.ui.DialogsActivity

/** The row animations of one chat-list page (built by [DialogsRootLayoutSection.buildPage]). */
internal class PageItemAnimator(
    listView: DialogsActivity.DialogsRecyclerView,
    private val section: DialogsRootLayoutSection,
    private val viewPage: DialogsActivity.ViewPage,
) : DialogsItemAnimator(listView)
