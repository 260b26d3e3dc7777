/*
 * Shows the device's images in a three-column grid and keeps the user's picks in selectedPhotos,
 * whose insertion order numbers the badges and orders the sent paths. A tap toggles a pick, and a
 * long press opens the image in the photo viewer, whose check and send button drive the same
 * toggle and sendSelectedItems. Every change refreshes the grid and the send button and tells the
 * sheet through onSelectedItemsChanged. Sending copies the paths, clears the picks, passes them
 * with the sheet's caption to its delegate and closes the sheet. A camera result bypasses the grid
 * entirely.
 */
package org.sylelin.ui.Components

import java.io.File
import org.sylelin.messenger.VideoEditedInfo
import org.sylelin.ui.PhotoViewer

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme

/**
 * The gallery page: the device's images from the media store, newest first. Taps select images;
 * the send button hands their paths to the chat.
 */
class ChatAttachAlertPhotoLayout(alert: ChatAttachAlert, context: Context) : ChatAttachAlert.AttachAlertLayout(alert, context) {

    /** One image of the device. */
    class PhotoEntry(@JvmField val id: Long, @JvmField val path: String, @JvmField val dateTaken: Long)

    @JvmField val photos = ArrayList<PhotoEntry>()
    /**
     * Keyed by media-store id. The preview page reads from and removes from this same map.
     */
    @JvmField val selectedPhotos = LinkedHashMap<Long, PhotoEntry>()
    @JvmField val gridView = RecyclerListView(context)
    @JvmField val sendButton = TextView(context)
    private val emptyView = TextView(context)

    /**
     * Runs after the fields above exist. The adapter is set before loadPhotos so that its refresh
     * reaches the grid.
     */
    init {
        gridView.layoutManager = GridLayoutManager(context, 3)
        gridView.adapter = Adapter()
        addPageViews(gridView, emptyView, LocaleController.getString(R.string.NoPhotos), sendButton)
        loadPhotos()
    }

    /** Reads the device's images from the media store. */
    fun loadPhotos() {
        photos.clear()
        try {
            context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN),
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC"
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val path = cursor.getString(1) ?: continue
                    photos.add(PhotoEntry(cursor.getLong(0), path, cursor.getLong(2)))
                }
            }
        } catch (e: Exception) {
            // A failed query is logged, and whatever rows were read before it stay listed.
            FileLog.e(e)
        }
        emptyView.visibility = if (photos.isEmpty()) VISIBLE else GONE
        gridView.adapter?.notifyDataSetChanged()
        updateSendButton()
    }

    private fun updateSendButton() {
        sendButton.visibility = if (selectedPhotos.isEmpty()) GONE else VISIBLE
        sendButton.text = LocaleController.formatString(R.string.SendItems, selectedPhotos.size)
    }

    fun toggle(entry: PhotoEntry) {
        // remove returns null only when the id was absent, so one call unselects a pick or else
        // selects it, appending it at the end of the order.
        if (selectedPhotos.remove(entry.id) == null) selectedPhotos[entry.id] = entry
        gridView.adapter?.notifyDataSetChanged()
        updateSendButton()
        parentAlert.onSelectedItemsChanged(this)
    }

    override fun getSelectedItemsCount(): Int = selectedPhotos.size

    /**
     * Opens [entry] in the photo viewer over the sheet, as a pick: the viewer's check picks it, its
     * caption becomes the sheet's caption and its send button sends the picks with it.
     */
    fun openInViewer(entry: PhotoEntry): Boolean {
        // Without a base fragment the viewer is not opened.
        val fragment = parentAlert.baseFragment ?: return false
        val viewer = PhotoViewer.getInstance()
        viewer.setParentActivity(fragment)
        viewer.parentAlert = parentAlert
        return viewer.openPhotoForSelect(File(entry.path), object : PhotoViewer.EmptyPhotoViewerProvider() {
            override fun isPhotoChecked(index: Int): Boolean = selectedPhotos.containsKey(entry.id)
            override fun setPhotoChecked(index: Int, videoEditedInfo: VideoEditedInfo?): Int {
                toggle(entry)
                // Tells the viewer the pick's position in the selection, or -1 once the toggle has
                // unselected it.
                return selectedPhotos.keys.indexOf(entry.id)
            }
            override fun sendButtonPressed(index: Int, videoEditedInfo: VideoEditedInfo?, notify: Boolean, scheduleDate: Int, repeatPeriod: Int, forceDocument: Boolean) {
                // Sending from the viewer always includes the shown image, even if it was never
                // checked.
                if (!selectedPhotos.containsKey(entry.id)) toggle(entry)
                // An edited photo (crop, filters) is sent from the viewer's edited copy.
                viewer.currentFile?.path?.takeIf { it != entry.path }?.let { selectedPhotos[entry.id] = PhotoEntry(entry.id, it, entry.dateTaken) }
                // A non-blank viewer caption is copied into the sheet's comment field before
                // sending; a blank one leaves the field as it was.
                viewer.captionEdit?.fieldText?.takeIf { it.isNotBlank() }?.let { parentAlert.commentView.fieldText = it }
                // Sends every pick, not only the image that is open in the viewer.
                sendSelectedItems(notify, scheduleDate)
            }
        })
    }

    override fun sendSelectedItems(notify: Boolean, scheduleDate: Int) {
        if (selectedPhotos.isEmpty()) return
        // The paths are copied before clear empties the map.
        val paths = ArrayList(selectedPhotos.values.map { it.path })
        selectedPhotos.clear()
        parentAlert.delegate?.didSelectPhotos(paths, parentAlert.getCaption(), notify, scheduleDate)
        parentAlert.dismiss()
    }

    /** A photo taken with the camera for the chat ([currentPicturePath]) is sent as it is. */
    fun onActivityResultFragment(requestCode: Int, data: Intent?, currentPicturePath: String?) {
        // Only the camera request with a known path counts, and data is not read.
        if (requestCode != REQUEST_CAMERA || currentPicturePath == null) return
        parentAlert.delegate?.didSelectPhotos(arrayListOf(currentPicturePath), null, true, 0)
        parentAlert.dismiss()
    }

    private inner class Adapter : RecyclerListView.SelectionAdapter<RecyclerView.ViewHolder>() {
        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean = true
        override fun getItemCount(): Int = photos.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val cell = FrameLayout(parent.context)
            val size = AndroidUtilities.dp(110f)
            cell.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
            val image = ImageView(parent.context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            cell.addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            val check = TextView(parent.context)
            check.gravity = Gravity.CENTER
            check.setTextColor(getThemedColor(Theme.key_featuredStickers_buttonText))
            cell.addView(check, LayoutParams(AndroidUtilities.dp(24f), AndroidUtilities.dp(24f), Gravity.TOP or Gravity.END))
            return RecyclerListView.Holder(cell)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val entry = photos[position]
            val cell = holder.itemView as FrameLayout
            val image = cell.getChildAt(0) as ImageView
            // A sample size of 4 decodes a quarter of the width and height, e.g. a 4000×3000 image
            // as 1000×750.
            val options = BitmapFactory.Options().also { it.inSampleSize = 4 }
            image.setImageBitmap(BitmapFactory.decodeFile(entry.path, options))
            image.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundGray))
            val check = cell.getChildAt(1) as TextView
            // The badge shows the 1-based place in the pick order, so the third pick reads 3.
            // Unpicking an earlier one renumbers the rest on the next refresh.
            val index = selectedPhotos.keys.indexOf(entry.id)
            check.text = if (index >= 0) (index + 1).toString() else ""
            check.setBackgroundColor(if (index >= 0) getThemedColor(Theme.key_featuredStickers_addButton) else 0)
            cell.setOnClickListener { toggle(entry) }
            // Returns false when there is no fragment to open the viewer from, leaving the long
            // press unconsumed.
            cell.setOnLongClickListener { openInViewer(entry) }
        }
    }

    companion object {
        const val REQUEST_CAMERA = 0
    }
}
