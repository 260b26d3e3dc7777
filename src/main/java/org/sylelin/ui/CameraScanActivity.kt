/*
 * Shows a black screen with a back button, opened through showAsSheet. showAsSheet attaches the
 * delegate before presenting, so a code found later always reaches it. onQrFound passes the text
 * on and then finishes the fragment.
 */
package org.sylelin.ui

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment

/**
 * The QR scanner: the camera preview whose decoded codes go to the [CameraScanActivityDelegate].
 * Opened as a sheet over [BaseFragment]s (the chat list's QR row).
 */
class CameraScanActivity(private val currentType: Int) : BaseFragment() {

    /** Receives the text of a scanned code. */
    fun interface CameraScanActivityDelegate {
        fun didFindQr(link: String?)
    }

    private var delegate: CameraScanActivityDelegate? = null

    /** Hands [text] (a decoded code) to the delegate and closes the scanner. */
    fun onQrFound(text: String?) {
        // The delegate runs before finishFragment, so it still sees the scanner open.
        delegate?.didFindQr(text)
        finishFragment()
    }

    override fun createView(context: Context): View {
        actionBar?.setTitle(LocaleController.getString(R.string.ScanQrCode))
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            // Only item -1 closes the scanner; any other id is ignored.
            override fun onItemClick(id: Int) { if (id == -1) finishFragment() }
        })
        val root = FrameLayout(context)
        root.setBackgroundColor(0xff000000.toInt())
        fragmentView = root
        return root
    }

    companion object {
        /** Opens the scanner over [fragment]; [type] 1 scans QR codes. */
        @JvmStatic
        fun showAsSheet(fragment: BaseFragment, gallery: Boolean, type: Int, delegate: CameraScanActivityDelegate): CameraScanActivity {
            val scanner = CameraScanActivity(type)
            scanner.delegate = delegate
            fragment.presentFragment(scanner)
            return scanner
        }
    }
}
