/*
 * Offers a one-time dialog to switch the app language to the one the server suggests for the
 * account. show() first checks activation, the paused state and the stored "language_showed2"
 * value. It then matches the suggested code against the local language list and sends two langpack
 * string requests, one for English and one for the suggested language. Whichever reply arrives
 * second calls presentDialog, which builds two selectable language cells and an entry that opens
 * the full language picker, shows the dialog and records the suggestion. The loading flag stops
 * overlapping runs between sending the requests and showing the dialog.
 */
package org.sylelin.ui.launch

import android.content.SharedPreferences
import android.text.TextUtils
import android.widget.LinearLayout
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.LanguageCell
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.LanguageSelectActivity
import org.sylelin.ui.LaunchActivity

/** Suggests an app language change based on the server's suggested language. */
class LanguageAlertFlow(private val host: LaunchActivity) {

    /**
     * Set before the two string requests go out and cleared only in presentDialog, so a repeat
     * show() call while replies are pending returns early.
     */
    private var loading = false

    fun show(account: Int, defaultConfig: Boolean) {
        if (!UserConfig.getInstance(account).isClientActivated || loading || ApplicationLoader.mainInterfacePaused) {
            return
        }
        val suggestedLang = MessagesController.getInstance(account).suggestedLangCode ?: return
        val prefs = MessagesController.getGlobalMainSettings()
        // Unless defaultConfig is true, a suggestion already offered once (the same code saved
        // under "language_showed2") is not offered again.
        if (!defaultConfig && prefs.getString("language_showed2", "") == suggestedLang) return

        val localeController = LocaleController.getInstance()
        val englishInfo = localeController.languages.firstOrNull { it.shortName == "en" } ?: return
        // Only the part before the first dash is kept for the base match, e.g. "pt-br" gives "pt";
        // a code with no dash stays whole.
        val s = suggestedLang.substringBefore('-')
        // Some codes exist under two spellings, so these three forms also get an alternate code to
        // try; every other code gets none.
        val s2: String? = when (s) {
            "in" -> "id"
            "iw" -> "he"
            "jw" -> "jv"
            else -> null
        }
        // The first entry that passes any of three tests wins: its shortName, with underscores
        // turned into dashes, equals the full code, or it equals the base code or the alternate.
        // List order therefore decides between an exact match and a base match.
        val suggestedInfo = localeController.languages.firstOrNull { info ->
            info.shortName?.replace('_', '-') == suggestedLang || info.shortName == s || (s2 != null && info.shortName == s2)
        }
        // Nothing is offered when the suggestion is missing from the local list or is English
        // itself, the only other choice in the dialog.
        if (suggestedInfo == null || suggestedInfo === englishInfo) return

        loading = true
        var suggestedStrings: HashMap<String, String>? = null
        var englishStrings: HashMap<String, String>? = null
        // The two requests run independently. Each callback stores its map and builds the dialog
        // if the other map is already set. Both callbacks are posted to the UI thread, so only the
        // second one to arrive presents the dialog.
        loadLanguageStrings(account, suggestedInfo) { result ->
            suggestedStrings = result
            if (englishStrings != null) {
                presentDialog(result, englishStrings!!, englishInfo, suggestedInfo, prefs, suggestedLang, account)
            }
        }
        loadLanguageStrings(account, englishInfo) { result ->
            englishStrings = result
            if (suggestedStrings != null) {
                presentDialog(suggestedStrings!!, result, englishInfo, suggestedInfo, prefs, suggestedLang, account)
            }
        }
    }

    private fun presentDialog(
        suggestedStrings: HashMap<String, String>, englishStrings: HashMap<String, String>,
        englishInfo: LocaleController.LocaleInfo, suggestedInfo: LocaleController.LocaleInfo,
        prefs: SharedPreferences, suggestedLang: String, account: Int,
    ) {
        // A one-element array lets the click listeners record the choice. It stays null until a
        // cell is tapped, and in that case OK applies nothing.
        val selectedLang = arrayOfNulls<LocaleController.LocaleInfo>(1)
        // The English cell's label uses the word "English" as given in the suggested language's
        // strings, falling back to the local resource.
        val english = suggestedStrings["English"] ?: LocaleController.getString(R.string.English)
        val languageCell = arrayOfNulls<LanguageCell>(2)
        val languages = arrayOf(englishInfo, suggestedInfo)

        val linearLayout = LinearLayout(host)
        linearLayout.orientation = LinearLayout.VERTICAL
        for (a in 0 until 2) {
            languageCell[a] = LanguageCell(host).also { cell ->
                cell.setLanguage(languages[a], if (languages[a] === englishInfo) english else null, true)
                cell.background = Theme.createSelectorDrawable(Theme.getColor(Theme.key_dialogButtonSelector), 2)
                cell.setOnClickListener { v ->
                    selectedLang[0] = languages[a]
                    // Marks only the tapped cell as selected and clears the other one.
                    for (b in languageCell.indices) {
                        languageCell[b]?.setLanguageSelected(v === languageCell[b], true)
                    }
                }
                linearLayout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50))
            }
        }
        val cell = LanguageCell(host)
        // The label is taken from the suggested language first, then from English, then from the
        // local resource.
        val value = suggestedStrings["ChooseYourLanguageOther"]
            ?: englishStrings["ChooseYourLanguageOther"]
            ?: LocaleController.getString(R.string.ChooseYourLanguageOther)
        cell.setValue(value, value)
        cell.setOnClickListener {
            host.presentFragment(LanguageSelectActivity())
            // After opening the full picker, this dismisses every showing dialog, including this
            // one, and then empties the host's list.
            for (dialog in host.componentVisibleDialogs()) {
                if (dialog.isShowing) dialog.dismiss()
            }
            host.componentVisibleDialogs().clear()
        }
        linearLayout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50))

        val builder = AlertDialog.Builder(host)
        builder.setView(linearLayout)
        // OK applies the selected language, if one was picked, and rebuilds all fragments in both
        // cases.
        builder.setNegativeButton(LocaleController.getString(R.string.OK)) { _, _ ->
            val switchTo = selectedLang[0]
            if (switchTo != null) {
                LocaleController.getInstance().applyLanguage(switchTo, true, false, account)
            }
            host.rebuildAllFragments(true)
        }
        host.showAlertDialog(builder)
        // Saving the code with a synchronous commit as soon as the dialog is shown keeps the same
        // suggestion from coming back on later calls.
        prefs.edit().putString("language_showed2", suggestedLang).commit()
        loading = false
    }

    /**
     * Requests four keys from the "android" language pack for the given language's langCode. Items
     * in the reply that are not LangPackString are skipped, and any non-Vector response yields an
     * empty map. The map is handed to the callback on the UI thread.
     */
    private fun loadLanguageStrings(account: Int, language: LocaleController.LocaleInfo, callback: (HashMap<String, String>) -> Unit) {
        val req = TLRPC.TL_langpack_getStrings().apply {
            lang_pack = "android"
            lang_code = language.langCode
            keys.add("English")
            keys.add("ChooseYourLanguage")
            keys.add("ChooseYourLanguageOther")
            keys.add("ChangeLanguageLater")
        }
        ConnectionsManager.getInstance(account).sendRequest(req, { response, _ ->
            val stringMap = HashMap<String, String>()
            if (response is Vector) {
                for (item in response.objects) {
                    val string = item as? TLRPC.LangPackString ?: continue
                    stringMap[string.key!!] = string.value!!
                }
            }
            AndroidUtilities.runOnUIThread { callback(stringMap) }
        }, ConnectionsManager.RequestFlagWithoutLogin)
    }

    fun showLanguage(account: Int, lang: String?) {
        // The code is checked only for emptiness; any non-empty value opens the full language
        // list.
        if (TextUtils.isEmpty(lang)) return
        host.presentFragment(LanguageSelectActivity())
    }
}
