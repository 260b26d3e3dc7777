/*
 * Exposes a fixed set of chat message paints, text paints and drawables as non-null Kotlin
 * properties backed by the static fields of Theme. Every property has a custom getter and no
 * backing field, so each read goes back to Theme and returns whatever object Theme holds at that
 * moment; nothing is cached here. The single-object getters wrap the read in checkNotNull. Theme
 * must therefore have created these resources before any cell reads them, and a read that comes
 * too early throws IllegalStateException instead of handing out null. The array getters pass the
 * Theme value straight through.
 */
package org.sylelin.ui.cells.chatmessage

import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextPaint

import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.MsgClockDrawable

/**
 * The suppression lets the property names keep Theme's underscore style. Each property then has
 * the same name as the Theme field it reads, so a call site can switch between the two without
 * renaming.
 */
@Suppress("ObjectPropertyName")
object ChatMessageTheme {

    /**
     * These are plain Paint getters. checkNotNull throws IllegalStateException with the message
     * "Required value was null." when the Theme field is still unset, so a missing resource fails
     * at the point of access rather than later inside a draw call.
     */
    val chat_actionBackgroundGradientDarkenPaint: Paint get() = checkNotNull(Theme.chat_actionBackgroundGradientDarkenPaint)
    val chat_deleteProgressPaint: Paint get() = checkNotNull(Theme.chat_deleteProgressPaint)
    val chat_docBackPaint: Paint get() = checkNotNull(Theme.chat_docBackPaint)
    val chat_instantViewButtonPaint: Paint get() = checkNotNull(Theme.chat_instantViewButtonPaint)
    val chat_instantViewRectPaint: Paint get() = checkNotNull(Theme.chat_instantViewRectPaint)
    val chat_msgErrorPaint: Paint get() = checkNotNull(Theme.chat_msgErrorPaint)
    val chat_outUrlPaint: Paint get() = checkNotNull(Theme.chat_outUrlPaint)
    val chat_pollTimerPaint: Paint get() = checkNotNull(Theme.chat_pollTimerPaint)
    val chat_radialProgress2Paint: Paint get() = checkNotNull(Theme.chat_radialProgress2Paint)
    val chat_radialProgressPaint: Paint get() = checkNotNull(Theme.chat_radialProgressPaint)
    val chat_radialProgressPausedSeekbarPaint: Paint get() = checkNotNull(Theme.chat_radialProgressPausedSeekbarPaint)
    val chat_replyLinePaint: Paint get() = checkNotNull(Theme.chat_replyLinePaint)
    val chat_textSearchSelectionPaint: Paint get() = checkNotNull(Theme.chat_textSearchSelectionPaint)
    val chat_urlPaint: Paint get() = checkNotNull(Theme.chat_urlPaint)
    val chat_videoProgressPaint: Paint get() = checkNotNull(Theme.chat_videoProgressPaint)

    /**
     * The TextPaint getters follow the same pattern. Declaring them as TextPaint rather than Paint
     * gives callers the text-specific type without a cast, which matters for APIs such as
     * StaticLayout that take a TextPaint.
     */
    val chat_adminPaint: TextPaint get() = checkNotNull(Theme.chat_adminPaint)
    val chat_audioPerformerPaint: TextPaint get() = checkNotNull(Theme.chat_audioPerformerPaint)
    val chat_audioTimePaint: TextPaint get() = checkNotNull(Theme.chat_audioTimePaint)
    val chat_audioTitlePaint: TextPaint get() = checkNotNull(Theme.chat_audioTitlePaint)
    val chat_commentTextPaint: TextPaint get() = checkNotNull(Theme.chat_commentTextPaint)
    val chat_contactNamePaint: TextPaint get() = checkNotNull(Theme.chat_contactNamePaint)
    val chat_contactPhonePaint: TextPaint get() = checkNotNull(Theme.chat_contactPhonePaint)
    val chat_docNamePaint: TextPaint get() = checkNotNull(Theme.chat_docNamePaint)
    val chat_durationPaint: TextPaint get() = checkNotNull(Theme.chat_durationPaint)
    val chat_ephemeralPaint: TextPaint get() = checkNotNull(Theme.chat_ephemeralPaint)
    val chat_explanationTextPaint: TextPaint get() = checkNotNull(Theme.chat_explanationTextPaint)
    val chat_forwardNamePaint: TextPaint get() = checkNotNull(Theme.chat_forwardNamePaint)
    val chat_gamePaint: TextPaint get() = checkNotNull(Theme.chat_gamePaint)
    val chat_infoBoldPaint: TextPaint get() = checkNotNull(Theme.chat_infoBoldPaint)
    val chat_infoPaint: TextPaint get() = checkNotNull(Theme.chat_infoPaint)
    val chat_instantViewPaint: TextPaint get() = checkNotNull(Theme.chat_instantViewPaint)
    val chat_livePaint: TextPaint get() = checkNotNull(Theme.chat_livePaint)
    val chat_locationAddressPaint: TextPaint get() = checkNotNull(Theme.chat_locationAddressPaint)
    val chat_locationTitlePaint: TextPaint get() = checkNotNull(Theme.chat_locationTitlePaint)
    val chat_msgGameTextPaint: TextPaint get() = checkNotNull(Theme.chat_msgGameTextPaint)
    val chat_msgTextCode2Paint: TextPaint get() = checkNotNull(Theme.chat_msgTextCode2Paint)
    val chat_msgTextCode3Paint: TextPaint get() = checkNotNull(Theme.chat_msgTextCode3Paint)
    val chat_msgTextCodePaint: TextPaint get() = checkNotNull(Theme.chat_msgTextCodePaint)
    val chat_msgTextPaint: TextPaint get() = checkNotNull(Theme.chat_msgTextPaint)
    val chat_namePaint: TextPaint get() = checkNotNull(Theme.chat_namePaint)
    val chat_quoteTextPaint: TextPaint get() = checkNotNull(Theme.chat_quoteTextPaint)
    val chat_replyNamePaint: TextPaint get() = checkNotNull(Theme.chat_replyNamePaint)
    val chat_replyTextPaint: TextPaint get() = checkNotNull(Theme.chat_replyTextPaint)
    val chat_shipmentPaint: TextPaint get() = checkNotNull(Theme.chat_shipmentPaint)
    val chat_stickerCommentCountPaint: TextPaint get() = checkNotNull(Theme.chat_stickerCommentCountPaint)
    val chat_timePaint: TextPaint get() = checkNotNull(Theme.chat_timePaint)
    val chat_titleLabelTextPaint: TextPaint get() = checkNotNull(Theme.chat_titleLabelTextPaint)

    /**
     * The Drawable getters return the very object Theme holds, not a copy. Any state a caller sets
     * on it, such as bounds, alpha or a color filter, is seen by every other reader of that Theme
     * field until someone sets it again.
     */
    val chat_commentArrowDrawable: Drawable get() = checkNotNull(Theme.chat_commentArrowDrawable)
    val chat_commentDrawable: Drawable get() = checkNotNull(Theme.chat_commentDrawable)
    val chat_livePhoto: Drawable get() = checkNotNull(Theme.chat_livePhoto)
    val chat_msgCallDownGreenDrawable: Drawable get() = checkNotNull(Theme.chat_msgCallDownGreenDrawable)
    val chat_msgCallDownRedDrawable: Drawable get() = checkNotNull(Theme.chat_msgCallDownRedDrawable)
    val chat_msgCallUpGreenDrawable: Drawable get() = checkNotNull(Theme.chat_msgCallUpGreenDrawable)
    val chat_msgErrorDrawable: Drawable get() = checkNotNull(Theme.chat_msgErrorDrawable)
    val chat_msgInMenuDrawable: Drawable get() = checkNotNull(Theme.chat_msgInMenuDrawable)
    val chat_msgInMenuSelectedDrawable: Drawable get() = checkNotNull(Theme.chat_msgInMenuSelectedDrawable)
    val chat_msgInPinnedDrawable: Drawable get() = checkNotNull(Theme.chat_msgInPinnedDrawable)
    val chat_msgInPinnedSelectedDrawable: Drawable get() = checkNotNull(Theme.chat_msgInPinnedSelectedDrawable)
    val chat_msgInRepliesDrawable: Drawable get() = checkNotNull(Theme.chat_msgInRepliesDrawable)
    val chat_msgInRepliesSelectedDrawable: Drawable get() = checkNotNull(Theme.chat_msgInRepliesSelectedDrawable)
    val chat_msgInViewsDrawable: Drawable get() = checkNotNull(Theme.chat_msgInViewsDrawable)
    val chat_msgInViewsSelectedDrawable: Drawable get() = checkNotNull(Theme.chat_msgInViewsSelectedDrawable)
    val chat_msgMediaCheckDrawable: Drawable get() = checkNotNull(Theme.chat_msgMediaCheckDrawable)
    val chat_msgMediaHalfCheckDrawable: Drawable get() = checkNotNull(Theme.chat_msgMediaHalfCheckDrawable)
    val chat_msgMediaMenuDrawable: Drawable get() = checkNotNull(Theme.chat_msgMediaMenuDrawable)
    val chat_msgMediaPinnedDrawable: Drawable get() = checkNotNull(Theme.chat_msgMediaPinnedDrawable)
    val chat_msgMediaRepliesDrawable: Drawable get() = checkNotNull(Theme.chat_msgMediaRepliesDrawable)
    val chat_msgMediaViewsDrawable: Drawable get() = checkNotNull(Theme.chat_msgMediaViewsDrawable)
    val chat_msgNoSoundDrawable: Drawable get() = checkNotNull(Theme.chat_msgNoSoundDrawable)
    val chat_roundVideoShadow: Drawable get() = checkNotNull(Theme.chat_roundVideoShadow)

    /**
     * This property is typed as MsgClockDrawable rather than Drawable, so callers can use that
     * class's own members without a cast. The same non-null check applies.
     */
    val chat_msgClockDrawable: MsgClockDrawable get() = checkNotNull(Theme.chat_msgClockDrawable)

    /**
     * The array getters skip checkNotNull and return Theme's array object itself. Writing an
     * element through one of these arrays changes it for Theme and for every other reader. The
     * meaning of each slot is decided by Theme and by the code that indexes the array, not here.
     */
    val chat_msgInCallDrawable: Array<Drawable> get() = Theme.chat_msgInCallDrawable
    val chat_msgInCallSelectedDrawable: Array<Drawable> get() = Theme.chat_msgInCallSelectedDrawable
    val chat_pollCheckDrawable: Array<Drawable> get() = Theme.chat_pollCheckDrawable
    val chat_pollCrossDrawable: Array<Drawable> get() = Theme.chat_pollCrossDrawable
    val chat_psaHelpDrawable: Array<Drawable> get() = Theme.chat_psaHelpDrawable
    val chat_contactDrawable: Array<Drawable> get() = Theme.chat_contactDrawable
}
