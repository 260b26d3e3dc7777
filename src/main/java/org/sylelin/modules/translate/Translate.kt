/*
 * Static, Java-callable entry points that forward each translation request to the TranslateFeature
 * that ModuleManager returns under the key "translate". Every method looks up the facade again on
 * each call and keeps no state of its own. A module that appears or disappears between calls is
 * therefore seen on the next call. When no module is returned, boolean queries answer false, value
 * queries answer null, actions do nothing, and restrictedLanguages returns a new empty set.
 * Callers can treat a missing module as the feature being off, without null checks of their own.
 */
package org.sylelin.modules.translate

import android.content.Context
import org.sylelin.messenger.DialogObject
import org.sylelin.messenger.MessageObject
import org.sylelin.modules.ModuleManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity
import kotlin.jvm.functions.Function1

object Translate {
    @JvmStatic
    fun facade(): TranslateFeature? {
        // A null result passes the cast unchanged, but a non-null object that is not a
        // TranslateFeature would make the cast throw ClassCastException.
        return ModuleManager.facade(
            "translate", TranslateFeature::class.java
        ) as TranslateFeature?
    }

    @JvmStatic
    fun isFeatureAvailable(account: Int): Boolean {
        // The && short-circuits, so the module is only queried when it exists. With no module, the
        // account reads as unavailable.
        val f = facade()
        return f != null && f.isFeatureAvailable(account)
    }

    @JvmStatic
    fun isFeatureAvailable(account: Int, dialogId: Long): Boolean {
        // This is the dialog-scoped variant of the account check. Both arguments go to the module
        // unchanged, and a missing module gives false.
        val f = facade()
        return f != null && f.isFeatureAvailable(account, dialogId)
    }

    @JvmStatic
    fun isContextTranslateEnabled(account: Int): Boolean {
        val f = facade()
        return f != null && f.isContextTranslateEnabled(account)
    }

    @JvmStatic
    fun setContextTranslateEnabled(account: Int, enabled: Boolean) {
        val f = facade()
        f?.setContextTranslateEnabled(account, enabled)
    }

    @JvmStatic
    fun setChatTranslateEnabled(account: Int, enabled: Boolean) {
        val f = facade()
        f?.setChatTranslateEnabled(account, enabled)
    }

    @JvmStatic
    fun isDialogTranslatable(account: Int, dialogId: Long): Boolean {
        // Encrypted dialogs are rejected before the module lookup, so they are never reported as
        // translatable, even when a module is present.
        if (DialogObject.isEncryptedDialog(dialogId)) return false
        val f = facade()
        return f != null && f.isDialogTranslatable(account, dialogId)
    }

    @JvmStatic
    fun isTranslateDialogHidden(account: Int, dialogId: Long): Boolean {
        val f = facade()
        return f != null && f.isTranslateDialogHidden(account, dialogId)
    }

    @JvmStatic
    fun isTranslatingDialog(account: Int, dialogId: Long): Boolean {
        val f = facade()
        return f != null && f.isTranslatingDialog(account, dialogId)
    }

    @JvmStatic
    fun toggleTranslatingDialog(account: Int, dialogId: Long) {
        val f = facade()
        f?.toggleTranslatingDialog(account, dialogId)
    }

    @JvmStatic
    fun toggleTranslatingDialog(account: Int, dialogId: Long, enabled: Boolean): Boolean {
        // The enabled argument fills the interface's userToggle position. Unlike the two-argument
        // overload, this one reports a Boolean, which is false when there is no module.
        val f = facade()
        return f != null && f.toggleTranslatingDialog(account, dialogId, enabled)
    }

    @JvmStatic
    fun getDialogTranslateTo(account: Int, dialogId: Long): String? {
        val f = facade()
        return f?.getDialogTranslateTo(account, dialogId)
    }

    @JvmStatic
    fun updateDialogFull(account: Int, dialogId: Long) {
        val f = facade()
        f?.updateDialogFull(account, dialogId)
    }

    @JvmStatic
    fun setHideTranslateDialog(account: Int, dialogId: Long, hidden: Boolean, showOption: Boolean) {
        // showOption is handed to the module as its userAction argument.
        val f = facade()
        f?.setHideTranslateDialog(account, dialogId, hidden, showOption)
    }

    @JvmStatic
    fun checkRestrictedLanguagesUpdate(account: Int) {
        val f = facade()
        f?.checkRestrictedLanguagesUpdate(account)
    }

    @JvmStatic
    fun checkTranslation(account: Int, messageObject: MessageObject, cache: Boolean) {
        val f = facade()
        // The cache flag fills the zenmode position of the module's checkTranslation.
        f?.checkTranslation(account, messageObject, cache)
    }

    @JvmStatic
    fun invalidateTranslation(account: Int, messageObject: MessageObject) {
        val f = facade()
        f?.invalidateTranslation(account, messageObject)
    }

    @JvmStatic
    fun checkDialogMessage(account: Int, dialogId: Long) {
        val f = facade()
        f?.checkDialogMessage(account, dialogId)
    }

    @JvmStatic
    fun checkDialogMessageSure(account: Int, dialogId: Long) {
        val f = facade()
        f?.checkDialogMessageSure(account, dialogId)
    }

    @JvmStatic
    fun isTranslating(account: Int, messageObject: MessageObject): Boolean {
        val f = facade()
        return f != null && f.isTranslating(account, messageObject)
    }

    @JvmStatic
    fun findReplyMessageObject(account: Int, dialogId: Long, messageId: Int): MessageObject? {
        val f = facade()
        return f?.findReplyMessageObject(account, dialogId, messageId)
    }

    @JvmStatic
    fun reset(account: Int) {
        val f = facade()
        f?.reset(account)
    }

    @JvmStatic
    fun cleanup() {
        val f = facade()
        f?.cleanup()
    }

    @JvmStatic
    fun detectPhotoLanguage(account: Int, messageObject: MessageObject, cb: Function1<*, *>) {
        val f = facade()
        // cb is an untyped Function1, so the module alone decides what value it passes back. With
        // no module, cb is never invoked.
        f?.detectPhotoLanguage(account, messageObject, cb)
    }

    @JvmStatic
    fun canTranslatePhoto(account: Int, messageObject: MessageObject, language: String): Boolean {
        val f = facade()
        // language is non-null here, although the interface also accepts a null codeTo.
        return f != null && f.canTranslatePhoto(account, messageObject, language)
    }

    @JvmStatic
    fun translatePhoto(account: Int, messageObject: MessageObject, run: Runnable) {
        val f = facade()
        // With no module, run is dropped without being executed, so callers should not rely on it
        // firing.
        f?.translatePhoto(account, messageObject, run)
    }

    @JvmStatic
    fun invalidateSuggestedLanguageCodes() {
        val f = facade()
        f?.invalidateSuggestedLanguageCodes()
    }

    @JvmStatic
    fun isTranslatable(messageObject: MessageObject): Boolean {
        val f = facade()
        return f != null && f.isTranslatable(messageObject)
    }

    @JvmStatic
    fun isSummarizable(messageObject: MessageObject): Boolean {
        val f = facade()
        return f != null && f.isSummarizable(messageObject)
    }

    @JvmStatic
    fun toLanguage(): String? {
        val f = facade()
        return f?.toLanguage()
    }

    @JvmStatic
    fun languageName(language: String, isChinese: BooleanArray): String? {
        // The array goes to the module as toChinese exactly as given. Whether its contents are
        // read or written is left to the module.
        val f = facade()
        return f?.languageName(language, isChinese)
    }

    @JvmStatic
    fun capitalFirst(value: String): String? {
        val f = facade()
        // The interface returns a non-null String, but this wrapper is String? because null stands
        // for a missing module.
        return f?.capitalFirst(value)
    }

    @JvmStatic
    fun showAlert(
        context: Context, fragment: BaseFragment, currentAccount: Int,
        fromLanguage: String, toLanguage: String, text: CharSequence,
        entities: java.util.ArrayList<TLRPC.MessageEntity>, noforwards: Boolean,
        onLinkPress: Function1<*, *>, dismiss: Runnable
    ): TranslateAlertPort? {
        // This returns the module's alert handle, or null with no module. In that case there is
        // nothing on which to call setDimBehind, and dismiss is never run.
        val f = facade()
        return f?.showAlert(
            context, fragment, currentAccount, fromLanguage, toLanguage,
            text, entities, noforwards, onLinkPress, dismiss
        )
    }

    @JvmStatic
    fun showAlert(
        context: Context, fragment: BaseFragment, currentAccount: Int,
        peer: TLRPC.InputPeer, messageId: Int, noforwards: Boolean,
        fromLanguage: String, toLanguage: String, text: CharSequence,
        entities: java.util.ArrayList<TLRPC.MessageEntity>,
        inQuote: Boolean, onLinkPress: Function1<*, *>, dismiss: Runnable
    ): TranslateAlertPort? {
        // This overload also carries the peer, the message id and the inQuote flag through to the
        // module, in the interface's parameter order.
        val f = facade()
        return f?.showAlert(
            context, fragment, currentAccount, peer, messageId, noforwards,
            fromLanguage, toLanguage, text, entities, inQuote, onLinkPress, dismiss
        )
    }

    @JvmStatic
    fun openTranslateEditor(
        context: Context, fragment: BaseFragment, resourcesProvider: Theme.ResourcesProvider,
        text: CharSequence, cb: Function1<*, *>
    ) {
        val f = facade()
        f?.openTranslateEditor(context, fragment, resourcesProvider, text, cb)
    }

    @JvmStatic
    fun createButton(
        context: Context, chatActivity: ChatActivity, resourcesProvider: Theme.ResourcesProvider,
        onClick: Runnable, onLongClick: Runnable
    ): TranslateButtonPort? {
        // A null result means no button, so callers must cope with the TranslateButtonPort missing
        // as well as with its view being null.
        val f = facade()
        return f?.createButton(context, chatActivity, resourcesProvider, onClick, onLongClick)
    }

    @JvmStatic
    fun createAiEditor(
        context: Context, resourcesProvider: Theme.ResourcesProvider
    ): TranslateAiEditorPort? {
        val f = facade()
        return f?.createAiEditor(context, resourcesProvider)
    }

    @JvmStatic
    fun restrictedLanguages(): HashSet<*> {
        val f = facade()
        // The elvis covers two cases: a missing module and a module that returns null. For
        // example, with no module the caller gets an empty HashSet<String>, never null.
        return f?.restrictedLanguages() ?: HashSet<String>()
    }

    @JvmStatic
    fun invalidateRestrictedLanguages() {
        val f = facade()
        f?.invalidateRestrictedLanguages()
    }

    @JvmStatic
    fun updateRestrictedLanguages(list: HashSet<*>?, inChat: Boolean?) {
        val f = facade()
        // Both arguments may be null and are forwarded as given.
        f?.updateRestrictedLanguages(list, inChat)
    }

    @JvmStatic
    fun cleanupRestrictedLanguages() {
        val f = facade()
        f?.cleanupRestrictedLanguages()
    }

    @JvmStatic
    fun checkRestrictedLanguages(openChannelIfShown: Boolean) {
        val f = facade()
        f?.checkRestrictedLanguages(openChannelIfShown)
    }

    @JvmStatic
    fun restrictedLanguagesFragment(): BaseFragment? {
        val f = facade()
        return f?.restrictedLanguagesFragment()
    }

    @JvmStatic
    fun loadTones(currentAccount: Int) {
        val f = facade()
        f?.loadTones(currentAccount)
    }

    @JvmStatic
    fun invalidateTones() {
        val f = facade()
        f?.invalidateTones()
    }
}
