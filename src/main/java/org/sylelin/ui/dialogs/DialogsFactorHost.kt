package org.sylelin.ui.dialogs

import android.view.View

import me.vkryl.android.animator.BoolAnimator

import org.sylelin.ui.ActionBar.ActionBarMenuItem

/**
 * Seam for [DialogsFactorSection]: the views and animators it reads and the UI re-checks it
 * triggers when a factor animation changes.
 */
interface DialogsFactorHost {
  // accessors

  fun getFactorAccount(): Int

  /**
   * May be null before the view is created; repaint requests are skipped then.
   */
  fun getFactorRootView(): View?

  fun getSpeedItem(): ActionBarMenuItem?

  fun getAnimatorSpeedButtonVisible(): BoolAnimator

  // per-factor parent re-checks

  fun checkUiMenuItems()

  fun checkUiSearchFieldVisibility()

  fun checkUiTopPanelVisible()

  fun checkUiFilterTabsVisible()

  fun checkUiSearchFiltersVisibility()

  fun checkUiSearchFieldStyle()

  fun checkUiItemSearchVisibility()

  fun checkUiForwardCommentFieldVisible()

  fun checkUiItemSpeedVisibility()
}
