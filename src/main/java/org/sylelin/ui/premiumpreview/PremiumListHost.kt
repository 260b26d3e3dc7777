/*
 * Declares what a premium feature list needs from its owner: the main and extra feature lists,
 * user and promo data, shared paints with a gradient shader and matrix, layout flags, and the
 * adapter row positions of each section. firstViewHeight is the only writable member, and the
 * background height is fetched through a call instead of a stored value.
 */
package org.sylelin.ui.premiumpreview

import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader

import java.util.ArrayList

import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.PremiumPreviewFragment

interface PremiumListHost {
    val premiumFeatures: ArrayList<PremiumPreviewFragment.PremiumFeatureData>
    val morePremiumFeatures: ArrayList<PremiumPreviewFragment.PremiumFeatureData>

    var firstViewHeight: Int
    val isBusiness: Boolean
    val clientUserFull: TLRPC.UserFull?
    val whiteBackground: Boolean
    val totalGradientHeight: Int
    val premiumPromo: TLRPC.TL_help_premiumPromo?
    val resourcesProvider: Theme.ResourcesProvider?
    val gradientPaint: Paint
    val strokePaint: Paint
    val gradientShader: Shader
    val gradientMatrix: Matrix
    val isLandscapeMode: Boolean

    fun backgroundMeasuredHeight(): Int

    // Adapter row indices
    val rowCount: Int
    val sectionRow: Int
    /**
     * The start and end rows bracket the main feature rows; the moreFeatures pair does the same
     * for the extra list.
     */
    val featuresStartRow: Int
    val featuresEndRow: Int
    val showAdsHeaderRow: Int
    val showAdsRow: Int
    val helpUsRow: Int
    val privacyRow: Int
    val moreHeaderRow: Int
    val moreFeaturesStartRow: Int
    val moreFeaturesEndRow: Int
    val paddingRow: Int
    val lastPaddingRow: Int
    val statusRow: Int
}
