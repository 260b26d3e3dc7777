/*
 * Defines the operations that the gifts module provides and that Gifts.facade() returns: finding
 * and loading star gifts, opening gift, auction and offer sheets, the star-gift message layout,
 * card and ribbon drawables, and profile gift views. Gifts forwards its layout and drawable calls
 * here only after the facade lookup succeeds. For views and messages, it also forwards them only
 * when they are non-null, which matches the non-null parameters below.
 */
package org.sylelin.modules.gifts

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.Utilities
import org.sylelin.tgnet.TLRPC.TL_messageActionStarGiftPurchaseOffer
import org.sylelin.tgnet.TLRPC.TL_webPageAttributeStarGiftAuction
import org.sylelin.tgnet.tl.TL_stars
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ProfileActivity

interface GiftsFeature {

    fun findUserStarGift(startFromId: Int, slug: Long): TL_stars.SavedStarGift?
    fun loadStarGifts(classGuid: Int)
    fun openUniqueStarGiftSheet(context: Context, currentAccount: Int, peerId: Long, resourcesProvider: Theme.ResourcesProvider?, slug: String, uniqueGift: TL_stars.TL_starGiftUnique): Boolean
    fun openStarGiftSheet(context: Context, currentAccount: Int, dialogId: Long, resourcesProvider: Theme.ResourcesProvider?, messageObject: MessageObject): Boolean
    fun openSavedStarGiftSheet(context: Context, currentAccount: Int, dialogId: Long, resourcesProvider: Theme.ResourcesProvider?, savedGift: TL_stars.SavedStarGift, me: Boolean): Boolean
    fun openGiftAuctionBySlug(context: Activity, currentAccount: Int, slug: String, populate: Boolean): Boolean
    fun openOfferAcceptAlert(fragment: BaseFragment, context: Context, resourcesProvider: Theme.ResourcesProvider?, currentAccount: Int, peerId: Long, senderId: Int, offer: TL_messageActionStarGiftPurchaseOffer): Boolean
    /**
     * Returns a non-null View; Gifts.createStarGiftLayout is nullable only because the facade
     * lookup can fail.
     */
    fun createStarGiftLayout(context: Context, currentAccount: Int, resourcesProvider: Theme.ResourcesProvider?): View
    fun setStarGiftLayoutMessage(view: View, messageObject: MessageObject, animated: Boolean)
    fun attachStarGiftLayout(view: View)
    fun detachStarGiftLayout(view: View)
    fun onStarGiftLayoutTouch(view: View, x: Float, y: Float, event: MotionEvent): Boolean
    fun hasStarGiftLayoutContent(view: View): Boolean
    fun createCardBackground(context: Context, resourcesProvider: Theme.ResourcesProvider?, radiusDp: Float): Drawable
    fun createRibbonDrawable(context: Context): Drawable
    /**
     * gifts and callback are star-projected, so the compiler does not check their element and
     * argument types at call sites.
     */
    fun openGiftSheet(context: Context, currentAccount: Int, peerId: Long, gifts: List<*>, me: Boolean, callback: Utilities.Callback<*>): Boolean

    fun createProfileGiftsView(context: Context, ntype: Int, dialogId: Long, listView: View, avatarImageView: ProfileActivity.AvatarImageView?, resourcesProvider: Theme.ResourcesProvider?): View

    /**
     * host carries callbacks from the container back to the profile, for reordering state and
     * color processing.
     */
    fun createProfileGiftsContainer(parentFragment: BaseFragment, context: Context, currentAccount: Int, dialogId: Long, resourcesProvider: Theme.ResourcesProvider?, host: ProfileGiftsContainerPort.Host): ProfileGiftsContainerPort
    /**
     * gift and auction may both be null, yet a non-null Drawable must still be returned.
     */
    fun createStarGiftLinkPreviewIcon(itemView: View, gift: TL_stars.StarGift?, auction: TL_webPageAttributeStarGiftAuction?): Drawable
    fun drawProfileAnimatedPattern(canvas: Canvas, pattern: Drawable?, currentAccount: Int, dialogId: Float, alpha: Float, bounds: RectF?, radius: Float)
}
