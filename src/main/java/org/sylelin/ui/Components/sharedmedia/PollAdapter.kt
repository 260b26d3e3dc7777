/*
 * Lists the poll messages of a shared-media page, one message cell per poll message, and all the
 * cells share one delegate. The delegate turns a tap on an answer's media into the matching viewer
 * for photos, locations and stickers. Each viewer gets a fresh message from mediaMessage that
 * keeps the poll message's id, chat, sender and date but carries only the tapped media. The
 * adapter remembers the RecyclerView it is attached to and returns it through getListView until it
 * is detached.
 */
package org.sylelin.ui.Components.sharedmedia

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.ImageReceiver
import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.PhotoViewer

/**
 * The polls page of a chat's shared media: one message cell per poll message. A tap on an answer's
 * media opens it as the chat would: a photo in the [PhotoViewer] (placed over the cell by
 * [PollAdapterMessageDelegateDidPressPollMediaClosure1x11]), a point on the location screen, a
 * sticker's set in the stickers sheet (the preview delegate
 * [PollAdapterMessageDelegateDidPressPollMediaClosure1x1], which also votes with the answer).
 */
class PollAdapter(
    @JvmField val mContext: Context,
    @JvmField val currentAccount: Int,
    @JvmField val host: Host,
    @JvmField val resourcesProvider: Theme.ResourcesProvider?,
) : RecyclerListView.SelectionAdapter<RecyclerView.ViewHolder>() {

    /** The screen showing the shared media. */
    interface Host {
        fun getProfileActivity(): BaseFragment?
        fun getDialogId(): Long
    }

    /**
     * Nothing in the adapter writes this list; whoever fills it must notify the adapter. Position
     * n binds messages[n], and the item count is the list's size.
     */
    @JvmField val messages = ArrayList<MessageObject>()
    private var listView: RecyclerView? = null

    fun getListView(): RecyclerView? = listView

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        listView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // The field is cleared only when the list being detached is the one stored, so a detach
        // from an older list does not drop a newer one.
        if (listView === recyclerView) listView = null
    }

    /**
     * The list never selects a row; taps are handled inside the cell through messageDelegate.
     */
    override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean = false
    override fun getItemCount(): Int = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type is ignored: every row is a message cell, and every cell gets the same
        // delegate instance.
        val cell = PollAdapterOnCreateViewHolderCellClosure(mContext, currentAccount, resourcesProvider)
        cell.setDelegate(messageDelegate)
        return object : RecyclerView.ViewHolder(cell) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as ChatMessageCell).setMessageObject(messages[position], null, false, false)
    }

    /** A message of the chat carrying [media] alone, that the viewers may show but nothing may delete. */
    private fun mediaMessage(cell: ChatMessageCell, media: TLRPC.MessageMedia): TLRPC.TL_message {
        // The cell's message is read with !!, so this must only run for a bound cell;
        // didPressPollMedia checks this before it calls here.
        val poll = cell.getMessageObject()!!.messageOwner
        return TLRPC.TL_message().apply {
            id = poll.id
            dialog_id = poll.dialog_id
            peer_id = poll.peer_id
            from_id = poll.from_id
            date = poll.date
            message = ""
            this.media = media
        }
    }

    @JvmField val messageDelegate = object : ChatMessageCell.ChatMessageCellDelegate {
        override fun didPressPollMedia(cell: ChatMessageCell?, receiver: ImageReceiver?, answer: TLRPC.PollAnswer?, media: TLRPC.MessageMedia?, x: Float, y: Float, longPress: Int) {
            // Nothing happens for a cell with no message or an answer with no media. Media other
            // than photo, geo and document fall through the when and do nothing.
            if (cell?.getMessageObject() == null || media == null) return
            when (media) {
                is TLRPC.TL_messageMediaPhoto -> {
                    val viewer = PhotoViewer.getInstance()
                    // The viewer's parent activity is set only when the host has a profile screen.
                    host.getProfileActivity()?.let { viewer.setParentActivity(it) }
                    viewer.openPhoto(PollAdapterMessageDelegateDidPressPollMediaClosure1x10(mediaMessage(cell, media), currentAccount),
                        PollAdapterMessageDelegateDidPressPollMediaClosure1x11(this@PollAdapter))
                }
                is TLRPC.TL_messageMediaGeo -> {
                    val screen = PollAdapterMessageDelegateDidPressPollMediaFragmentClosure1x1()
                    screen.setMessageObject(PollAdapterMessageDelegateDidPressPollMediaClosure1x9(mediaMessage(cell, media), currentAccount))
                    host.getProfileActivity()?.presentFragment(screen)
                }
                is TLRPC.TL_messageMediaDocument -> {
                    // Only a document with a sticker-set attribute opens anything. The first
                    // attribute with a non-null stickerset wins; without one the tap is dropped.
                    val set = media.document?.attributes?.firstNotNullOfOrNull { it.stickerset } ?: return
                    // This path does not use the copy. The preview delegate gets the cell's real
                    // poll media, the tapped answer and the cell, and openSet(set, false) opens
                    // the set.
                    PollAdapterMessageDelegateDidPressPollMediaClosure1x1(this@PollAdapter, cell.getMessageObject()!!.messageOwner.media, answer, cell)
                        .openSet(set, false)
                }
            }
        }
    }
}
