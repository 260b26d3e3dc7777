/*
 * Builds the shadow-ban settings section and handles its edits. createItems reads the banned ids
 * from FiltersConfig and turns them into items: one user row per id, an add action and an info
 * note. Picking a contact adds its id, and removing goes through a confirmation dialog. Both paths
 * change FiltersConfig first and then call reload, which the caller uses to rebuild the list from
 * the new state.
 */
package org.sylelin.filters

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserObject
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.Components.IconBackgroundColors
import org.sylelin.ui.ContactsActivity
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProvider
import org.sylelin.ui.LaunchActivity

/**
 * Секция теневого бана: список пользователей из FiltersConfig.shadowBanned().
 * «+» — выбор контакта через ContactsActivity в режиме returnAsResult;
 * тап/удержание по плитке — подтверждение снятия.
 */
class ShadowBanProvider : HeliSettingsProvider {
    override val id = "filters_shadow"
    override val titleRes = R.string.HeliP2AShadowBan
    override val subtitleRes = R.string.HeliP2AShadowBanInfo
    override val iconRes = R.drawable.heli_ic_filter
    private val iconColor = IconBackgroundColors.BLUE_DEEP

    override fun createItems(
        context: Context, currentAccount: Int, reload: () -> Unit
    ): List<HeliSettingItem> = buildList {
        // Copies the ids into a list once, so the empty check and the loop see the same ids.
        val ids = FiltersConfig.shadowBanned().toList()
        // With no banned users, the header, rows and closing section are skipped; the add action
        // and info note below are added in every case.
        if (ids.isNotEmpty()) {
            add(HeliSettingItem.Header(text(R.string.HeliP2AShadowBan)))
            for (uid in ids) {
                add(HeliSettingItem.Custom(
                    ShadowBanViews.row(context, currentAccount, uid) {
                        // Tapping or holding a row opens the removal confirmation for that uid.
                        showRemoveConfirm(context, currentAccount, uid, reload)
                    }
                ))
            }
            add(HeliSettingItem.Section)
        }
        add(HeliSettingItem.Action(
            title = text(R.string.HeliP2AShadowAdd),
            value = "+",
            enabled = true,
            onClick = { pickUser(context, currentAccount, reload) }
        ))
        add(HeliSettingItem.Info(text(R.string.HeliP2AShadowBanInfo)))
        add(HeliSettingItem.Section)
    }

    private fun pickUser(context: Context, currentAccount: Int, reload: () -> Unit) {
        // Flags for ContactsActivity: show users only, hand the picked user back to the delegate,
        // and exclude the current user.
        val args = Bundle().apply {
            putBoolean("onlyUsers", true)
            putBoolean("returnAsResult", true)
            putBoolean("allowSelf", false)
        }
        val frag = ContactsActivity(args)
        // The delegate stores the chosen user's id and then reloads so the new row appears; the
        // other callback arguments are ignored.
        frag.setDelegate { user, _, _ ->
            FiltersConfig.addShadowBanned(user.id)
            reload()
        }
        (context as? LaunchActivity)?.actionBarLayoutField()?.presentFragment(frag)
    }

    private fun showRemoveConfirm(
        context: Context, currentAccount: Int, uid: Long, reload: () -> Unit
    ) {
        // The lookup is wrapped in runCatching, so a thrown error or a null user both fall back to
        // a "#uid" label, e.g. "#12345".
        val user = runCatching { MessagesController.getInstance(currentAccount).getUser(uid) }.getOrNull()
        val name = user?.let { UserObject.getUserName(it) } ?: "#$uid"
        AlertDialog.Builder(context)
            .setTitle(text(R.string.HeliP2AShadowBan))
            .setMessage(LocaleController.formatString(R.string.HeliP2AShadowRemove, name))
            .setPositiveButton(text(R.string.HeliP2AShadowRemoveYes)) { _, _ ->
                FiltersConfig.removeShadowBanned(uid)
                // Reload after the removal so the row disappears from the rebuilt list.
                reload()
            }
            .setNegativeButton(LocaleController.getString(R.string.Cancel), null)
            .makeRed(DialogInterface.BUTTON_POSITIVE)
            .show()
    }

    /**
     * Resolves a string resource through LocaleController so labels follow the app's language.
     */
    private fun text(res: Int): String = LocaleController.getString(res)
}
