/*
 * Shows the gallery's current selection as a vertical list of full-width images 200dp high, and
 * lets a tap remove one from the selection. entries is a copy taken from the photo layout's
 * selectedPhotos each time the page is shown, so changes made elsewhere appear only at the next
 * onShow. Counting and sending are left to the photo layout. A tap goes through the photo layout's
 * toggle before the entry is removed from this list.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.AndroidUtilities

/**
 * The preview page of the gallery: the photos selected in [ChatAttachAlertPhotoLayout], in the
 * order they were picked, as they will be sent. A tap takes a photo out of the selection.
 */
class ChatAttachAlertPhotoLayoutPreview(alert: ChatAttachAlert, context: Context) : ChatAttachAlert.AttachAlertLayout(alert, context) {
    @JvmField val listView = RecyclerListView(context)
    /**
     * Read on every use; while it is null the page is empty and its count is 0.
     */
    private val photoLayout: ChatAttachAlertPhotoLayout? get() = parentAlert.sheetPhotoLayout
    private val entries = ArrayList<ChatAttachAlertPhotoLayout.PhotoEntry>()

    init {
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = Adapter()
        addView(listView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun onShow(previous: ChatAttachAlert.AttachAlertLayout?) {
        entries.clear()
        // The order is selectedPhotos' own iteration order.
        photoLayout?.let { entries.addAll(it.selectedPhotos.values) }
        listView.adapter?.notifyDataSetChanged()
    }

    override fun getSelectedItemsCount(): Int = photoLayout?.getSelectedItemsCount() ?: 0

    override fun sendSelectedItems(notify: Boolean, scheduleDate: Int) {
        photoLayout?.sendSelectedItems(notify, scheduleDate)
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = entries.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(200f))
                scaleType = ImageView.ScaleType.CENTER_CROP
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val entry = entries[position]
            val view = holder.itemView as ImageView
            // Each bind decodes the file again, sized to the screen width and 200dp; this adapter
            // keeps no cache.
            view.setImageBitmap(decodeSampled(entry.path, view.resources.displayMetrics.widthPixels, AndroidUtilities.dp(200f)))
            view.setOnClickListener {
                // Through the gallery's toggle, so its send button, check numbers and the sheet's counter follow.
                photoLayout?.toggle(entry)
                entries.remove(entry)
                // A full refresh, because every position after the removed entry shifts.
                notifyDataSetChanged()
            }
        }

        private fun decodeSampled(path: String?, reqWidth: Int, reqHeight: Int): Bitmap? {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            // Reads only the dimensions. With an unreadable path the loop below does not run, and
            // the second decode yields null, which leaves the view blank.
            BitmapFactory.decodeFile(path, options)
            var sample = 1
            // Doubles the sample while both halved sides still reach the request. A 4000×3000
            // photo for 1080×600 stops at 2, because 4000/4 = 1000 is below 1080, so it decodes at
            // 2000×1500.
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) sample *= 2
            options.inJustDecodeBounds = false
            options.inSampleSize = sample
            return BitmapFactory.decodeFile(path, options)
        }
    }
}
