/*
 * Contract that a translation module implements and that the Translate object reaches through
 * ModuleManager under the key "translate". It spans account- and dialog-level switches,
 * per-message translation state, photo translation, and language names. It also covers restricted
 * languages, factories for the alert, button and editor handles, and tones. Many reference
 * parameters are nullable here, while the Translate wrappers declare them non-null. Those wrappers
 * turn a missing implementation into false, null, a no-op or an empty set.
 */
package org.sylelin.modules.translate

import android.content.Context
import kotlin.jvm.functions.Function1
import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity

interface TranslateFeature {

    fun isFeatureAvailable(account: Int): Boolean
    fun isFeatureAvailable(account: Int, dialogId: Long): Boolean
    fun isContextTranslateEnabled(account: Int): Boolean
    fun setContextTranslateEnabled(account: Int, enabled: Boolean)
    fun setChatTranslateEnabled(account: Int, enabled: Boolean)
    fun isDialogTranslatable(currentAccount: Int, did: Long): Boolean
    fun isTranslateDialogHidden(currentAccount: Int, dialogId: Long): Boolean
    fun isTranslatingDialog(currentAccount: Int, dialogId: Long): Boolean
    fun toggleTranslatingDialog(currentAccount: Int, dialogId: Long)
    /**
     * This overload reports a Boolean, unlike the two-argument one. Translate fills userToggle
     * with its own enabled argument.
     */
    fun toggleTranslatingDialog(currentAccount: Int, dialogId: Long, userToggle: Boolean): Boolean
    fun getDialogTranslateTo(currentAccount: Int, did: Long): String?
    fun updateDialogFull(currentAccount: Int, did: Long)
    /**
     * Translate passes its hidden flag as hide and its showOption flag as userAction.
     */
    fun setHideTranslateDialog(currentAccount: Int, did: Long, hide: Boolean, userAction: Boolean)
    fun checkRestrictedLanguagesUpdate(currentAccount: Int)
    /**
     * Translate supplies its cache flag in the zenmode position.
     */
    fun checkTranslation(currentAccount: Int, messageObject: MessageObject, zenmode: Boolean)
    fun invalidateTranslation(currentAccount: Int, messageObject: MessageObject)
    fun checkDialogMessage(currentAccount: Int, dialogId: Long)
    fun checkDialogMessageSure(currentAccount: Int, dialogId: Long)
    fun isTranslating(currentAccount: Int, messageObject: MessageObject): Boolean
    fun findReplyMessageObject(currentAccount: Int, dialogId: Long, messageId: Int): MessageObject?

    fun reset(currentAccount: Int)
    fun cleanup()

    fun detectPhotoLanguage(currentAccount: Int, messageObject: MessageObject, callback: Function1<*, *>)
    fun canTranslatePhoto(currentAccount: Int, messageObject: MessageObject, codeTo: String?): Boolean
    fun translatePhoto(currentAccount: Int, messageObject: MessageObject, run: Runnable)
    fun invalidateSuggestedLanguageCodes()
    fun isTranslatable(messageObject: MessageObject?): Boolean
    fun isSummarizable(messageObject: MessageObject?): Boolean

    fun toLanguage(): String?
    fun languageName(language: String?, toChinese: BooleanArray?): String?
    fun capitalFirst(s: String): String

    fun showAlert(
        context: Context?, fragment: BaseFragment?, currentAccount: Int,
        fromLanguage: String?, toLanguage: String?, text: CharSequence?,
        entities: java.util.ArrayList<TLRPC.MessageEntity>?, noforwards: Boolean,
        onLinkPress: Function1<*, *>?, dismiss: Runnable?
    ): TranslateAlertPort?

    fun showAlert(
        context: Context?, fragment: BaseFragment?, currentAccount: Int,
        peer: TLRPC.InputPeer?, messageId: Int, noforwards: Boolean,
        fromLanguage: String?, toLanguage: String?, text: CharSequence?,
        entities: java.util.ArrayList<TLRPC.MessageEntity>?, inQuote: Boolean,
        onLinkPress: Function1<*, *>?, dismiss: Runnable?
    ): TranslateAlertPort?

    fun openTranslateEditor(
        context: Context?, fragment: BaseFragment?, resourcesProvider: Theme.ResourcesProvider?,
        text: CharSequence?, cb: Function1<*, *>?
    )

    fun createButton(
        context: Context?, chatActivity: ChatActivity?, resourcesProvider: Theme.ResourcesProvider?,
        onClick: Runnable?, onLongClick: Runnable?
    ): TranslateButtonPort?

    fun createAiEditor(
        context: Context?, resourcesProvider: Theme.ResourcesProvider?
    ): TranslateAiEditorPort?

    fun restrictedLanguages(): HashSet<*>?
    fun invalidateRestrictedLanguages()
    /**
     * Both the set and the inChat flag are nullable and arrive exactly as the caller passed them.
     */
    fun updateRestrictedLanguages(list: HashSet<*>?, inChat: Boolean?)
    fun cleanupRestrictedLanguages()
    fun checkRestrictedLanguages(openChannelIfShown: Boolean)
    fun restrictedLanguagesFragment(): BaseFragment?

    fun loadTones(currentAccount: Int)
    fun invalidateTones()
}
