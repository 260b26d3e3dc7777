/*
 * Builds the appearance section of the settings screen as one flat, ordered list of setting items,
 * grouped by headers, info footers and section breaks. Each item gets the value AppearanceConfig
 * holds at build time and a callback that writes the user's new choice back through the matching
 * setter. The dialog-based edits call the rebuild callback passed into createItems after saving,
 * so the list is built again and shows the new value. Link items open other providers looked up by
 * id, or a separate activity. The header preview is built once per createItems call from the same
 * config values.
 */
package org.sylelin.ui.settings

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.appearance.AppearanceConfig
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.EditTextBoldCursor
import org.sylelin.ui.Components.IconBackgroundColors
import org.sylelin.ui.HeliSectionActivity
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProvider
import org.sylelin.ui.CustomIconActivity
import org.sylelin.ui.HeliSettingsProviders
import org.sylelin.ui.cells.settings.AvatarCornersPreviewCell

/**
 * Registers under the id "appearance" with its title, subtitle and icon resources; all item
 * content comes from createItems.
 */
class AppearanceSettingsProvider : HeliSettingsProvider {
    override val id: String = "appearance"
    override val titleRes = R.string.HeliL4AppearanceTitle
    override val subtitleRes = R.string.HeliL4AppearanceInfo
    override val iconRes = R.drawable.heli_solar_brush
    /**
     * Not one of the overridden members; a plain property that gives the orange icon background.
     */
    val iconColor: IconBackgroundColors = IconBackgroundColors.ORANGE

    /**
     * Resolves a string resource through LocaleController, so every label follows the app's
     * locale.
     */
    private fun str(res: Int): String = LocaleController.getString(res)

    /**
     * Shows a list dialog whose rows are the second halves of the pairs. Tapping row n passes the
     * first half of options[n] to onPick, so stored values need not match row positions. Cancel
     * closes the dialog without calling onPick.
     */
    private fun pickOption(context: Context, titleRes: Int, current: Int, options: List<Pair<Int, String>>, onPick: (Int) -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(str(titleRes))
            .setItems(options.map { it.second as CharSequence }.toTypedArray()) { dialog, which ->
                onPick(options[which].first)
                // Closes the dialog only after onPick has returned, including any rebuild it
                // started.
                dialog.dismiss()
            }
            .setNegativeButton(str(R.string.Cancel), null)
            .show()
    }

    /**
     * The order of the add calls is the display order. Values read here are snapshots: a Check
     * toggle only calls its setter and does not rebuild, while the title and folder dialogs call
     * rebuild so their subtitles refresh.
     */
    override fun createItems(context: Context, currentAccount: Int, rebuild: () -> Unit): MutableList<HeliSettingItem> {
        val items = mutableListOf<HeliSettingItem>()
        // --- Chat list
        items.add(HeliSettingItem.Header(str(R.string.HeliL4ChatListHeader)))
        // The preview reads centerTitle, hideStatus and titleText only once, at this point.
        items.add(HeliSettingItem.Custom(chatListPreview(context)))
        // Each Check takes a label, no summary (null), the current value and a setter that is
        // called with the new boolean.
        items.add(HeliSettingItem.Check(str(R.string.HeliP2BHideStatus), null,
            AppearanceConfig.hideStatus(), { AppearanceConfig.setHideStatus(it) }))
        items.add(HeliSettingItem.Check(str(R.string.HeliP2BCenterTitle), null,
            AppearanceConfig.centerTitle(), { AppearanceConfig.setCenterTitle(it) }))
        items.add(HeliSettingItem.Check(str(R.string.HeliP2BHideStories), null,
            AppearanceConfig.hideStories(), { AppearanceConfig.setHideStories(it) }))
        items.add(HeliSettingItem.Check(str(R.string.HeliP2BHideFab), null,
            AppearanceConfig.hideFloatingButton(), { AppearanceConfig.setHideFloatingButton(it) }))
        items.add(HeliSettingItem.Check(str(R.string.HeliChatListStoryCamera), null,
            AppearanceConfig.storyCameraButton(), { AppearanceConfig.setStoryCameraButton(it) }))
        // Unlike the other toggles, this one also posts dialogsNeedReload on the
        // NotificationCenter of currentAccount right after saving, so the chat list is told to
        // reload.
        items.add(HeliSettingItem.Check(str(R.string.HeliChatListContacts), null,
            AppearanceConfig.contactsInChatList(), {
                AppearanceConfig.setContactsInChatList(it)
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsNeedReload)
            }))
        items.add(HeliSettingItem.Check(str(R.string.HeliP2BHideSearch), null,
            AppearanceConfig.hideSearchBar(), { AppearanceConfig.setHideSearchBar(it) }))
        items.add(HeliSettingItem.Check(str(R.string.HeliP2BSenderAvatars), null,
            AppearanceConfig.senderMiniAvatars(), { AppearanceConfig.setSenderMiniAvatars(it) }))
        // The subtitle shows the current title, with the AppName string passed to titleText. The
        // dialog's field is prefilled with that same value, with the cursor at the end and plain
        // text input without suggestions. OK saves the text exactly as typed, then rebuilds.
        items.add(HeliSettingItem.Action(str(R.string.HeliP2BTitleText), AppearanceConfig.titleText(str(R.string.AppName)), onClick = {
            val edit = EditTextBoldCursor(context)
            edit.setText(AppearanceConfig.titleText(str(R.string.AppName)))
            edit.setSelection(edit.length())
            edit.inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            edit.background = Theme.createEditTextDrawable(context, true)
            AlertDialog.Builder(context)
                .setTitle(str(R.string.HeliP2BTitleText))
                .setView(edit)
                .setPositiveButton(str(R.string.OK)) { _, _ ->
                    AppearanceConfig.setTitleText(edit.text.toString()); rebuild()
                }
                .setNegativeButton(str(R.string.Cancel), null)
                .show()
        }))
        // Footer text for the chat-list group.
        items.add(HeliSettingItem.Info(str(R.string.HeliP2BTitleTextInfo)))
        // Closes the chat-list group; the Header, rows, Info, Section pattern repeats for most
        // groups below.
        items.add(HeliSettingItem.Section)

        // --- Avatars
        items.add(HeliSettingItem.Header(str(R.string.HeliP2BAvatarHeader)))
        // Preview cell for avatar corners; it receives only the context, so nothing from this list
        // is passed into it.
        items.add(HeliSettingItem.Custom(AvatarCornersPreviewCell(context)))
        items.add(HeliSettingItem.Check(str(R.string.HeliP2BSingleCorner), null,
            AppearanceConfig.singleCornerRadius(), { AppearanceConfig.setSingleCornerRadius(it) }))
        items.add(HeliSettingItem.Info(str(R.string.HeliP2BSingleCornerInfo)))
        items.add(HeliSettingItem.Section)

        // --- Folders
        items.add(HeliSettingItem.Header(str(R.string.HeliP2BFoldersHeader)))
        // Mode 0 shows the names-only label, and any other value shows names and icons. Picking
        // row 1 passes 1 to setFolderTitleMode, then rebuild redraws this subtitle with the new
        // label.
        items.add(HeliSettingItem.Action(str(R.string.HeliP2BFolderTitle),
            if (AppearanceConfig.folderTitleMode() == 0) str(R.string.HeliP2BFolderNamesOnly) else str(R.string.HeliP2BFolderNamesIcons),
            onClick = {
                pickOption(context, R.string.HeliP2BFolderTitle, AppearanceConfig.folderTitleMode(),
                    listOf(0 to str(R.string.HeliP2BFolderNamesOnly), 1 to str(R.string.HeliP2BFolderNamesIcons))) {
                        AppearanceConfig.setFolderTitleMode(it); rebuild()
                    }
            }))
        items.add(HeliSettingItem.Check(str(R.string.HeliP2BNotifCounter), null,
            AppearanceConfig.notificationCounter(), { AppearanceConfig.setNotificationCounter(it) }))
        items.add(HeliSettingItem.Check(str(R.string.HeliP2BHideAllChats), null,
            AppearanceConfig.hideAllChatsTab(), { AppearanceConfig.setHideAllChatsTab(it) }))
        items.add(HeliSettingItem.Info(str(R.string.HeliP2BFoldersInfo)))
        items.add(HeliSettingItem.Section)

        // --- Links into existing providers as sub‑sections.
        items.add(HeliSettingItem.Link(str(R.string.HeliL4AppNav), R.drawable.heli_solar_hamburger, str(R.string.HeliL4AppNavInfo), onClick = {
            HeliSettingsProviders.provider("menuextras")?.let { p -> it.presentFragment(HeliSectionActivity(p)) }
        }))
        // Like the link above it and the badges link below, this looks up the target provider by
        // id and opens it in a HeliSectionActivity through the fragment passed to onClick. If no
        // provider is registered under that id, the tap does nothing.
        items.add(HeliSettingItem.Link(str(R.string.HeliP2BIconPacks), R.drawable.heli_solar_pallete, str(R.string.HeliP2BIconPacksInfo), onClick = {
            HeliSettingsProviders.provider("iconpacks")?.let { p -> it.presentFragment(HeliSectionActivity(p)) }
        }))
        items.add(HeliSettingItem.Link(str(R.string.HeliBadgeSectionTitle), R.drawable.heli_solar_medal, str(R.string.HeliBadgeSectionInfo), onClick = {
            HeliSettingsProviders.provider("badges")?.let { p -> it.presentFragment(HeliSectionActivity(p)) }
        }))
        // Opens CustomIconActivity directly, with no provider lookup and no subtitle text.
        items.add(HeliSettingItem.Link(str(R.string.HeliAppIconTitle), R.drawable.heli_solar_pallete, null, onClick = {
            it.presentFragment(CustomIconActivity())
        }))
        items.add(HeliSettingItem.Section)

        // --- Fonts & emoji
        items.add(HeliSettingItem.Check(str(R.string.HeliP2BUseSystemFonts), null,
            AppearanceConfig.useSystemFonts(), { AppearanceConfig.setUseSystemFonts(it) }))
        items.add(HeliSettingItem.Check(str(R.string.HeliP2BUseSystemEmoji), null,
            AppearanceConfig.useSystemEmoji(), { AppearanceConfig.setUseSystemEmoji(it) }))
        // Closes the fonts block. The next item is a single Group keyed "md3" whose switch stores
        // md3Enabled; it holds its three child toggles and footer itself rather than adding them
        // as separate list entries.
        items.add(HeliSettingItem.Section)

        // --- MD3 group
        items.add(HeliSettingItem.Group("md3", str(R.string.HeliP2BMD3Header), AppearanceConfig.md3Enabled(),
            onToggle = { AppearanceConfig.setMd3Enabled(it) },
            children = listOf(
                HeliSettingItem.Check(str(R.string.HeliP2BSeparateHeaders), null, AppearanceConfig.separateHeaders(), { AppearanceConfig.setSeparateHeaders(it) }),
                HeliSettingItem.Check(str(R.string.HeliP2BDisableDividers), null, AppearanceConfig.disableDividers(), { AppearanceConfig.setDisableDividers(it) }),
                HeliSettingItem.Check(str(R.string.HeliP2BGooey), null, AppearanceConfig.gooeyAvatar(), { AppearanceConfig.setGooeyAvatar(it) })),
            footer = str(R.string.HeliP2BMD3Info)))
        items.add(HeliSettingItem.Section)
        // The custom themes toggle has no header and sits between two Section breaks.
        items.add(HeliSettingItem.Check(str(R.string.HeliP2BCustomThemes), null,
            AppearanceConfig.customThemesInChats(), { AppearanceConfig.setCustomThemesInChats(it) }))
        items.add(HeliSettingItem.Info(str(R.string.HeliP2BCustomThemesInfo)))
        items.add(HeliSettingItem.Section)

        // --- Blur
        items.add(HeliSettingItem.Header(str(R.string.HeliP2BBlurHeader)))
        // In the blur group, glare and forced blur each get their own Info footer and Section.
        items.add(HeliSettingItem.Check(str(R.string.HeliP2BGlare), null,
            AppearanceConfig.glareOnElements(), { AppearanceConfig.setGlareOnElements(it) }))
        items.add(HeliSettingItem.Info(str(R.string.HeliP2BGlareInfo)))
        items.add(HeliSettingItem.Section)
        items.add(HeliSettingItem.Check(str(R.string.HeliP2BForceBlur), null,
            AppearanceConfig.forceBlur(), { AppearanceConfig.setForceBlur(it) }))
        items.add(HeliSettingItem.Info(str(R.string.HeliP2BForceBlurInfo)))
        items.add(HeliSettingItem.Section)

        // The list ends with a Section, so the last group is closed like the others.
        return items
    }

    /**
     * Visual preview of the chat-list header, driven by the title/hide/center toggles.
     */
    private fun chatListPreview(context: Context): LinearLayout {
        // The column is centered horizontally when centerTitle is on and start-aligned otherwise,
        // with 21dp side and 12dp top and bottom padding converted through AndroidUtilities.dp.
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = if (AppearanceConfig.centerTitle()) Gravity.CENTER_HORIZONTAL else Gravity.START
            setPadding(AndroidUtilities.dp(21f), AndroidUtilities.dp(12f), AndroidUtilities.dp(21f), AndroidUtilities.dp(12f))
        }
        // The title repeats the titleText call with AppName used in the list, in 20sp bold with
        // the main text colour from Theme, and is aligned to match the column.
        val title = TextView(context).apply {
            text = AppearanceConfig.titleText(str(R.string.AppName))
            textSize = 20f
            typeface = AndroidUtilities.bold()
            setTextColor(org.sylelin.ui.ActionBar.Theme.getColor(org.sylelin.ui.ActionBar.Theme.key_windowBackgroundWhiteBlackText))
            gravity = if (AppearanceConfig.centerTitle()) Gravity.CENTER else Gravity.START
        }
        column.addView(title)
        // The status line is added only when hideStatus is false, so turning that option on leaves
        // just the title in the preview.
        if (!AppearanceConfig.hideStatus()) {
            val status = TextView(context).apply {
                text = str(R.string.HeliP2BChatListPreviewStatus)
                textSize = 14f
                setTextColor(org.sylelin.ui.ActionBar.Theme.getColor(org.sylelin.ui.ActionBar.Theme.key_windowBackgroundWhiteGrayText))
                gravity = if (AppearanceConfig.centerTitle()) Gravity.CENTER else Gravity.START
            }
            column.addView(status)
        }
        // The view reflects config as it was at creation and changes only when createItems runs
        // again.
        return column
    }
}
