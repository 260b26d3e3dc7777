/*
 * Builds the list of theme bindings for the chat edit screen. Each binding pairs a view taken from
 * the host (or no view) with a flag set, optional target classes and field names, an optional
 * array and delegate, and a color key. The views are read from the host at the moment build is
 * called, so the result reflects whatever the host holds then, and optional cells that are still
 * null are left out. Entries are added in a fixed order: window and action bar, the list rows
 * grouped cell by cell, inputs, containers, shadows, avatar colors, the undo view, then the
 * remaining rows. The private helpers supply the one-element class and field-name arrays that the
 * entries reuse.
 */
package org.sylelin.ui.chatedit

import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ActionBar.ThemeDescription
import org.sylelin.ui.Cells.ShadowSectionCell
import org.sylelin.ui.Cells.TextCell
import org.sylelin.ui.Cells.TextDetailCell
import org.sylelin.ui.Cells.TextInfoPrivacyCell
import org.sylelin.ui.Cells.TextSettingsCell
import org.sylelin.ui.Components.UndoView

/**
 * Holds only the host reference and no state of its own, so build can be called any number of
 * times and each call gives an independent result.
 */
class ChatEditThemeDescriptions(
    private val host: ChatEditHost
) {

    /**
     * Returns entries in exactly the order they are added below. The only branching is the null
     * checks on memberRequestsCell, suggestedCell and statisticsCell, each of which adds three
     * entries or none.
     */
    fun build(): ArrayList<ThemeDescription> {
        // A new list on every call, so a caller that changes the returned list does not affect
        // later calls.
        val themeDescriptions = ArrayList<ThemeDescription>()
        // Redraws the avatar whenever avatar colors are re-applied
        val cellDelegate = ThemeDescription.ThemeDescriptionDelegate {
            // The safe call means the delegate does nothing when the host has no avatar image at
            // the time it runs.
            host.avatarImage?.invalidate()
        }

        // The root view takes the gray window background key, while the section containers added
        // further down take the white key.
        themeDescriptions.add(
            ThemeDescription(
                host.fragmentView,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundGray
            )
        )

        // The three action bar entries target the same view and differ only in flag and key: item
        // icons, title, and selector.
        themeDescriptions.add(
            ThemeDescription(
                host.actionBar,
                ThemeDescription.FLAG_AB_ITEMSCOLOR,
                null,
                null,
                null,
                null,
                Theme.key_actionBarDefaultIcon
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.actionBar,
                ThemeDescription.FLAG_AB_TITLECOLOR,
                null,
                null,
                null,
                null,
                Theme.key_actionBarDefaultTitle
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.actionBar,
                ThemeDescription.FLAG_AB_SELECTORCOLOR,
                null,
                null,
                null,
                null,
                Theme.key_actionBarDefaultSelector
            )
        )

        // TextCell rows follow a three-entry pattern: a selector on the cell itself with no class
        // or field targets, a text entry aimed at the TextCell class and its textView field, and
        // an icon entry aimed at its imageView field. This row uses the blue button and blue icon
        // keys, while every later TextCell row uses black text and gray icon.
        themeDescriptions.add(
            ThemeDescription(
                host.setAvatarCell,
                ThemeDescription.FLAG_SELECTOR,
                null,
                null,
                null,
                null,
                Theme.key_listSelector
            )
        )
        // FLAG_TEXTCOLOR is combined here with a class and a field name, so the color is tied to
        // that named field of TextCell rather than to the cell as a whole.
        themeDescriptions.add(
            ThemeDescription(
                host.setAvatarCell,
                ThemeDescription.FLAG_TEXTCOLOR,
                textCellClasses(),
                textViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteBlueButton
            )
        )
        // The icon entry carries flag 0 rather than a color flag; the imageView field name and the
        // icon key are what set it apart from the text entry.
        themeDescriptions.add(
            ThemeDescription(
                host.setAvatarCell,
                0,
                textCellClasses(),
                imageViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteBlueIcon
            )
        )

        // The members, admin, invite links, member requests, block, log, reactions, suggested and
        // statistics rows all repeat this same triple of selector, black text and gray icon keys.
        themeDescriptions.add(
            ThemeDescription(
                host.membersCell,
                ThemeDescription.FLAG_SELECTOR,
                null,
                null,
                null,
                null,
                Theme.key_listSelector
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.membersCell,
                ThemeDescription.FLAG_TEXTCOLOR,
                textCellClasses(),
                textViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteBlackText
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.membersCell,
                0,
                textCellClasses(),
                imageViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteGrayIcon
            )
        )

        themeDescriptions.add(
            ThemeDescription(
                host.adminCell,
                ThemeDescription.FLAG_SELECTOR,
                null,
                null,
                null,
                null,
                Theme.key_listSelector
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.adminCell,
                ThemeDescription.FLAG_TEXTCOLOR,
                textCellClasses(),
                textViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteBlackText
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.adminCell,
                0,
                textCellClasses(),
                imageViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteGrayIcon
            )
        )

        themeDescriptions.add(
            ThemeDescription(
                host.inviteLinksCell,
                ThemeDescription.FLAG_SELECTOR,
                null,
                null,
                null,
                null,
                Theme.key_listSelector
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.inviteLinksCell,
                ThemeDescription.FLAG_TEXTCOLOR,
                textCellClasses(),
                textViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteBlackText
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.inviteLinksCell,
                0,
                textCellClasses(),
                imageViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteGrayIcon
            )
        )
        // Copying the property into a local means the null check and all three entries below use
        // the same value, and lets Kotlin treat it as non-null inside the block.
        val memberRequestsCell = host.memberRequestsCell
        // When the host has no member requests cell, these three entries are skipped and the list
        // is three entries shorter.
        if (memberRequestsCell != null) {
            themeDescriptions.add(
                ThemeDescription(
                    memberRequestsCell,
                    ThemeDescription.FLAG_SELECTOR,
                    null,
                    null,
                    null,
                    null,
                    Theme.key_listSelector
                )
            )
            themeDescriptions.add(
                ThemeDescription(
                    memberRequestsCell,
                    ThemeDescription.FLAG_TEXTCOLOR,
                    textCellClasses(),
                    textViewFields(),
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteBlackText
                )
            )
            themeDescriptions.add(
                ThemeDescription(
                    memberRequestsCell,
                    0,
                    textCellClasses(),
                    imageViewFields(),
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteGrayIcon
                )
            )
        }

        themeDescriptions.add(
            ThemeDescription(
                host.blockCell,
                ThemeDescription.FLAG_SELECTOR,
                null,
                null,
                null,
                null,
                Theme.key_listSelector
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.blockCell,
                ThemeDescription.FLAG_TEXTCOLOR,
                textCellClasses(),
                textViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteBlackText
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.blockCell,
                0,
                textCellClasses(),
                imageViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteGrayIcon
            )
        )

        themeDescriptions.add(
            ThemeDescription(
                host.logCell,
                ThemeDescription.FLAG_SELECTOR,
                null,
                null,
                null,
                null,
                Theme.key_listSelector
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.logCell,
                ThemeDescription.FLAG_TEXTCOLOR,
                textCellClasses(),
                textViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteBlackText
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.logCell,
                0,
                textCellClasses(),
                imageViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteGrayIcon
            )
        )

        // TextDetailCell rows use a different triple: a selector, then the textView field with the
        // black text key and the valueTextView field with the GrayText2 key. Unlike the TextCell
        // rows, both text entries here carry flag 0 instead of FLAG_TEXTCOLOR.
        themeDescriptions.add(
            ThemeDescription(
                host.typeCell,
                ThemeDescription.FLAG_SELECTOR,
                null,
                null,
                null,
                null,
                Theme.key_listSelector
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.typeCell,
                0,
                textDetailCellClasses(),
                textViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteBlackText
            )
        )
        // The second text field of a TextDetailCell gets the gray key, so the value line is
        // colored separately from the title line.
        themeDescriptions.add(
            ThemeDescription(
                host.typeCell,
                0,
                textDetailCellClasses(),
                valueTextViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteGrayText2
            )
        )

        // Same TextDetailCell triple as typeCell, with identical keys.
        themeDescriptions.add(
            ThemeDescription(
                host.historyCell,
                ThemeDescription.FLAG_SELECTOR,
                null,
                null,
                null,
                null,
                Theme.key_listSelector
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.historyCell,
                0,
                textDetailCellClasses(),
                textViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteBlackText
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.historyCell,
                0,
                textDetailCellClasses(),
                valueTextViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteGrayText2
            )
        )

        // Same TextDetailCell triple again, for the location row.
        themeDescriptions.add(
            ThemeDescription(
                host.locationCell,
                ThemeDescription.FLAG_SELECTOR,
                null,
                null,
                null,
                null,
                Theme.key_listSelector
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.locationCell,
                0,
                textDetailCellClasses(),
                textViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteBlackText
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.locationCell,
                0,
                textDetailCellClasses(),
                valueTextViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteGrayText2
            )
        )

        // The name input gets four entries: text, hint, and two background filters.
        themeDescriptions.add(
            ThemeDescription(
                host.nameTextView,
                ThemeDescription.FLAG_TEXTCOLOR,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteBlackText
            )
        )
        // Hint text has its own key, separate from the typed text key above.
        themeDescriptions.add(
            ThemeDescription(
                host.nameTextView,
                ThemeDescription.FLAG_HINTTEXTCOLOR,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteHintText
            )
        )

        // Background filter with no extra state flag; the entry that follows adds the
        // selected-state flag and a different key, so the input field has one key for its normal
        // state and one for its activated state.
        themeDescriptions.add(
            ThemeDescription(
                host.nameTextView,
                ThemeDescription.FLAG_BACKGROUNDFILTER,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteInputField
            )
        )
        // The two flags are combined with a bitwise or, so this single entry carries both the
        // background filter flag and the selected drawable state flag.
        themeDescriptions.add(
            ThemeDescription(
                host.nameTextView,
                ThemeDescription.FLAG_BACKGROUNDFILTER or ThemeDescription.FLAG_DRAWABLESELECTEDSTATE,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteInputFieldActivated
            )
        )

        // The description input gets only text and hint entries, with no background filter entries
        // like the name input has.
        themeDescriptions.add(
            ThemeDescription(
                host.descriptionTextView,
                ThemeDescription.FLAG_TEXTCOLOR,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteBlackText
            )
        )

        themeDescriptions.add(
            ThemeDescription(
                host.descriptionTextView,
                ThemeDescription.FLAG_HINTTEXTCOLOR,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteHintText
            )
        )
        // Six section containers, from avatarContainer to infoContainer, all take the white
        // background key, set against the gray root background.
        themeDescriptions.add(
            ThemeDescription(
                host.avatarContainer,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundWhite
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.settingsContainer,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundWhite
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.typeEditContainer,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundWhite
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.deleteContainer,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundWhite
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.stickersContainer,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundWhite
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.infoContainer,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundWhite
            )
        )

        // Shadow separators use FLAG_BACKGROUNDFILTER with the ShadowSectionCell class and no
        // field names; all three of them use the same gray shadow key.
        themeDescriptions.add(
            ThemeDescription(
                host.settingsTopSectionCell,
                ThemeDescription.FLAG_BACKGROUNDFILTER,
                shadowSectionCellClasses(),
                null,
                null,
                null,
                Theme.key_windowBackgroundGrayShadow
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.settingsSectionCell,
                ThemeDescription.FLAG_BACKGROUNDFILTER,
                shadowSectionCellClasses(),
                null,
                null,
                null,
                Theme.key_windowBackgroundGrayShadow
            )
        )
        // deleteInfoCell is also paired with the ShadowSectionCell class and the same shadow key
        // as the two settings separators.
        themeDescriptions.add(
            ThemeDescription(
                host.deleteInfoCell,
                ThemeDescription.FLAG_BACKGROUNDFILTER,
                shadowSectionCellClasses(),
                null,
                null,
                null,
                Theme.key_windowBackgroundGrayShadow
            )
        )
        // The delete row uses TextSettingsCell rather than TextCell, and it has a selector and a
        // text entry but no icon entry.
        themeDescriptions.add(
            ThemeDescription(
                host.deleteCell,
                ThemeDescription.FLAG_SELECTOR,
                null,
                null,
                null,
                null,
                Theme.key_listSelector
            )
        )
        // The delete row's text takes the red key, while the stickers row below uses the same
        // class and field with the black key.
        themeDescriptions.add(
            ThemeDescription(
                host.deleteCell,
                ThemeDescription.FLAG_TEXTCOLOR,
                textSettingsCellClasses(),
                textViewFields(),
                null,
                null,
                null,
                Theme.key_text_RedRegular
            )
        )
        // Same shape as the delete row: a selector plus the TextSettingsCell textView, here with
        // the black text key.
        themeDescriptions.add(
            ThemeDescription(
                host.stickersCell,
                ThemeDescription.FLAG_SELECTOR,
                null,
                null,
                null,
                null,
                Theme.key_listSelector
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.stickersCell,
                ThemeDescription.FLAG_TEXTCOLOR,
                textSettingsCellClasses(),
                textViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteBlackText
            )
        )
        // The stickers info row gets a shadow background filter for the TextInfoPrivacyCell class,
        // plus its textView colored with GrayText4 under flag 0.
        themeDescriptions.add(
            ThemeDescription(
                host.stickersInfoCell,
                ThemeDescription.FLAG_BACKGROUNDFILTER,
                textInfoPrivacyCellClasses(),
                null,
                null,
                null,
                Theme.key_windowBackgroundGrayShadow
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.stickersInfoCell,
                0,
                textInfoPrivacyCellClasses(),
                textViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteGrayText4
            )
        )

        // Avatar entries have no view. Only this first one passes Theme.avatarDrawables in the
        // fifth position, and it uses the avatar text key.
        themeDescriptions.add(
            ThemeDescription(
                null,
                0,
                null,
                null,
                Theme.avatarDrawables,
                cellDelegate,
                Theme.key_avatar_text
            )
        )
        // The seven background color entries, red through pink, pass null for the drawables and
        // depend only on their key and the shared delegate.
        themeDescriptions.add(
            ThemeDescription(
                null,
                0,
                null,
                null,
                null,
                cellDelegate,
                Theme.key_avatar_backgroundRed
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                null,
                0,
                null,
                null,
                null,
                cellDelegate,
                Theme.key_avatar_backgroundOrange
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                null,
                0,
                null,
                null,
                null,
                cellDelegate,
                Theme.key_avatar_backgroundViolet
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                null,
                0,
                null,
                null,
                null,
                cellDelegate,
                Theme.key_avatar_backgroundGreen
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                null,
                0,
                null,
                null,
                null,
                cellDelegate,
                Theme.key_avatar_backgroundCyan
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                null,
                0,
                null,
                null,
                null,
                cellDelegate,
                Theme.key_avatar_backgroundBlue
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                null,
                0,
                null,
                null,
                null,
                cellDelegate,
                Theme.key_avatar_backgroundPink
            )
        )
        // The undo view gets a background filter on itself, then entries aimed at its fields by
        // name. undoImageView and undoTextView take the cancel key, while infoTextView, textPaint,
        // progressPaint and leftImageView take the info key.
        themeDescriptions.add(
            ThemeDescription(
                host.undoView,
                ThemeDescription.FLAG_BACKGROUNDFILTER,
                null,
                null,
                null,
                null,
                Theme.key_undo_background
            )
        )
        // Field names for UndoView are written inline with arrayOf instead of coming from a
        // helper, but each call still builds a new one-element array.
        themeDescriptions.add(
            ThemeDescription(
                host.undoView,
                0,
                undoViewClasses(),
                arrayOf("undoImageView"),
                null,
                null,
                null,
                Theme.key_undo_cancelColor
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.undoView,
                0,
                undoViewClasses(),
                arrayOf("undoTextView"),
                null,
                null,
                null,
                Theme.key_undo_cancelColor
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.undoView,
                0,
                undoViewClasses(),
                arrayOf("infoTextView"),
                null,
                null,
                null,
                Theme.key_undo_infoColor
            )
        )
        // textPaint and progressPaint are named fields of UndoView like the views above, and they
        // share the info key with infoTextView.
        themeDescriptions.add(
            ThemeDescription(
                host.undoView,
                0,
                undoViewClasses(),
                arrayOf("textPaint"),
                null,
                null,
                null,
                Theme.key_undo_infoColor
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.undoView,
                0,
                undoViewClasses(),
                arrayOf("progressPaint"),
                null,
                null,
                null,
                Theme.key_undo_infoColor
            )
        )
        // leftImageView is the only UndoView field entry that carries FLAG_IMAGECOLOR; the other
        // field entries use flag 0.
        themeDescriptions.add(
            ThemeDescription(
                host.undoView,
                ThemeDescription.FLAG_IMAGECOLOR,
                undoViewClasses(),
                arrayOf("leftImageView"),
                null,
                null,
                null,
                Theme.key_undo_infoColor
            )
        )

        // The reactions row uses the standard TextCell triple: selector, black text and gray icon.
        themeDescriptions.add(
            ThemeDescription(
                host.reactionsCell,
                ThemeDescription.FLAG_SELECTOR,
                null,
                null,
                null,
                null,
                Theme.key_listSelector
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.reactionsCell,
                ThemeDescription.FLAG_TEXTCOLOR,
                textCellClasses(),
                textViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteBlackText
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                host.reactionsCell,
                0,
                textCellClasses(),
                imageViewFields(),
                null,
                null,
                null,
                Theme.key_windowBackgroundWhiteGrayIcon
            )
        )
        // Same local-copy null guard as memberRequestsCell; a null suggested cell leaves out three
        // entries.
        val suggestedCell = host.suggestedCell
        if (suggestedCell != null) {
            themeDescriptions.add(
                ThemeDescription(
                    suggestedCell,
                    ThemeDescription.FLAG_SELECTOR,
                    null,
                    null,
                    null,
                    null,
                    Theme.key_listSelector
                )
            )
            themeDescriptions.add(
                ThemeDescription(
                    suggestedCell,
                    ThemeDescription.FLAG_TEXTCOLOR,
                    textCellClasses(),
                    textViewFields(),
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteBlackText
                )
            )
            themeDescriptions.add(
                ThemeDescription(
                    suggestedCell,
                    0,
                    textCellClasses(),
                    imageViewFields(),
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteGrayIcon
                )
            )
        }

        // Same guard for the statistics cell, which is also worth three entries.
        val statisticsCell = host.statisticsCell
        if (statisticsCell != null) {
            themeDescriptions.add(
                ThemeDescription(
                    statisticsCell,
                    ThemeDescription.FLAG_SELECTOR,
                    null,
                    null,
                    null,
                    null,
                    Theme.key_listSelector
                )
            )
            themeDescriptions.add(
                ThemeDescription(
                    statisticsCell,
                    ThemeDescription.FLAG_TEXTCOLOR,
                    textCellClasses(),
                    textViewFields(),
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteBlackText
                )
            )
            themeDescriptions.add(
                ThemeDescription(
                    statisticsCell,
                    0,
                    textCellClasses(),
                    imageViewFields(),
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteGrayIcon
                )
            )
        }

        // Example: with memberRequestsCell, suggestedCell and statisticsCell all null, the list
        // has nine fewer entries than when all three exist; if only statisticsCell is present, it
        // has six fewer.
        return themeDescriptions
    }

    /**
     * Every helper uses arrayOf, which allocates a new one-element array on each call, so no two
     * entries share the same array instance.
     */
    private fun textCellClasses(): Array<Class<*>> {
        return arrayOf(TextCell::class.java)
    }

    private fun textDetailCellClasses(): Array<Class<*>> {
        return arrayOf(TextDetailCell::class.java)
    }

    private fun textSettingsCellClasses(): Array<Class<*>> {
        return arrayOf(TextSettingsCell::class.java)
    }

    private fun textInfoPrivacyCellClasses(): Array<Class<*>> {
        return arrayOf(TextInfoPrivacyCell::class.java)
    }

    private fun shadowSectionCellClasses(): Array<Class<*>> {
        return arrayOf(ShadowSectionCell::class.java)
    }

    private fun undoViewClasses(): Array<Class<*>> {
        return arrayOf(UndoView::class.java)
    }

    /**
     * Field names are plain strings, so the compiler does not check them against the classes they
     * are paired with. The same "textView" name is used with TextCell, TextDetailCell,
     * TextSettingsCell and TextInfoPrivacyCell.
     */
    private fun textViewFields(): Array<String> {
        return arrayOf("textView")
    }

    /**
     * Used only together with textCellClasses, for the icon entries of TextCell rows.
     */
    private fun imageViewFields(): Array<String> {
        return arrayOf("imageView")
    }

    /**
     * Used only together with textDetailCellClasses, for the second text line of TextDetailCell
     * rows.
     */
    private fun valueTextViewFields(): Array<String> {
        return arrayOf("valueTextView")
    }
}
