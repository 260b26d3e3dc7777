/*
 * Declares the views and state a content-view builder needs on the dialogs screen. These cover the
 * view pages with their adapters and types, the top panel and filter tabs, the search pager and
 * layouts, action bar paint and animators, blur sources and scroll offsets. Every member is
 * abstract. Paired get and set methods let the builder both read and write screen state, such as
 * the scroll offset, the tabs animation, the tracking flags and the animating-forward state.
 * Per-page data is reached by passing a ViewPage to the page methods, and pageSet stores a page at
 * an index.
 */
package org.sylelin.ui.dialogs

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.animation.Interpolator

import me.vkryl.android.animator.BoolAnimator

import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Adapters.DialogsAdapter
import org.sylelin.ui.Components.AnimatedEmojiDrawable
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.DialogsActivityTopBubblesFadeView
import org.sylelin.ui.Components.DialogsActivityTopPanelLayout
import org.sylelin.ui.Components.FilterTabsView
import org.sylelin.ui.Components.FragmentSearchField
import org.sylelin.ui.Components.SearchViewPager
import org.sylelin.ui.Components.blur3.DownscaleScrollableNoiseSuppressor
import org.sylelin.ui.Components.blur3.source.BlurredBackgroundSourceRenderNode
import org.sylelin.ui.Components.chat.ChatInputViewsContainer
import org.sylelin.ui.DialogsActivity
import org.sylelin.ui.RightSlidingDialogContainer
import org.sylelin.ui.SearchTabsAndFiltersLayout
import org.sylelin.ui.SelectAnimatedEmojiDialog

/**
 * Views and state of the dialogs screen used to build and drive its content view: pages,
 * top panel, filter tabs, search layouts and scrolling.
 */
interface DialogsContentViewHost {
  fun getCurrentAccount(): Int
  fun getInitialDialogsType(): Int

  /**
   * Non-null here, whereas the click host returns a nullable action bar.
   */
  fun getActionBar(): ActionBar

  fun getParentLayout(): INavigationLayout?

  fun getViewPages(): Array<DialogsActivity.ViewPage>

  fun getTopPanelLayout(): DialogsActivityTopPanelLayout?

  fun setStoriesYOffset(y: Float)

  fun getTopBubblesFadeView(): DialogsActivityTopBubblesFadeView?

  fun getFilterTabsView(): FilterTabsView

  fun getCommentView(): ChatActivityEnterView

  fun getChatInputViewsContainer(): ChatInputViewsContainer?

  fun getFragmentSearchField(): FragmentSearchField?

  fun pageDialogsType(page: DialogsActivity.ViewPage): Int

  fun pageDialogsAdapter(page: DialogsActivity.ViewPage): DialogsAdapter

  fun pageSelectedType(page: DialogsActivity.ViewPage): Int

  /**
   * Writes the value that pageSelectedType returns for the same page.
   */
  fun pageSetSelectedType(page: DialogsActivity.ViewPage,
      type: Int)

  fun getFragmentResourceProvider(): Theme.ResourcesProvider?

  fun getThemedColor(key: Int): Int

  fun getWhiteActionBar(): Boolean

  /**
   * Nullable and replaced through setTabsAnimation. Whether a tab animation is running is a
   * separate flag read and written through the in-progress pair below.
   */
  fun getTabsAnimation(): AnimatorSet?

  fun setTabsAnimation(v: AnimatorSet?)

  fun getTabsAnimationInProgress(): Boolean

  fun setTabsAnimationInProgress(v: Boolean)

  fun updateFloatingButtonOffset()

  fun getActionBarColorAnimator(): ValueAnimator

  fun getActionBarDefaultPaint(): Paint

  fun getDialogStoriesCell(): View?

  fun showScrollbars(v: Boolean)

  fun getSearchViewPager(): SearchViewPager?

  fun getDoneItem(): ActionBarMenuItem?

  fun getCanShowFilterTabsView(): Boolean

  /**
   * Read through getScrollYOffset but written through setScrollY, so the getter and setter names
   * differ.
   */
  fun getScrollYOffset(): Float

  fun setScrollY(v: Float)

  /**
   * Flag that the builder can both read and clear through setInvalidateScrollY.
   */
  fun getInvalidateScrollY(): Boolean

  fun setInvalidateScrollY(v: Boolean)

  fun getAdditionalOffset(): Float

  fun setAdditionalOffset(v: Float)

  fun getBlurredView(): View

  fun getSearching(): Boolean

  fun getSearchViewPagerTranslationY(): Float

  fun getSearchTabsAndFiltersLayout(): SearchTabsAndFiltersLayout?

  fun pageSet(index: Int,
      page: DialogsActivity.ViewPage)

  fun getProgressToActionMode(): Float

  fun getActionModeAdditionalHeight(): Int

  fun getAdditionalListHeightDp(): Int

  /**
   * Nullable, so any use of the filter-tabs visibility animator needs a null check.
   */
  fun getAnimatorFilterTabsVisible(): BoolAnimator?

  fun getSearchFieldAdditionOffset(): Float

  /**
   * Returned as an Int while the scroll offset itself is a Float.
   */
  fun getMaxScrollYOffset(): Int

  fun getMaximumVelocity(): Int

  fun getSearchAnimationProgress(): Float

  fun getSlideFragmentProgress(): Float

  fun getHasMainTabs(): Boolean

  fun getRightSlidingDialogContainer(): RightSlidingDialogContainer?

  fun getRightFragmentTransitionInProgress(): Boolean

  fun getRightFragmentTransitionIsOpen(): Boolean

  fun getAnimatingForward(): Boolean

  /**
   * Takes the page whose list load should be checked, rather than acting on all pages.
   */
  fun checkListLoad(executor: DialogsActivity.ViewPage)

  fun getDialogStoriesCellVisible(): Boolean

  fun updateStoriesViewAlpha(v: Float)

  fun updateCounters(animated: Boolean)

  /**
   * Nullable and stored back through setSelectAnimatedEmojiDialog, so passing null clears the
   * stored window.
   */
  fun getSelectAnimatedEmojiDialog(): SelectAnimatedEmojiDialog.SelectAnimatedEmojiDialogWindow?

  fun setSelectAnimatedEmojiDialog(v: SelectAnimatedEmojiDialog.SelectAnimatedEmojiDialogWindow?)

  fun pageIsLocked(executor: DialogsActivity.ViewPage): Boolean

  fun getIBlur3SourceGlassFrosted(): BlurredBackgroundSourceRenderNode

  fun getScrollableViewNoiseSuppressor(): DownscaleScrollableNoiseSuppressor

  fun getNavigationBarHeight(): Int

  fun getStatusDrawable(): AnimatedEmojiDrawable.SwapAnimatedEmojiDrawable

  fun isPreviewMode(): Boolean

  fun isSlideBackTransition(): Boolean

  fun getHasStories(): Boolean

  fun setAllowMoving(v: Boolean)

  fun getInterpolator(): Interpolator?

  fun getFixScrollYAfterArchiveOpened(): Boolean

  fun safeModeBannerShift(): Int

  fun getSearchWasFullyShowed(): Boolean

  fun getSlideAmplitudeDp(): Int

  fun setTabsYOffset(v: Float)

  fun checkUiSearchPagesPaddings(depth: Boolean)

  /**
   * Paired with setMaybeStartTracking; the started-tracking pair further down is a separate flag
   * with its own getter and setter.
   */
  fun getMaybeStartTracking(): Boolean

  fun setMaybeStartTracking(v: Boolean)

  fun setFixScrollYAfterArchiveOpened(v: Boolean)

  fun setWasDrawn(tab: Boolean)

  fun getBackAnimation(): Boolean

  fun setBackAnimation(v: Boolean)

  fun showLimitReachedBottomSheet()

  fun getStartedTracking(): Boolean

  fun setStartedTracking(delegate: Boolean)

  fun getSlideFragmentLite(): Boolean

  fun blur3InvalidateBlur()

  fun updateContextViewPosition()

  fun setAnimatingForward(v: Boolean)

  /**
   * The Boolean chooses whether the switch is animated.
   */
  fun switchToCurrentSelectedMode(animated: Boolean)

  fun hasHiddenArchive(): Boolean

  fun getWaitingForScrollFinished(): Boolean

  fun getSearchIsShowed(): Boolean

  /**
   * Draws onto the canvas it is given, at an integer anchorX, instead of drawing through a view of
   * its own.
   */
  fun drawHeaderShadow(canvas: Canvas,
      anchorX: Int)
}
