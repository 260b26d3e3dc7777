package org.sylelin.modules.passport

import android.content.Intent
import android.net.Uri
import java.util.ArrayList
import org.sylelin.ui.ActionBar.BaseFragment

/**
 * Port into the Passport module. The implementation is reached via `ModuleManager.facade`.
 */
interface PassportFeature {

    /** Whether the password/2FA settings screen exists. */
    fun hasPasswordSettings(): Boolean

    /** The password/2FA settings fragment, or null when unavailable. */
    fun createPasswordSettingsFragment(): BaseFragment?

    // --- Deep-link / auth entry points ---------------------------------------------------

    /**
     * Parse a passport auth deep link. Returns null if it is not one.
     */
    fun parseLinkAuth(url: Uri): PassportAuthParams?

    /** Handle a parsed passport auth link. Returns true if it was handled; false = no-op. */
    fun handleLinkAuth(fragment: BaseFragment, currentAccount: Int, params: PassportAuthParams): Boolean

    /** Handle a passport authorize intent. Returns true if it was handled; false = no-op. */
    fun handleAuthorizeIntent(
        host: PassportAuthorizeHost,
        data: Intent,
        currentAccount: Int,
        resultCode: Int,
    ): Boolean

    // --- Password checks ------------------------------------------------------------------

    /**
     * Check a passport secret. Returns the verdict, or null when no verdict is available.
     */
    fun checkSecret(password: ByteArray, callback: Long?): Boolean?

    // --- Passport fragments and pickers ---------------------------------------------------

    /** Whether [fragment] is a passport fragment. */
    fun isPassportFragment(fragment: BaseFragment): Boolean

    /**
     * Present the file picker for an attach menu selection.
     */
    fun onAttachSelectFiles(
        fragment: BaseFragment,
        arrayList: ArrayList<*>,
        error: String?,
        check: Boolean,
        cantSendWebm: Int,
        cantSendIfDisabled: Long,
        allowGif: Boolean,
    )

    /**
     * Present the photo picker for an attach menu selection.
     */
    fun onAttachSelectPhotos(
        fragment: BaseFragment,
        arrayList: ArrayList<*>,
        error: Boolean,
        check: Int,
    )

    /**
     * Open the document picker from [fragment].
     */
    fun onStartDocumentSelectActivity(fragment: BaseFragment)
}
