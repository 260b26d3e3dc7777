/*
 * Builds the message-filter settings section: one row per saved pattern, an add action and an info
 * note. Every edit goes through FiltersConfig (toggle, add, remove) and then calls reload, so the
 * caller rebuilds the list from the new state rather than patching views. Adding a pattern opens a
 * text dialog that checks the pattern with HeliFilters.isValidPattern before saving. Deleting asks
 * for confirmation first.
 */
package org.sylelin.filters

import android.content.Context
import android.content.DialogInterface
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.Toast

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.EditTextBoldCursor
import org.sylelin.ui.Components.IconBackgroundColors
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProvider

/**
 * Секция фильтров сообщений: плитки фильтров (переключение и удаление с подтверждением)
 * и кнопка «+» для добавления нового шаблона.
 */
class SharedFiltersProvider : HeliSettingsProvider {
    override val id = "filters_shared"
    override val titleRes = R.string.HeliP2AFiltersShared
    override val subtitleRes = R.string.HeliP2AFiltersSharedInfo
    override val iconRes = R.drawable.heli_ic_filter
    private val iconColor = IconBackgroundColors.BLUE_DEEP

    override fun createItems(
        context: Context, currentAccount: Int, reload: () -> Unit
    ): List<HeliSettingItem> = buildList {
        // Read once per build; each row keeps its filter object as it was at this moment.
        val filters = FiltersConfig.filters()
        // The header, rows and closing section appear only when at least one filter exists; the
        // add action and info note are added regardless.
        if (filters.isNotEmpty()) {
            add(HeliSettingItem.Header(text(R.string.HeliFiltersListHeader)))
            for (filter in filters) {
                // A tap flips the enabled flag captured when the list was built. The reload
                // afterwards rebuilds the rows, so the next tap sees the new state. A long press
                // opens the delete confirmation instead.
                add(HeliSettingItem.Custom(
                    FilterAvatarViews.row(
                        context = context,
                        filter = filter,
                        onClick = {
                            FiltersConfig.setEnabled(filter.id, !filter.enabled)
                            reload()
                        },
                        onLongClick = { showDeleteConfirmDialog(context, filter, reload) }
                    )
                ))
            }
            add(HeliSettingItem.Section)
        }
        add(HeliSettingItem.Action(
            title = text(R.string.HeliFiltersAdd),
            value = "+",
            enabled = true,
            onClick = { showAddFilterDialog(context, reload) }
        ))
        add(HeliSettingItem.Info(text(R.string.HeliP2AFiltersSharedInfo)))
        add(HeliSettingItem.Section)
    }

    private fun showAddFilterDialog(context: Context, reload: () -> Unit) {
        // A single-line input styled with the dialog theme colors, with a hint for the expected
        // pattern.
        val input = EditTextBoldCursor(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            setTextColor(Theme.getColor(Theme.key_dialogTextBlack))
            setHintTextColor(Theme.getColor(Theme.key_dialogTextHint))
            background = Theme.createEditTextDrawable(context, true)
            isSingleLine = true
            hint = text(R.string.HeliFiltersAddHint)
        }
        val pad = AndroidUtilities.dp(20f)
        val container = FrameLayout(context).apply {
            setPadding(pad, AndroidUtilities.dp(4f), pad, 0)
            addView(input, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        }
        val dialog = AlertDialog.Builder(context)
            .setTitle(text(R.string.HeliFiltersAdd))
            .setView(container)
            .setPositiveButton(text(R.string.OK)) { d, _ ->
                val value = input.text.toString().trim()
                // The input is trimmed first, so whitespace-only text counts as empty. An empty or
                // invalid pattern shows a toast, shakes the field and returns without saving or
                // closing the dialog.
                if (value.isEmpty() || !HeliFilters.isValidPattern(value)) {
                    Toast.makeText(context, text(R.string.HeliFiltersInvalid), Toast.LENGTH_SHORT).show()
                    AndroidUtilities.shakeView(input)
                    return@setPositiveButton
                }
                // Saves the trimmed pattern and reloads before closing, so the new row is in the
                // rebuilt list.
                FiltersConfig.add(value)
                reload()
                d.dismiss()
            }
            .setNegativeButton(text(R.string.Cancel)) { d, _ -> d.dismiss() }
            .show()
        // The buttons no longer close the dialog on their own, which keeps it open after rejected
        // input; this is why both button handlers call dismiss explicitly.
        dialog.setDismissDialogByButtons(false)
        // Hides the keyboard whenever the dialog is dismissed, whichever way that happens.
        dialog.setOnDismissListener { AndroidUtilities.hideKeyboard(input) }
        // Raises the keyboard for the field once the dialog is shown.
        dialog.setOnShowListener { AndroidUtilities.showKeyboard(input) }
    }

    /**
     * Shows the raw pattern as the message and removes the filter by id only after the red
     * positive button is pressed.
     */
    private fun showDeleteConfirmDialog(context: Context, filter: FiltersConfig.MessageFilter, reload: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(text(R.string.HeliFiltersDelete))
            .setMessage(filter.pattern)
            .setPositiveButton(text(R.string.Delete)) { _, _ ->
                FiltersConfig.remove(filter.id)
                // Reload so the deleted row disappears from the rebuilt list.
                reload()
            }
            .setNegativeButton(text(R.string.Cancel), null)
            .makeRed(DialogInterface.BUTTON_POSITIVE)
            .show()
    }

    /**
     * Resolves a string resource through LocaleController so labels follow the app's language.
     */
    private fun text(res: Int): String = LocaleController.getString(res)
}
