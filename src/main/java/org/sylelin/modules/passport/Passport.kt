package org.sylelin.modules.passport

import android.content.Intent
import android.net.Uri
import java.util.ArrayList
import org.sylelin.modules.ModuleManager
import org.sylelin.ui.ActionBar.BaseFragment

/** Статический фасад модуля паспорта.
 *  Если модуль вырезан, PassportFeature не находится (→ null), и вызовы — no-op. */
object Passport {

    /** Активный PassportFeature, либо null при вырезанном/выключенном модуле. */
    @JvmStatic
    fun facade(): PassportFeature? =
        ModuleManager.facade("passport", PassportFeature::class.java) as PassportFeature?

    @JvmStatic
    fun hasPasswordSettings(): Boolean = facade()?.hasPasswordSettings() == true

    @JvmStatic
    fun createPasswordSettingsFragment(): BaseFragment? = facade()?.createPasswordSettingsFragment()

    @JvmStatic
    fun parseLinkAuth(url: Uri): PassportAuthParams? = facade()?.parseLinkAuth(url)

    fun handleLinkAuth(fragment: BaseFragment, currentAccount: Int, params: PassportAuthParams): Boolean =
        facade()?.handleLinkAuth(fragment, currentAccount, params) == true

    @JvmStatic
    fun handleAuthorizeIntent(
        host: PassportAuthorizeHost,
        data: Intent,
        currentAccount: Int,
        resultCode: Int
    ): Boolean = facade()?.handleAuthorizeIntent(host, data, currentAccount, resultCode) == true

    @JvmStatic
    fun checkSecret(secret: ByteArray, callback: Long?): Boolean? = facade()?.checkSecret(secret, callback)

    @JvmStatic
    fun isPassportFragment(fragment: BaseFragment): Boolean = facade()?.isPassportFragment(fragment) == true

    /** Выбор файлов из меню вложений; без модуля — no-op. */
    @JvmStatic
    fun onAttachSelectFiles(
        fragment: BaseFragment, arrayList: ArrayList<*>, error: String, check: Boolean,
        cantSendWebm: Int, cantSendIfDisabled: Long, allowGif: Boolean,
    ) {
        facade()?.onAttachSelectFiles(fragment, arrayList, error, check, cantSendWebm, cantSendIfDisabled, allowGif)
    }

    @JvmStatic
    fun onAttachSelectPhotos(fragment: BaseFragment, arrayList: ArrayList<*>, maxSelectedPhotos: Boolean, allowSearchImages: Int) {
        facade()?.onAttachSelectPhotos(fragment, arrayList, maxSelectedPhotos, allowSearchImages)
    }

    @JvmStatic
    fun onStartDocumentSelectActivity(fragment: BaseFragment) {
        facade()?.onStartDocumentSelectActivity(fragment)
    }
}
