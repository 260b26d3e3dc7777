/*
 * Lists the device's music as a tappable list and lets the user pick several tracks to send.
 * loadAudio fills audioEntries from the media store. toggle adds or removes a track in
 * selectedAudios and tells the sheet, and updateViews keeps the empty text, the send button's
 * count and the list rows in step with both collections. sendSelectedItems turns the picks into
 * paths, clears them and hands them on, preferring this page's own delegate over the sheet's, then
 * closes the sheet.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme

/**
 * The music page of the attach sheet: the device's audio files from the media store, newest first.
 * Taps select them; the send button hands their paths to [delegate] (or, without one, to the
 * chat's delegate as files).
 */
class ChatAttachAlertAudioLayout(alert: ChatAttachAlert, context: Context) : ChatAttachAlert.AttachAlertLayout(alert, context) {

    /** Takes the audio files picked for sending. */
    fun interface AudioSelectDelegate {
        fun didSelectAudio(paths: ArrayList<String>, caption: CharSequence?, notify: Boolean, scheduleDate: Int)
    }

    /** One audio file of the device. */
    class AudioEntry(@JvmField val id: Long, @JvmField val path: String, @JvmField val title: String, @JvmField val artist: String?)

    /**
     * When set, this takes the picks without the sheet's caption. When null, sendSelectedItems
     * falls back to the sheet's audio delegate and passes the sheet's caption.
     */
    @JvmField var delegate: AudioSelectDelegate? = null
    @JvmField val audioEntries = ArrayList<AudioEntry>()
    /**
     * Keyed by media-store id so a second tap finds and removes the same track. The linked map
     * keeps tap order, which is the order the paths are sent in.
     */
    @JvmField val selectedAudios = LinkedHashMap<Long, AudioEntry>()
    @JvmField val listView = RecyclerListView(context)
    @JvmField val sendButton = TextView(context)
    private val emptyView = TextView(context)

    /**
     * Runs after the field initialisers above, so the views that loadAudio touches already exist.
     * The adapter is set first so the refresh in updateViews reaches it.
     */
    init {
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = Adapter()
        addPageViews(listView, emptyView, LocaleController.getString(R.string.NoAudioFiles), sendButton)
        loadAudio()
    }

    /** Reads the device's music from the media store. */
    fun loadAudio() {
        audioEntries.clear()
        try {
            context.contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST),
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.DATE_ADDED + " DESC"
            )?.use { c ->
                while (c.moveToNext()) {
                    val path = c.getString(1) ?: continue
                    // A row without a title falls back to the file name, e.g. /sdcard/Music/a.mp3
                    // gives a.mp3. Rows without a path were already skipped above.
                    audioEntries.add(AudioEntry(c.getLong(0), path, c.getString(2) ?: path.substringAfterLast('/'), c.getString(3)))
                }
            }
        } catch (e: SecurityException) {
            // Without the read permission the page stays empty.
        }
        updateViews()
    }

    fun toggle(entry: AudioEntry) {
        // remove returns null only when the id was absent, so one call unselects a picked track or
        // else selects it.
        if (selectedAudios.remove(entry.id) == null) selectedAudios[entry.id] = entry
        updateViews()
        parentAlert.onSelectedItemsChanged(this)
    }

    private fun updateViews() {
        emptyView.visibility = if (audioEntries.isEmpty()) VISIBLE else GONE
        sendButton.visibility = if (selectedAudios.isEmpty()) GONE else VISIBLE
        sendButton.text = LocaleController.formatString(R.string.SendItems, selectedAudios.size)
        listView.adapter?.notifyDataSetChanged()
    }

    override fun getSelectedItemsCount(): Int = selectedAudios.size

    override fun sendSelectedItems(notify: Boolean, scheduleDate: Int) {
        if (selectedAudios.isEmpty()) return
        // The paths are copied out before clear empties the map.
        val paths = ArrayList(selectedAudios.values.map { it.path })
        selectedAudios.clear()
        val target = delegate
        if (target != null) target.didSelectAudio(paths, null, notify, scheduleDate)
        else parentAlert.audioSelectDelegate.didSelectAudio(paths, parentAlert.getCaption(), notify, scheduleDate)
        parentAlert.dismiss()
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = audioEntries.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(12f), AndroidUtilities.dp(16f), AndroidUtilities.dp(12f))
                setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText))
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val entry = audioEntries[position]
            val view = holder.itemView as TextView
            // An empty or missing artist shows the title alone; otherwise the row reads as title,
            // dash, artist.
            view.text = if (entry.artist.isNullOrEmpty()) entry.title else "${entry.title} — ${entry.artist}"
            view.isSelected = selectedAudios.containsKey(entry.id)
            view.setBackgroundColor(if (view.isSelected) getThemedColor(Theme.key_windowBackgroundGray) else 0)
            view.setOnClickListener { toggle(entry) }
        }
    }
}
