package org.sylelin.ui.settings

import android.content.Context
import android.widget.GridLayout
import android.widget.ImageView
import org.sylelin.appearance.AppearanceConfig
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.IconManager
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.IconBackgroundColors
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProvider

/**
 * "Icon packs" settings screen: one card per pack with a row of preview
 * glyphs from that pack, followed by an action row that selects it.
 */
class IconPacksSettingsProvider : HeliSettingsProvider {
    override val id = "iconpacks"
    override val titleRes = R.string.HeliP2BIconPacks
    override val iconRes = R.drawable.heli_solar_pallete
    private val iconColor = IconBackgroundColors.ORANGE
    override val subtitleRes = R.string.HeliP2BIconPacksInfo

    /** Four glyphs shown in every pack preview. */
    private val previews = intArrayOf(
        R.drawable.heli_solar_ghost, R.drawable.heli_solar_incognito,
        R.drawable.heli_solar_chat, R.drawable.heli_solar_brush
    )

    /**
     * The order of items is fixed: per pack a preview, an action row, then a section divider; an
     * info line with its own divider closes the list.
     */
    override fun createItems(
        context: Context,
        account: Int,
        presentFragment: () -> Unit
    ): List<HeliSettingItem> {
        val items = ArrayList<HeliSettingItem>()
        fun card(icon: Int, title: String, value: String) {
            items.add(HeliSettingItem.Custom(previewCard(context, icon)))
            // The pack index compared here is the same value passed to setIconPack, so only the
            // currently stored pack is marked active.
            val active = AppearanceConfig.iconPack() == icon
            // The active pack shows a check mark instead of its author text, and tapping it does
            // nothing.
            items.add(HeliSettingItem.Action(title, if (active) "✓" else value,
                accent = active, onClick = {
                    if (active) return@Action
                    AppearanceConfig.setIconPack(icon)
                    presentFragment()
                }))
            items.add(HeliSettingItem.Section)
        }
        card(0, LocaleController.getString(R.string.HeliP2BPackDefault), "Telegram")
        card(1, LocaleController.getString(R.string.HeliP2BPackSolar), "@Design480")
        card(2, LocaleController.getString(R.string.HeliP2BPackRemix), "Remix-Design")
        items.add(HeliSettingItem.Info(LocaleController.getString(R.string.HeliP2BPacksInfo)))
        items.add(HeliSettingItem.Section)
        return items
    }

    /**
     * Preview of a pack: the preview glyphs in a two-column grid, tinted
     * with the theme gray only for the non-default packs.
     */
    private fun previewCard(context: Context, iconPack: Int): GridLayout {
        val row = GridLayout(context).apply {
            columnCount = 2
            val py = AndroidUtilities.dp(12f)
            val px = AndroidUtilities.dp(21f)
            setPadding(px, py, px, py)
        }
        val tint = Theme.getColor(Theme.key_windowBackgroundWhiteGrayText)
        previews.forEach { resName ->
            val iv = ImageView(context)
            val res = AppearanceConfig.resolveIconFor(iconPack, resName)
            // The Solar pack's glyphs come from the app's icon pack assets; one it lacks falls back to the drawable.
            if (iconPack == 1) iv.setImageDrawable(IconManager.getOrElse(context.resources, context.resources.getResourceEntryName(res), res))
            else iv.setImageResource(res)
            // Pack 0 keeps its glyphs untinted; the other packs get the theme gray text color.
            if (iconPack != 0) iv.setColorFilter(tint)
            iv.scaleType = ImageView.ScaleType.CENTER_INSIDE
            // Each cell is 48dp square; with 2 columns the four glyphs form a 2×2 grid.
            val px = AndroidUtilities.dp(48f)
            row.addView(iv, GridLayout.LayoutParams().apply {
                width = px
                height = px
            })
        }
        return row
    }
}
