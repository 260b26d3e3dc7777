/*
 * Maps factor-animator callbacks from the dialogs screen, by numeric id, to the host's checkUi
 * re-check methods. On finish it drives the speed item's animated icon. onFactorChanged runs on
 * each change step and does nothing for ids outside 1 to 9. onFactorChangeFinished acts only for
 * id 3. The class keeps no state beyond the host reference.
 */
package org.sylelin.ui.dialogs

import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Build

import me.vkryl.android.animator.FactorAnimator

import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.SharedConfig
import org.sylelin.ui.PremiumPreviewFragment

/**
 * Reacts to factor animator changes of the dialogs screen by re-checking the host's UI state,
 * and starts or resets the speed item icon animation once its visibility animation finishes.
 */
class DialogsFactorSection(
  private val host: DialogsFactorHost
) {

  /**
   * Several ids share checks: ids 1, 2 and 6 all call checkUiMenuItems and then
   * checkUiSearchFieldVisibility. Editing one branch leaves the other ids unchanged.
   */
  fun onFactorChanged(id: Int, factor: Float, fraction: Float, callee: FactorAnimator?) {
    when (id) {
      1 -> {
        host.checkUiMenuItems()
        host.checkUiSearchFieldVisibility()
        host.checkUiTopPanelVisible()
        host.checkUiFilterTabsVisible()
        host.checkUiSearchFiltersVisibility()
        host.checkUiSearchFieldStyle()
      }
      2 -> {
        host.checkUiMenuItems()
        host.checkUiSearchFieldVisibility()
      }
      3 -> host.checkUiItemSpeedVisibility()
      4 -> {
        // Id 4 only redraws, and with no root view nothing is invalidated.
        val root = host.getFactorRootView()
        if (root != null) {
          root.invalidate()
        }
      }
      5 -> host.checkUiItemSearchVisibility()
      6 -> {
        host.checkUiMenuItems()
        host.checkUiSearchFieldVisibility()
      }
      7 -> host.checkUiForwardCommentFieldVisible()
      8 -> {
        host.checkUiFilterTabsVisible()
        host.checkUiSearchFiltersVisibility()
      }
      9 -> host.checkUiSearchFiltersVisibility()
    }
  }

  fun onFactorChangeFinished(id: Int, factor: Float, callee: FactorAnimator?) {
    val item = host.getSpeedItem()
    if (id == 3 && item != null) {
      val iconView = item.iconView
      if (iconView != null) {
        // Unchecked cast, so the speed item's icon view must hold an AnimatedVectorDrawable.
        val avd = iconView.drawable as AnimatedVectorDrawable
        if (host.getAnimatorSpeedButtonVisible().value) {
          avd.start()
          // The promo preload below runs only when the button ends visible and the performance
          // class is not 0.
          if (SharedConfig.getDevicePerformanceClass() != 0) {
            // preload the matching premium promo video
            val promo = MediaDataController.getInstance(host.getFactorAccount()).getPremiumPromo()
            val featureType = PremiumPreviewFragment.featureTypeToServerString(2)
            if (promo != null) {
              // Linear search for the first section equal to the feature string. If none matches,
              // idx stays -1 and no load is issued. The index is then used in promo.videos, so the
              // two lists must line up by position.
              var idx = -1
              for (i in promo.video_sections.indices) {
                if (promo.video_sections.get(i) == featureType) {
                  idx = i
                  break
                }
              }
              if (idx != -1) {
                FileLoader.getInstance(host.getFactorAccount()).loadFile(promo.videos.get(idx), promo, 3, 0)
              }
            }
          }
        } else {
          // reset needs API 23, so older versions hide the drawable with setVisible instead.
          if (Build.VERSION.SDK_INT >= 23) {
            avd.reset()
          } else {
            avd.setVisible(false, true)
          }
        }
      }
    }
  }

  companion object
}
