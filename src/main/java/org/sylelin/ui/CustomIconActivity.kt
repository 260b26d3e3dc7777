/*
 * Runs the custom launcher icon screen as a fragment: createView builds the views, and callbacks
 * drive the work. The pick row starts image selection, and a successful result with a URI opens
 * PhotoCropActivity with this fragment as its delegate, which leads back into didFinishEdit.
 * didFinishEdit keeps a square copy in cropped, draws three previews from it and passes it to
 * startUpload. startUpload cancels any earlier upload job, uploads off the main thread and handles
 * the outcome on the main dispatcher. Because the job reads cropped, each cropped bitmap is
 * recycled only through recycleAfter once that job has completed.
 */
package org.sylelin.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.R
import org.sylelin.messenger.coroutines.heliGlobalDispatcher
import org.sylelin.messenger.coroutines.heliMainDispatcher
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.AppIconsSelectorCell
import org.sylelin.ui.Components.LayoutHelper

/**
 * Custom launcher icon screen. Pick a photo → square-crop it → preview three
 * masked variants → upload it and ask to confirm the task restart; if the
 * restart isn't confirmed, the custom icon is reset.
 */
class CustomIconActivity : BaseFragment(), PhotoCropActivity.PhotoEditActivityDelegate {

    /**
     * Every launch here names a dispatcher itself, so Dispatchers.Main is only the scope's
     * default.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)
    /**
     * Holds the most recent upload; startUpload cancels it before replacing it, and
     * onFragmentDestroy cancels it too.
     */
    private var uploadJob: Job? = null
    /**
     * The square crop this fragment owns, shared with the running upload and freed only via
     * recycleAfter.
     */
    private var cropped: Bitmap? = null
    /**
     * Filled with three ImageViews in createView; index i also selects the mask variant drawn in
     * didFinishEdit.
     */
    private val previews = arrayOfNulls<ImageView>(3)
    /**
     * Shows the uploading text, then percentage progress, then a failure reason if the upload
     * fails.
     */
    private var statusView: TextView? = null

    override fun createView(context: Context): View {
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setTitle(LocaleController.getString(R.string.HeliAppIconTitle))
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Only item id -1 closes the screen; all other ids are ignored.
                if (id == -1) finishFragment()
            }
        })

        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL

        // Icon selector cell.
        root.addView(AppIconsSelectorCell(context, this, currentAccount), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))

        val header = TextView(context)
        header.text = LocaleController.getString(R.string.HeliAppIconCustomHeader)
        header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        header.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText))
        root.addView(header, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 25, 0, 25, 0))

        val card = LinearLayout(context)
        card.orientation = LinearLayout.VERTICAL
        card.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        root.addView(card, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 12, 0, 12, 0))

        val pickRow = LinearLayout(context)
        pickRow.orientation = LinearLayout.HORIZONTAL
        // The fragment is passed both as host and as the object that receives the pick result.
        pickRow.setOnClickListener { CustomIconController.pickImage(this, this) }
        val pickText = TextView(context)
        pickText.text = LocaleController.getString(R.string.HeliAppIconPick)
        pickText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        pickText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        pickRow.addView(pickText, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL, 18, 0, 0, 0))
        card.addView(pickRow, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50))

        // Three masked previews.
        val previewRow = LinearLayout(context)
        previewRow.orientation = LinearLayout.HORIZONTAL
        previewRow.gravity = Gravity.CENTER
        for (i in 0 until 3) {
            val v = ImageView(context)
            previews[i] = v
            // The 72 by 72 slot matches the AndroidUtilities.dp(72f) size the masked previews are
            // rendered at.
            previewRow.addView(v, LayoutHelper.createLinear(72, 72, Gravity.CENTER, 12, 12, 12, 12))
        }
        card.addView(previewRow, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))

        statusView = TextView(context)
        statusView!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        statusView!!.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText))
        card.addView(statusView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 18, 0))

        // Reset-to-default row.
        val reset = LinearLayout(context)
        reset.orientation = LinearLayout.VERTICAL
        reset.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        val resetText = TextView(context)
        resetText.text = LocaleController.getString(R.string.HeliAppIconReset)
        resetText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        resetText.setTextColor(Theme.getColor(Theme.key_text_RedBold))
        resetText.gravity = Gravity.CENTER
        reset.addView(resetText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50))
        reset.setOnClickListener {
            LauncherIconController.resetCustomIcon()
            // Posts the DEFAULT icon to the global bulletin before the screen closes.
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 5, LauncherIconController.LauncherIcon.DEFAULT)
            finishFragment()
        }
        root.addView(reset, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 6, 0, 12, 0))

        fragmentView = root
        return fragmentView!!
    }

    override fun onActivityResultFragment(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        // Cancelled picks, results without a URI and other request codes all go to the superclass
        // unchanged.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && uri != null) {
            openCrop(uri)
        } else {
            super.onActivityResultFragment(requestCode, resultCode, data)
        }
    }

    private fun openCrop(uri: Uri?) {
        // Returns early for a null URI, though the only shown caller has already checked for one.
        if (uri == null) return
        val args = Bundle()
        args.putParcelable("photoUri", uri)
        args.putBoolean("freeform", false) // square crop for the launcher icon
        val fragment = PhotoCropActivity(args)
        // The delegate makes PhotoCropActivity report the edited image through didFinishEdit.
        fragment.setDelegate(this)
        presentFragment(fragment)
    }

    override fun didFinishEdit(bitmap: Bitmap?) {
        if (bitmap == null) return
        // The previous crop is recycled once its upload has finished; its ImageViews are about to
        // receive new bitmaps, so nothing keeps drawing the old one.
        recycleAfter(uploadJob, cropped)
        // This call comes before cropped is reassigned, so recycleAfter is given the old crop and
        // the job that may still be reading it.
        cropped = CustomIconController.squareCrop(bitmap)
        // If squareCrop gives back a new bitmap, the crop screen's input is no longer needed; if
        // it returns the same object, it becomes cropped and must stay alive.
        if (cropped !== bitmap) bitmap.recycle()
        val c = cropped ?: return
        for (i in 0 until 3) {
            previews[i]?.setImageBitmap(CustomIconController.maskPreview(c, i, AndroidUtilities.dp(72f)))
        }
        statusView?.text = LocaleController.getString(R.string.HeliAppIconUploading)
        startUpload(c)
    }

    private fun startUpload(bitmap: Bitmap) {
        uploadJob?.cancel()
        // Uploading runs on heliGlobalDispatcher so the main thread stays free; only the progress
        // and outcome handling return to the main dispatcher.
        uploadJob = scope.launch(heliGlobalDispatcher) {
            val outcome = CustomIconController.uploadAndBuild(bitmap) { p ->
                scope.launch(heliMainDispatcher) {
                    // Progress p is scaled to a whole percentage, so a p of 0.42 shows as 42%.
                    statusView?.text = "${(p * 100).toInt()}%"
                }
            }
            // If this job was cancelled meanwhile, withContext throws CancellationException and
            // none of the outcome handling runs.
            withContext(heliMainDispatcher) {
                when (outcome) {
                    is CustomIconController.Outcome.Done -> {
                        // A false result means the restart was not accepted, and the custom icon
                        // is then reset.
                        val applied = CustomIconController.confirmTaskRestart(this@CustomIconActivity)
                        if (!applied) {
                            // Restart not confirmed: revert to default.
                            LauncherIconController.resetCustomIcon()
                        } else {
                            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 5, LauncherIconController.LauncherIcon.CUSTOM)
                            finishFragment()
                        }
                    }
                    is CustomIconController.Outcome.Failed -> statusView?.text = outcome.reason
                }
            }
        }
    }

    override fun onFragmentDestroy() {
        // Cancelling only asks the job to stop; it may still be running when the next line
        // executes.
        uploadJob?.cancel()
        // The crop is freed only after the cancelled job has finished, since the upload may still be
        // reading it.
        recycleAfter(uploadJob, cropped)
        cropped = null
        super.onFragmentDestroy()
    }

    private fun recycleAfter(job: Job?, bitmap: Bitmap?) {
        if (bitmap == null) return
        // invokeOnCompletion also fires when the job ends by cancellation or failure, and it runs
        // at once if the job has already completed.
        if (job == null) bitmap.recycle() else job.invokeOnCompletion { bitmap.recycle() }
    }

    /**
     * onActivityResultFragment treats a result as a picked image only when it carries this request
     * code.
     */
    companion object { private const val PICK_IMAGE_REQUEST = 8127 }
}
