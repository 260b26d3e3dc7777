package org.sylelin.keeper

import android.content.Context
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProvider

/** The customization page: how the chat marks messages the keeper holds as deleted or edited. */
class CustomizationSettingsProvider : HeliSettingsProvider {

    override val id = "customization"
    override val titleRes = R.string.HeliCustomization
    override val subtitleRes = R.string.HeliCustomizationSubtitle
    override val iconRes = R.drawable.msg_delete_filled

    override fun createItems(context: Context, accountId: Int, onChanged: () -> Unit): List<HeliSettingItem> {
        fun s(res: Int) = LocaleController.getString(res)
        return listOf(
            HeliSettingItem.Header(s(R.string.HeliDeletedMark)),
            HeliSettingItem.Custom(KeeperMarkViews.markPreview(context, accountId)),
            HeliSettingItem.Custom(KeeperMarkViews.swatchRow(context, accountId, onChanged)),
            HeliSettingItem.Slider(
                s(R.string.HeliDeletedMarkIcon),
                listOf(s(R.string.HeliDeletedMarkNone), s(R.string.HeliDeletedMarkTrash), s(R.string.HeliDeletedMarkBookmark), s(R.string.HeliDeletedMarkFlag)),
                KeeperConfig.deletedMarkType(accountId),
            ) { KeeperConfig.setDeletedMarkType(accountId, it); onChanged() },
            HeliSettingItem.Check(
                title = s(R.string.HeliDeletedTranslucent),
                checked = KeeperConfig.translucentDeleted(accountId),
                onChange = { KeeperConfig.setTranslucentDeleted(accountId, it); onChanged() },
            ),
            HeliSettingItem.Check(
                title = s(R.string.HeliReplaceEditedIcon),
                checked = KeeperConfig.replaceEditedIcon(accountId),
                onChange = { KeeperConfig.setReplaceEditedIcon(accountId, it); onChanged() },
            ),
        )
    }
}
