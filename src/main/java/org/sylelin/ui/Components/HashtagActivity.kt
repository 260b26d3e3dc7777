package org.sylelin.ui.Components

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.Utilities
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivityContainer

/**
 * The posts of one channel with a hashtag: [hashtag] is "#tag@channel" (or "$cashtag@channel"). The
 * channel's chat shows inside ([ChatActivityContainer]) searching for the tag; a channel that is not
 * known shows that nothing was found.
 */
class HashtagActivity(private val hashtag: String, resourcesProvider: Theme.ResourcesProvider?) : BaseFragment() {

    init {
        resourceProvider = resourcesProvider
    }

    private var container: ChatActivityContainer? = null

    override fun createView(context: Context): View {
        val root = createTitledScreen(context, hashtag) as FrameLayout
        val tag = hashtag.substringBefore('@')
        val channel = hashtag.substringAfter('@', "")
        messagesController.getUserNameResolver().resolve(channel, null, Utilities.Callback<Long?> { dialogId ->
            if (fragmentView == null) return@Callback
            if (dialogId == null) {
                val empty = StickerEmptyView(context, null, 1, resourceProvider)
                empty.title.text = LocaleController.getString(R.string.NoResult)
                root.addView(empty, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
                return@Callback
            }
            val args = Bundle().apply { putLong("dialog_id", dialogId) }
            val inner = ChatActivityContainer(context, parentLayout, args)
            container = inner
            root.addView(inner, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
            inner.chatActivity.openHashtagSearch(tag)
        })
        return root
    }

    override fun onFragmentDestroy() {
        container?.onDestroy()
        container = null
        super.onFragmentDestroy()
    }
}
