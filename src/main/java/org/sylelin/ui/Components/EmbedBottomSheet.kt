/*
 * A bottom sheet listing a video's title, optional description and optional size, with a link line
 * that opens a URL in the browser and closes the sheet. The static show checks for a host activity
 * and a URL first, closes the keyboard if asked, and hands the sheet to the fragment to display.
 * The constructor is private, so show is the only entry.
 */
package org.sylelin.ui.Components

import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.R
import org.sylelin.messenger.browser.Browser
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.BottomSheet
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.PhotoViewer

/**
 * The sheet for an embedded video (an inline bot's video result, a message's video link): its
 * title and description, and a button that opens the video's page. This app plays no web video
 * in place, so the page opens in the browser.
 */
class EmbedBottomSheet private constructor(
    fragment: BaseFragment,
    title: String,
    description: String?,
    private val openUrl: String?,
    width: Int,
    height: Int,
) : BottomSheet(fragment.parentActivity!!, false, fragment.resourceProvider) {

    /**
     * The constructor reads parentActivity with !!, so it relies on show having checked it for
     * null.
     */
    init {
        val context = fragment.parentActivity!!
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(12), AndroidUtilities.dp(21), AndroidUtilities.dp(12))
        // Adds a full-width text line in the theme colour of key and returns it, so the link line
        // can be styled afterwards.
        fun line(text: CharSequence, size: Float, key: Int): TextView = TextView(context).also {
            it.text = text
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
            it.setTextColor(Theme.getColor(key, resourcesProvider))
            layout.addView(it, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        line(title, 17f, Theme.key_dialogTextBlack)
        // Null and empty descriptions are both left out.
        if (!description.isNullOrEmpty()) line(description, 14f, Theme.key_dialogTextGray)
        // The video's size, as the result gives it.
        if (width > 0 && height > 0) line("$width \u00D7 $height", 13f, Theme.key_dialogTextGray)
        val open = line(LocaleController.getString(R.string.OpenEmbedVideo), 15f, Theme.key_dialogTextBlue)
        // The link line is right-aligned and set 12dp below the lines above it.
        open.gravity = Gravity.END
        open.setPadding(0, AndroidUtilities.dp(12), 0, 0)
        open.setOnClickListener {
            // The sheet closes after the URL is handed to the browser.
            Browser.openUrl(context, openUrl)
            dismiss()
        }
        setCustomView(layout)
    }

    companion object {
        /**
         * Shows the sheet for the video at [openUrl] over [fragment] (nothing without a screen or a url);
         * an open keyboard closes first.
         */
        @JvmStatic
        fun show(
            fragment: BaseFragment?, message: MessageObject?, photoViewerProvider: PhotoViewer.PhotoViewerProvider?,
            title: String, description: String?, embedUrl: String?, openUrl: String?,
            width: Int, height: Int, keyboardVisible: Boolean,
        ) {
            // Nothing is shown without an activity, or when openUrl and embedUrl are both null.
            if (fragment?.parentActivity == null || (openUrl ?: embedUrl) == null) return
            if (keyboardVisible) AndroidUtilities.hideKeyboard(fragment.fragmentView)
            // openUrl takes precedence; embedUrl is used only when openUrl is null.
            fragment.showDialog(EmbedBottomSheet(fragment, title, description, openUrl ?: embedUrl, width, height))
        }
    }
}
