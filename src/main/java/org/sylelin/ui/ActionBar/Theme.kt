/*
 * Holds the app's colour state as parallel arrays indexed by the Int key constants: defaultColors
 * (the light palette), colors (the live table every getColor reads), changed (which keys setColor
 * overrode) and a darkColors table built on first use. applyTheme is the main writer: for a theme
 * without a packageId it copies the light or dark table into colors, clears changed and saves the
 * choice; for every theme it then sets the active theme, refreshes the shared paints and posts
 * didSetNewTheme, in that order. The drawable factories and the cached icons read colors at the
 * moment they are called, so they show a new theme only when asked again. Initialisation order
 * matters: the paints are created before the last init block, which colours them.
 */
package org.sylelin.ui.ActionBar

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.content.res.ColorStateList
import android.content.res.Resources
import android.text.TextPaint

/**
 * The app's colours: every colour key is an Int index into the current colour table, which starts
 * from a light default palette. Keys are read with [getColor] (through a [ResourcesProvider] when a
 * screen has its own colours) and changed with [setColor].
 */
object Theme {

    /** A screen's own colour source; screens without one read the global table. */
    fun interface ResourcesProvider {
        /**
         * The only abstract member, which makes this a fun interface: a lambda from key to colour
         * is a full provider, and every other member falls back to the defaults below.
         */
        fun getColor(key: Int): Int
        /**
         * Same as getColor unless overridden; no separate default table is consulted.
         */
        fun getColorOrDefault(key: Int): Int = getColor(key)
        /**
         * Without an override, a provider reports the global current theme's darkness, not
         * anything derived from its own colours.
         */
        fun isDark(): Boolean = isCurrentThemeDark()
        /**
         * Null means the provider has no drawable of its own under that key.
         */
        fun getDrawable(drawableKey: String): Drawable? = null
        /**
         * Null means the provider has no paint of its own under that key.
         */
        fun getPaint(paintKey: String): Paint? = null
        /**
         * Without an override, a provider reports no gradient service, like
         * Theme.hasGradientService.
         */
        fun hasGradientService(): Boolean = false
        fun applyServiceShaderMatrix(w: Int, h: Int, translationX: Float, translationY: Float) {}
    }

    /** A named theme; the current one decides whether the app is dark. */
    class ThemeInfo {
        /**
         * The key in the themes map and the value applyTheme saves to preferences; a null name is
         * never registered in the map.
         */
        @JvmField var name: String? = null
        @JvmField var account: Int = 0
        /**
         * Non-null makes applyTheme treat the theme as an overlay that leaves colors, changed and
         * the saved preferences untouched.
         */
        @JvmField var packageId: String? = null
        /**
         * Overwritten by applyTheme with its nightTheme argument, so the flag set when the object
         * is created does not survive being applied.
         */
        @JvmField var dark: Boolean = false

        fun isDark(): Boolean = dark
        /**
         * Returns name, the same string used as the key in the themes map.
         */
        fun getKey(): String? = name
    }

    /**
     * Every key is a dense index from 0 to 822 into defaultColors, darkColors, colors and changed,
     * so a key's number must match its entry's position in defaultColors. Adding a key means
     * renumbering every later key, inserting its default at the same position and raising
     * KEYS_COUNT. Because these are const val, their numbers are inlined into callers at compile
     * time, so renumbering requires recompiling everything that uses them.
     */
    const val key_actionBarActionModeDefault: Int = 0
    const val key_actionBarActionModeDefaultIcon: Int = 1
    const val key_actionBarActionModeDefaultSelector: Int = 2
    const val key_actionBarActionModeDefaultTop: Int = 3
    const val key_actionBarActionModeReaction: Int = 4
    const val key_actionBarActionModeReactionDot: Int = 5
    const val key_actionBarActionModeReactionText: Int = 6
    const val key_actionBarBrowser: Int = 7
    /**
     * Inside keys 0 through 29, so darkColors keeps its light colour and the action bar looks the
     * same in the dark table.
     */
    const val key_actionBarDefault: Int = 8
    const val key_actionBarDefaultArchived: Int = 9
    const val key_actionBarDefaultArchivedIcon: Int = 10
    const val key_actionBarDefaultArchivedSearch: Int = 11
    const val key_actionBarDefaultArchivedSearchPlaceholder: Int = 12
    const val key_actionBarDefaultArchivedSelector: Int = 13
    const val key_actionBarDefaultArchivedTitle: Int = 14
    const val key_actionBarDefaultIcon: Int = 15
    const val key_actionBarDefaultSearch: Int = 16
    const val key_actionBarDefaultSearchPlaceholder: Int = 17
    const val key_actionBarDefaultSelector: Int = 18
    const val key_actionBarDefaultSubmenuBackground: Int = 19
    const val key_actionBarDefaultSubmenuItem: Int = 20
    const val key_actionBarDefaultSubmenuItemIcon: Int = 21
    const val key_actionBarDefaultSubmenuSeparator: Int = 22
    const val key_actionBarDefaultSubtitle: Int = 23
    const val key_actionBarDefaultTitle: Int = 24
    const val key_actionBarTabActiveText: Int = 25
    const val key_actionBarTabLine: Int = 26
    const val key_actionBarTabSelector: Int = 27
    const val key_actionBarTabUnactiveText: Int = 28
    /**
     * The last of keys 0 through 29, which darkColors copies unchanged because its test is key <=
     * key_actionBarWhiteSelector; a key inserted before this one joins that kept block.
     */
    const val key_actionBarWhiteSelector: Int = 29
    /**
     * The first key that darkColors inverts: the avatar action-bar keys fall outside every kept
     * range.
     */
    const val key_avatar_actionBarIconBlue: Int = 30
    const val key_avatar_actionBarSelectorBlue: Int = 31
    /**
     * The background2 keys, 32 through 39, are inverted in the dark table, unlike the 43 through
     * 52 block further down.
     */
    const val key_avatar_background2Blue: Int = 32
    const val key_avatar_background2Cyan: Int = 33
    const val key_avatar_background2Green: Int = 34
    const val key_avatar_background2Orange: Int = 35
    const val key_avatar_background2Pink: Int = 36
    const val key_avatar_background2Red: Int = 37
    const val key_avatar_background2Saved: Int = 38
    const val key_avatar_background2Violet: Int = 39
    const val key_avatar_backgroundActionBarBlue: Int = 40
    const val key_avatar_backgroundArchived: Int = 41
    const val key_avatar_backgroundArchivedHidden: Int = 42
    /**
     * Start of the range key_avatar_backgroundBlue..key_avatar_backgroundViolet that darkColors
     * keeps; the range goes by number, so every key between these two names is kept as well.
     */
    const val key_avatar_backgroundBlue: Int = 43
    const val key_avatar_backgroundCyan: Int = 44
    /**
     * Lies inside the kept 43 through 52 range by number, so darkColors leaves it as in the light
     * palette.
     */
    const val key_avatar_backgroundGray: Int = 45
    const val key_avatar_backgroundGreen: Int = 46
    /**
     * Also inside the kept 43 through 52 range, so darkColors keeps it like the other avatar
     * backgrounds.
     */
    const val key_avatar_backgroundInProfileBlue: Int = 47
    const val key_avatar_backgroundOrange: Int = 48
    const val key_avatar_backgroundPink: Int = 49
    const val key_avatar_backgroundRed: Int = 50
    /**
     * Inside the kept range by number as well.
     */
    const val key_avatar_backgroundSaved: Int = 51
    /**
     * End of the kept avatar range; keys 53 through 60 after it are inverted again.
     */
    const val key_avatar_backgroundViolet: Int = 52
    /**
     * keys_avatar_nameInMessage lists the seven nameInMessage keys in its own order, not in the
     * order of these numbers.
     */
    const val key_avatar_nameInMessageBlue: Int = 53
    const val key_avatar_nameInMessageCyan: Int = 54
    const val key_avatar_nameInMessageGreen: Int = 55
    const val key_avatar_nameInMessageOrange: Int = 56
    const val key_avatar_nameInMessagePink: Int = 57
    const val key_avatar_nameInMessageRed: Int = 58
    const val key_avatar_nameInMessageViolet: Int = 59
    const val key_avatar_subtitleInProfileBlue: Int = 60
    /**
     * Key 61, the one key outside the two ranges that darkColors keeps unchanged.
     */
    const val key_avatar_text: Int = 61
    const val key_botKeyboard_button_danger: Int = 62
    const val key_botKeyboard_button_primary: Int = 63
    const val key_botKeyboard_button_success: Int = 64
    const val key_bot_loadingIcon: Int = 65
    const val key_buttonNeutral: Int = 66
    const val key_buttonNeutralText: Int = 67
    const val key_calls_callReceivedGreenIcon: Int = 68
    const val key_calls_callReceivedRedIcon: Int = 69
    const val key_changephoneinfo_image2: Int = 70
    const val key_chat_BlurAlpha: Int = 71
    const val key_chat_BlurAlphaSlow: Int = 72
    const val key_chat_TextSelectionCursor: Int = 73
    const val key_chat_addContact: Int = 74
    const val key_chat_attachActiveTab: Int = 75
    const val key_chat_attachAudioBackground: Int = 76
    const val key_chat_attachCheckBoxBackground: Int = 77
    const val key_chat_attachCheckBoxCheck: Int = 78
    const val key_chat_attachContactBackground: Int = 79
    const val key_chat_attachContactText: Int = 80
    const val key_chat_attachEmptyImage: Int = 81
    const val key_chat_attachGalleryBackground: Int = 82
    const val key_chat_attachIcon: Int = 83
    const val key_chat_attachLocationBackground: Int = 84
    const val key_chat_attachPermissionImage: Int = 85
    const val key_chat_attachPermissionMark: Int = 86
    const val key_chat_attachPermissionText: Int = 87
    const val key_chat_attachPhotoBackground: Int = 88
    const val key_chat_attachPollBackground: Int = 89
    const val key_chat_attachUnactiveTab: Int = 90
    const val key_chat_botButtonText: Int = 91
    const val key_chat_botKeyboardButtonBackground: Int = 92
    const val key_chat_botKeyboardButtonBackgroundPressed: Int = 93
    const val key_chat_botKeyboardButtonText: Int = 94
    const val key_chat_botSwitchToInlineText: Int = 95
    const val key_chat_editMediaButton: Int = 96
    const val key_chat_emojiBottomPanelIcon: Int = 97
    const val key_chat_emojiPanelBackground: Int = 98
    const val key_chat_emojiPanelBackspace: Int = 99
    const val key_chat_emojiPanelEmptyText: Int = 100
    const val key_chat_emojiPanelIcon: Int = 101
    const val key_chat_emojiPanelIconSelected: Int = 102
    const val key_chat_emojiPanelNewTrending: Int = 103
    const val key_chat_emojiPanelShadowLine: Int = 104
    const val key_chat_emojiPanelStickerPackSelector: Int = 105
    const val key_chat_emojiPanelStickerPackSelectorLine: Int = 106
    const val key_chat_emojiPanelStickerSetName: Int = 107
    const val key_chat_emojiPanelStickerSetNameHighlight: Int = 108
    const val key_chat_emojiPanelStickerSetNameIcon: Int = 109
    const val key_chat_emojiPanelTrendingDescription: Int = 110
    const val key_chat_emojiPanelTrendingTitle: Int = 111
    const val key_chat_emojiSearchBackground: Int = 112
    const val key_chat_emojiSearchIcon: Int = 113
    const val key_chat_fieldOverlayText: Int = 114
    const val key_chat_gifSaveHintBackground: Int = 115
    const val key_chat_gifSaveHintText: Int = 116
    const val key_chat_goDownButton: Int = 117
    const val key_chat_goDownButtonCounter: Int = 118
    const val key_chat_goDownButtonCounterBackground: Int = 119
    const val key_chat_inAdminSelectedText: Int = 120
    const val key_chat_inAdminText: Int = 121
    const val key_chat_inArticleCodeBackground: Int = 122
    const val key_chat_inArticleCodeScrollbar: Int = 123
    const val key_chat_inArticleCodeScrollbarBackground: Int = 124
    const val key_chat_inArticleDetailsArrow: Int = 125
    const val key_chat_inArticleDetailsLine: Int = 126
    const val key_chat_inAudioCacheSeekbar: Int = 127
    const val key_chat_inAudioDurationSelectedText: Int = 128
    const val key_chat_inAudioDurationText: Int = 129
    const val key_chat_inAudioPerformerSelectedText: Int = 130
    const val key_chat_inAudioPerformerText: Int = 131
    const val key_chat_inAudioProgress: Int = 132
    const val key_chat_inAudioSeekbar: Int = 133
    const val key_chat_inAudioSeekbarFill: Int = 134
    const val key_chat_inAudioSeekbarSelected: Int = 135
    const val key_chat_inAudioSelectedProgress: Int = 136
    const val key_chat_inAudioTitleText: Int = 137
    /**
     * MessageDrawable fills incoming, unselected bubbles with this key.
     */
    const val key_chat_inBubble: Int = 138
    const val key_chat_inBubbleLocationPlaceholder: Int = 139
    /**
     * Fill of selected incoming bubbles in MessageDrawable, and the incoming background of
     * IvButtonColors.DEFAULT and DEFAULT_IN_TEXT.
     */
    const val key_chat_inBubbleSelected: Int = 140
    /**
     * The incoming pressed background of IvButtonColors.DEFAULT and DEFAULT_IN_TEXT.
     */
    const val key_chat_inBubbleSelectedOverlay: Int = 141
    /**
     * chat_roundVideoShadow draws a 40 dp circle in this colour.
     */
    const val key_chat_inBubbleShadow: Int = 142
    const val key_chat_inCodeBackground: Int = 143
    const val key_chat_inContactBackground: Int = 144
    /**
     * chat_contactDrawable[0] draws a 24 dp circle in this colour.
     */
    const val key_chat_inContactIcon: Int = 145
    const val key_chat_inContactNameText: Int = 146
    const val key_chat_inContactPhoneSelectedText: Int = 147
    const val key_chat_inContactPhoneText: Int = 148
    const val key_chat_inDivider: Int = 149
    const val key_chat_inFileBackground: Int = 150
    const val key_chat_inFileBackgroundSelected: Int = 151
    const val key_chat_inFileInfoSelectedText: Int = 152
    const val key_chat_inFileInfoText: Int = 153
    const val key_chat_inFileNameText: Int = 154
    const val key_chat_inFileProgress: Int = 155
    const val key_chat_inFileProgressSelected: Int = 156
    /**
     * refreshThemeColors gives chat_namePaint this colour.
     */
    const val key_chat_inForwardedNameText: Int = 157
    /**
     * chat_msgCallDownGreenDrawable is drawn in this colour; the outgoing call-up icon reads
     * key_chat_outGreenCall instead.
     */
    const val key_chat_inGreenCall: Int = 158
    /**
     * Incoming text of IvButtonColors.DEFAULT, and the colour of both comment icons and of both
     * chat_msgInCallDrawable entries.
     */
    const val key_chat_inInstant: Int = 159
    /**
     * Colour of both chat_msgInCallSelectedDrawable entries.
     */
    const val key_chat_inInstantSelected: Int = 160
    const val key_chat_inLoader: Int = 161
    const val key_chat_inLoaderPhoto: Int = 162
    const val key_chat_inLoaderSelected: Int = 163
    const val key_chat_inLocationBackground: Int = 164
    /**
     * getThemeDrawable("drawableLocationIn") draws a 24 dp rectangle in this colour.
     */
    const val key_chat_inLocationIcon: Int = 165
    const val key_chat_inMediaIcon: Int = 166
    const val key_chat_inMediaIconSelected: Int = 167
    /**
     * getThemeDrawable("drawableMsgInMenu") and chat_msgInMenuDrawable draw a 4 dp circle in this
     * colour.
     */
    const val key_chat_inMenu: Int = 168
    /**
     * chat_msgInMenuSelectedDrawable draws a 4 dp circle in this colour, under its own cache name.
     */
    const val key_chat_inMenuSelected: Int = 169
    /**
     * chat_pollCheckDrawable[0] draws a 12 dp circle in this colour.
     */
    const val key_chat_inPollCorrectAnswer: Int = 170
    /**
     * chat_pollCrossDrawable[0] draws a 12 dp circle in this colour.
     */
    const val key_chat_inPollWrongAnswer: Int = 171
    const val key_chat_inPreviewInstantText: Int = 172
    const val key_chat_inPreviewLine: Int = 173
    const val key_chat_inPsaNameText: Int = 174
    const val key_chat_inQuote: Int = 175
    const val key_chat_inReactionButtonBackground: Int = 176
    const val key_chat_inReactionButtonText: Int = 177
    const val key_chat_inReactionButtonTextSelected: Int = 178
    const val key_chat_inReplyLine: Int = 179
    const val key_chat_inReplyMediaMessageSelectedText: Int = 180
    const val key_chat_inReplyMediaMessageText: Int = 181
    const val key_chat_inReplyMessageText: Int = 182
    const val key_chat_inReplyNameText: Int = 183
    const val key_chat_inSentClock: Int = 184
    const val key_chat_inSentClockSelected: Int = 185
    const val key_chat_inSiteNameText: Int = 186
    const val key_chat_inTableBackground: Int = 187
    const val key_chat_inTableBorder: Int = 188
    const val key_chat_inTextSelectionHighlight: Int = 189
    const val key_chat_inTimeSelectedText: Int = 190
    /**
     * chat_timePaint takes this key, the incoming one, in refreshThemeColors.
     */
    const val key_chat_inTimeText: Int = 191
    const val key_chat_inVenueInfoSelectedText: Int = 192
    const val key_chat_inVenueInfoText: Int = 193
    const val key_chat_inViaBotNameText: Int = 194
    /**
     * The incoming views, replies and pinned icons and chat_psaHelpDrawable[0] all read this key;
     * their different cache names keep them as separate drawable objects.
     */
    const val key_chat_inViews: Int = 195
    /**
     * The selected incoming views, replies and pinned icons read this key.
     */
    const val key_chat_inViewsSelected: Int = 196
    const val key_chat_inVoiceSeekbar: Int = 197
    const val key_chat_inVoiceSeekbarFill: Int = 198
    const val key_chat_inVoiceSeekbarSelected: Int = 199
    const val key_chat_inlineResultIcon: Int = 200
    /**
     * chat_urlPaint takes this key in refreshThemeColors; chat_outUrlPaint is not recoloured
     * there.
     */
    const val key_chat_linkSelectBackground: Int = 201
    const val key_chat_lockIcon: Int = 202
    const val key_chat_mediaInfoText: Int = 203
    const val key_chat_mediaLoaderPhoto: Int = 204
    const val key_chat_mediaLoaderPhotoIcon: Int = 205
    const val key_chat_mediaLoaderPhotoIconSelected: Int = 206
    const val key_chat_mediaLoaderPhotoSelected: Int = 207
    /**
     * chat_msgMediaMenuDrawable draws a 4 dp circle in this colour.
     */
    const val key_chat_mediaMenu: Int = 208
    const val key_chat_mediaProgress: Int = 209
    /**
     * Read by both the 10 dp media check and the 8 dp media half-check, which are cached under
     * different names.
     */
    const val key_chat_mediaSentCheck: Int = 210
    const val key_chat_mediaSentClock: Int = 211
    const val key_chat_mediaTimeBackground: Int = 212
    /**
     * chat_livePhoto (a 16 dp circle) and chat_msgNoSoundDrawable (a 12 dp rectangle) share this
     * key.
     */
    const val key_chat_mediaTimeText: Int = 213
    /**
     * The media pinned, replies and views icons share this key.
     */
    const val key_chat_mediaViews: Int = 214
    /**
     * Incoming text colour of IvButtonColors.DEFAULT_IN_TEXT; the next key is its outgoing one.
     */
    const val key_chat_messageLinkIn: Int = 215
    const val key_chat_messageLinkOut: Int = 216
    const val key_chat_messagePanelBackground: Int = 217
    const val key_chat_messagePanelCancelInlineBot: Int = 218
    const val key_chat_messagePanelCursor: Int = 219
    const val key_chat_messagePanelHint: Int = 220
    const val key_chat_messagePanelIcons: Int = 221
    const val key_chat_messagePanelSend: Int = 222
    const val key_chat_messagePanelShadow: Int = 223
    const val key_chat_messagePanelText: Int = 224
    const val key_chat_messagePanelVoiceBackground: Int = 225
    const val key_chat_messagePanelVoiceDelete: Int = 226
    const val key_chat_messagePanelVoiceDuration: Int = 227
    const val key_chat_messagePanelVoiceLock: Int = 228
    const val key_chat_messagePanelVoiceLockBackground: Int = 229
    const val key_chat_messagePanelVoiceLockShadow: Int = 230
    const val key_chat_messagePanelVoicePressed: Int = 231
    /**
     * chat_msgTextPaint takes this incoming key in refreshThemeColors; key_chat_messageTextOut is
     * not read there.
     */
    const val key_chat_messageTextIn: Int = 232
    const val key_chat_messageTextOut: Int = 233
    const val key_chat_msgIvButtonDangerIn: Int = 234
    const val key_chat_msgIvButtonDangerInPressed: Int = 235
    const val key_chat_msgIvButtonDangerInText: Int = 236
    const val key_chat_msgIvButtonDangerOut: Int = 237
    const val key_chat_msgIvButtonDangerOutPressed: Int = 238
    const val key_chat_msgIvButtonDangerOutText: Int = 239
    const val key_chat_msgIvButtonDefaultIn: Int = 240
    const val key_chat_msgIvButtonDefaultInPressed: Int = 241
    const val key_chat_msgIvButtonDefaultInText: Int = 242
    const val key_chat_msgIvButtonDefaultInlineIn: Int = 243
    const val key_chat_msgIvButtonDefaultInlineInPressed: Int = 244
    const val key_chat_msgIvButtonDefaultInlineInText: Int = 245
    const val key_chat_msgIvButtonDefaultInlineOut: Int = 246
    const val key_chat_msgIvButtonDefaultInlineOutPressed: Int = 247
    const val key_chat_msgIvButtonDefaultInlineOutText: Int = 248
    const val key_chat_msgIvButtonDefaultOut: Int = 249
    const val key_chat_msgIvButtonDefaultOutPressed: Int = 250
    const val key_chat_msgIvButtonDefaultOutText: Int = 251
    const val key_chat_msgIvButtonPrimaryIn: Int = 252
    const val key_chat_msgIvButtonPrimaryInPressed: Int = 253
    const val key_chat_msgIvButtonPrimaryInText: Int = 254
    const val key_chat_msgIvButtonPrimaryOut: Int = 255
    const val key_chat_msgIvButtonPrimaryOutPressed: Int = 256
    const val key_chat_msgIvButtonPrimaryOutText: Int = 257
    const val key_chat_msgIvButtonSuccessIn: Int = 258
    const val key_chat_msgIvButtonSuccessInPressed: Int = 259
    const val key_chat_msgIvButtonSuccessInText: Int = 260
    const val key_chat_msgIvButtonSuccessOut: Int = 261
    const val key_chat_msgIvButtonSuccessOutPressed: Int = 262
    const val key_chat_msgIvButtonSuccessOutText: Int = 263
    const val key_chat_muteIcon: Int = 264
    const val key_chat_outAdminSelectedText: Int = 265
    const val key_chat_outAdminText: Int = 266
    const val key_chat_outArticleCodeBackground: Int = 267
    const val key_chat_outArticleCodeScrollbar: Int = 268
    const val key_chat_outArticleCodeScrollbarBackground: Int = 269
    const val key_chat_outArticleDetailsArrow: Int = 270
    const val key_chat_outArticleDetailsLine: Int = 271
    const val key_chat_outAudioCacheSeekbar: Int = 272
    const val key_chat_outAudioDurationSelectedText: Int = 273
    const val key_chat_outAudioDurationText: Int = 274
    const val key_chat_outAudioPerformerSelectedText: Int = 275
    const val key_chat_outAudioPerformerText: Int = 276
    const val key_chat_outAudioProgress: Int = 277
    const val key_chat_outAudioSeekbar: Int = 278
    const val key_chat_outAudioSeekbarFill: Int = 279
    const val key_chat_outAudioSeekbarSelected: Int = 280
    const val key_chat_outAudioSelectedProgress: Int = 281
    const val key_chat_outAudioTitleText: Int = 282
    /**
     * MessageDrawable fills outgoing, unselected bubbles with this key.
     */
    const val key_chat_outBubble: Int = 283
    const val key_chat_outBubbleGradient1: Int = 284
    const val key_chat_outBubbleGradient2: Int = 285
    const val key_chat_outBubbleGradient3: Int = 286
    const val key_chat_outBubbleGradientAnimated: Int = 287
    const val key_chat_outBubbleGradientSelectedOverlay: Int = 288
    const val key_chat_outBubbleLocationPlaceholder: Int = 289
    /**
     * Fill of selected outgoing bubbles, and the outgoing background of IvButtonColors.DEFAULT and
     * DEFAULT_IN_TEXT.
     */
    const val key_chat_outBubbleSelected: Int = 290
    /**
     * The outgoing pressed background of IvButtonColors.DEFAULT and DEFAULT_IN_TEXT.
     */
    const val key_chat_outBubbleSelectedOverlay: Int = 291
    const val key_chat_outBubbleShadow: Int = 292
    const val key_chat_outCodeBackground: Int = 293
    const val key_chat_outContactBackground: Int = 294
    /**
     * chat_contactDrawable[1] draws a 24 dp circle in this colour.
     */
    const val key_chat_outContactIcon: Int = 295
    const val key_chat_outContactNameText: Int = 296
    const val key_chat_outContactPhoneSelectedText: Int = 297
    const val key_chat_outContactPhoneText: Int = 298
    const val key_chat_outDivider: Int = 299
    const val key_chat_outFileBackground: Int = 300
    const val key_chat_outFileBackgroundSelected: Int = 301
    const val key_chat_outFileInfoSelectedText: Int = 302
    const val key_chat_outFileInfoText: Int = 303
    const val key_chat_outFileNameText: Int = 304
    const val key_chat_outFileProgress: Int = 305
    const val key_chat_outFileProgressSelected: Int = 306
    const val key_chat_outForwardedNameText: Int = 307
    /**
     * chat_msgCallUpGreenDrawable draws a 12 dp rectangle in this colour.
     */
    const val key_chat_outGreenCall: Int = 308
    /**
     * Outgoing text of IvButtonColors.DEFAULT.
     */
    const val key_chat_outInstant: Int = 309
    const val key_chat_outInstantSelected: Int = 310
    const val key_chat_outLinkSelectBackground: Int = 311
    const val key_chat_outLoader: Int = 312
    const val key_chat_outLoaderSelected: Int = 313
    /**
     * getThemeDrawable("drawableLocationOut") draws a 24 dp rectangle in this colour.
     */
    const val key_chat_outLocationIcon: Int = 314
    const val key_chat_outMediaIcon: Int = 315
    const val key_chat_outMediaIconSelected: Int = 316
    /**
     * getThemeDrawable("drawableMsgOutMenu") draws a 4 dp circle in this colour.
     */
    const val key_chat_outMenu: Int = 317
    const val key_chat_outMenuSelected: Int = 318
    /**
     * chat_pollCheckDrawable[1] draws a 12 dp circle in this colour.
     */
    const val key_chat_outPollCorrectAnswer: Int = 319
    /**
     * chat_pollCrossDrawable[1] draws a 12 dp circle in this colour.
     */
    const val key_chat_outPollWrongAnswer: Int = 320
    const val key_chat_outPreviewInstantText: Int = 321
    const val key_chat_outPreviewLine: Int = 322
    const val key_chat_outPsaNameText: Int = 323
    const val key_chat_outQuote: Int = 324
    const val key_chat_outReactionButtonBackground: Int = 325
    const val key_chat_outReactionButtonText: Int = 326
    const val key_chat_outReactionButtonTextSelected: Int = 327
    const val key_chat_outReplyLine: Int = 328
    const val key_chat_outReplyLine2: Int = 329
    const val key_chat_outReplyMediaMessageSelectedText: Int = 330
    const val key_chat_outReplyMediaMessageText: Int = 331
    const val key_chat_outReplyMessageText: Int = 332
    const val key_chat_outReplyNameText: Int = 333
    const val key_chat_outSentCheck: Int = 334
    const val key_chat_outSentCheckRead: Int = 335
    const val key_chat_outSentCheckReadSelected: Int = 336
    const val key_chat_outSentCheckSelected: Int = 337
    const val key_chat_outSentClock: Int = 338
    const val key_chat_outSentClockSelected: Int = 339
    const val key_chat_outSiteNameText: Int = 340
    const val key_chat_outTableBackground: Int = 341
    const val key_chat_outTableBorder: Int = 342
    const val key_chat_outTextSelectionCursor: Int = 343
    const val key_chat_outTextSelectionHighlight: Int = 344
    const val key_chat_outTimeSelectedText: Int = 345
    const val key_chat_outTimeText: Int = 346
    const val key_chat_outVenueInfoSelectedText: Int = 347
    const val key_chat_outVenueInfoText: Int = 348
    const val key_chat_outViaBotNameText: Int = 349
    /**
     * chat_psaHelpDrawable[1] draws a 14 dp circle in this colour.
     */
    const val key_chat_outViews: Int = 350
    const val key_chat_outViewsSelected: Int = 351
    const val key_chat_outVoiceSeekbar: Int = 352
    const val key_chat_outVoiceSeekbarFill: Int = 353
    const val key_chat_outVoiceSeekbarSelected: Int = 354
    const val key_chat_previewDurationText: Int = 355
    const val key_chat_previewGameText: Int = 356
    const val key_chat_reactionServiceButtonBackgroundSelected: Int = 357
    const val key_chat_reactionServiceButtonTextSelected: Int = 358
    const val key_chat_recordTime: Int = 359
    const val key_chat_recordVoiceCancel: Int = 360
    const val key_chat_recordedVoiceBackground: Int = 361
    const val key_chat_recordedVoiceDarkerBackground: Int = 362
    const val key_chat_recordedVoiceDot: Int = 363
    const val key_chat_recordedVoicePlayPause: Int = 364
    const val key_chat_recordedVoiceProgress: Int = 365
    const val key_chat_recordedVoiceProgressInner: Int = 366
    const val key_chat_replyPanelClose: Int = 367
    const val key_chat_replyPanelIcons: Int = 368
    const val key_chat_replyPanelLine: Int = 369
    const val key_chat_replyPanelName: Int = 370
    const val key_chat_searchPanelIcons: Int = 371
    const val key_chat_searchPanelText: Int = 372
    const val key_chat_secretChatStatusText: Int = 373
    const val key_chat_secretTimeText: Int = 374
    const val key_chat_selectedBackground: Int = 375
    /**
     * chat_msgErrorDrawable draws a 14 dp circle in this colour.
     */
    const val key_chat_sentError: Int = 376
    const val key_chat_sentErrorIcon: Int = 377
    const val key_chat_serviceBackground: Int = 378
    const val key_chat_serviceBackgroundSelected: Int = 379
    const val key_chat_serviceBackgroundSelector: Int = 380
    const val key_chat_serviceIcon: Int = 381
    const val key_chat_serviceLink: Int = 382
    const val key_chat_serviceText: Int = 383
    const val key_chat_status: Int = 384
    const val key_chat_stickerNameText: Int = 385
    const val key_chat_stickerReplyLine: Int = 386
    const val key_chat_stickerReplyMessageText: Int = 387
    const val key_chat_stickerReplyNameText: Int = 388
    const val key_chat_stickerViaBotNameText: Int = 389
    const val key_chat_stickersHintPanel: Int = 390
    const val key_chat_tagAdmin: Int = 391
    const val key_chat_tagCreator: Int = 392
    /**
     * chat_textSearchSelectionPaint takes this key in refreshThemeColors.
     */
    const val key_chat_textSelectBackground: Int = 393
    const val key_chat_topPanelBackground: Int = 394
    const val key_chat_topPanelClose: Int = 395
    const val key_chat_topPanelLine: Int = 396
    const val key_chat_topPanelMessage: Int = 397
    const val key_chat_topPanelTitle: Int = 398
    const val key_chat_unreadMessagesStartArrowIcon: Int = 399
    const val key_chat_unreadMessagesStartBackground: Int = 400
    const val key_chat_unreadMessagesStartText: Int = 401
    const val key_chat_wallpaper: Int = 402
    const val key_chat_wallpaper_gradient_rotation: Int = 403
    const val key_chat_wallpaper_gradient_to1: Int = 404
    const val key_chat_wallpaper_gradient_to2: Int = 405
    const val key_chat_wallpaper_gradient_to3: Int = 406
    const val key_chats_actionBackground: Int = 407
    const val key_chats_actionIcon: Int = 408
    const val key_chats_actionMessage: Int = 409
    const val key_chats_actionPressedBackground: Int = 410
    const val key_chats_archiveBackground: Int = 411
    const val key_chats_archiveIcon: Int = 412
    const val key_chats_archivePinBackground: Int = 413
    const val key_chats_archivePullDownBackground: Int = 414
    const val key_chats_archivePullDownBackgroundActive: Int = 415
    const val key_chats_archiveText: Int = 416
    const val key_chats_attachMessage: Int = 417
    const val key_chats_date: Int = 418
    const val key_chats_date_bold: Int = 419
    const val key_chats_draft: Int = 420
    const val key_chats_mentionIcon: Int = 421
    const val key_chats_menuBackground: Int = 422
    const val key_chats_menuItemCheck: Int = 423
    const val key_chats_menuItemIcon: Int = 424
    const val key_chats_menuItemText: Int = 425
    const val key_chats_menuName: Int = 426
    const val key_chats_menuPhone: Int = 427
    const val key_chats_menuPhoneCats: Int = 428
    const val key_chats_menuTopBackground: Int = 429
    const val key_chats_menuTopBackgroundCats: Int = 430
    const val key_chats_menuTopShadow: Int = 431
    const val key_chats_menuTopShadowCats: Int = 432
    const val key_chats_message: Int = 433
    const val key_chats_messageArchived: Int = 434
    const val key_chats_message_threeLines: Int = 435
    const val key_chats_muteIcon: Int = 436
    const val key_chats_name: Int = 437
    const val key_chats_nameArchived: Int = 438
    const val key_chats_nameMessage: Int = 439
    const val key_chats_nameMessageArchived: Int = 440
    const val key_chats_nameMessageArchived_threeLines: Int = 441
    const val key_chats_nameMessage_threeLines: Int = 442
    const val key_chats_onlineCircle: Int = 443
    const val key_chats_pinnedIcon: Int = 444
    const val key_chats_pinnedOverlay: Int = 445
    const val key_chats_secretIcon: Int = 446
    const val key_chats_secretName: Int = 447
    const val key_chats_sentCheck: Int = 448
    const val key_chats_sentClock: Int = 449
    const val key_chats_sentError: Int = 450
    const val key_chats_sentErrorIcon: Int = 451
    const val key_chats_sentReadCheck: Int = 452
    const val key_chats_tabUnreadActiveBackground: Int = 453
    const val key_chats_tabUnreadUnactiveBackground: Int = 454
    const val key_chats_tabletSelectedOverlay: Int = 455
    const val key_chats_unreadCounter: Int = 456
    const val key_chats_unreadCounterMuted: Int = 457
    const val key_chats_unreadCounterText: Int = 458
    const val key_chats_verifiedBackground: Int = 459
    const val key_chats_verifiedCheck: Int = 460
    const val key_checkbox: Int = 461
    const val key_checkboxCheck: Int = 462
    const val key_checkboxDisabled: Int = 463
    const val key_checkboxSquareBackground: Int = 464
    const val key_checkboxSquareCheck: Int = 465
    const val key_checkboxSquareDisabled: Int = 466
    const val key_checkboxSquareUnchecked: Int = 467
    const val key_code_comment: Int = 468
    const val key_code_constant: Int = 469
    const val key_code_function: Int = 470
    const val key_code_keyword: Int = 471
    const val key_code_number: Int = 472
    const val key_code_operator: Int = 473
    const val key_code_string: Int = 474
    const val key_color_blue: Int = 475
    const val key_color_cyan: Int = 476
    const val key_color_green: Int = 477
    const val key_color_lightblue: Int = 478
    const val key_color_lightgreen: Int = 479
    const val key_color_orange: Int = 480
    const val key_color_purple: Int = 481
    const val key_color_red: Int = 482
    const val key_color_yellow: Int = 483
    const val key_contacts_inviteBackground: Int = 484
    const val key_contacts_inviteText: Int = 485
    const val key_contextProgressInner1: Int = 486
    const val key_contextProgressInner2: Int = 487
    const val key_contextProgressInner3: Int = 488
    const val key_contextProgressInner4: Int = 489
    const val key_contextProgressOuter1: Int = 490
    const val key_contextProgressOuter2: Int = 491
    const val key_contextProgressOuter3: Int = 492
    const val key_contextProgressOuter4: Int = 493
    const val key_dialogBackground: Int = 494
    const val key_dialogBackgroundGray: Int = 495
    const val key_dialogButton: Int = 496
    const val key_dialogButtonSelector: Int = 497
    const val key_dialogCardShadow: Int = 498
    const val key_dialogCheckboxSquareBackground: Int = 499
    const val key_dialogCheckboxSquareCheck: Int = 500
    const val key_dialogCheckboxSquareDisabled: Int = 501
    const val key_dialogCheckboxSquareUnchecked: Int = 502
    const val key_dialogEmptyImage: Int = 503
    const val key_dialogEmptyText: Int = 504
    const val key_dialogFloatingButton: Int = 505
    const val key_dialogFloatingButtonPressed: Int = 506
    const val key_dialogFloatingIcon: Int = 507
    const val key_dialogGiftsBackground: Int = 508
    const val key_dialogGiftsTabText: Int = 509
    const val key_dialogGrayLine: Int = 510
    const val key_dialogIcon: Int = 511
    /**
     * createEditTextDrawable outlines fields in this colour when alert is true and the field has
     * no focus.
     */
    const val key_dialogInputField: Int = 512
    /**
     * The focused colour when alert is true.
     */
    const val key_dialogInputFieldActivated: Int = 513
    const val key_dialogLineProgress: Int = 514
    const val key_dialogLineProgressBackground: Int = 515
    const val key_dialogLinkSelection: Int = 516
    const val key_dialogRadioBackground: Int = 517
    const val key_dialogRadioBackgroundChecked: Int = 518
    const val key_dialogReactionMentionBackground: Int = 519
    const val key_dialogRoundCheckBox: Int = 520
    const val key_dialogRoundCheckBoxCheck: Int = 521
    const val key_dialogScrollGlow: Int = 522
    const val key_dialogSearchBackground: Int = 523
    const val key_dialogSearchHint: Int = 524
    const val key_dialogSearchIcon: Int = 525
    const val key_dialogSearchText: Int = 526
    const val key_dialogShadowLine: Int = 527
    const val key_dialogSwipeRemove: Int = 528
    const val key_dialogTextBlack: Int = 529
    const val key_dialogTextBlue: Int = 530
    const val key_dialogTextBlue2: Int = 531
    const val key_dialogTextBlue4: Int = 532
    const val key_dialogTextGray: Int = 533
    const val key_dialogTextGray2: Int = 534
    const val key_dialogTextGray3: Int = 535
    const val key_dialogTextGray4: Int = 536
    const val key_dialogTextHint: Int = 537
    const val key_dialogTextLink: Int = 538
    const val key_dialogTopBackground: Int = 539
    const val key_dialog_inlineProgress: Int = 540
    const val key_dialog_inlineProgressBackground: Int = 541
    const val key_dialog_liveLocationProgress: Int = 542
    const val key_divider: Int = 543
    const val key_emptyListPlaceholder: Int = 544
    const val key_fastScrollActive: Int = 545
    const val key_fastScrollInactive: Int = 546
    const val key_fastScrollText: Int = 547
    /**
     * IvButtonColors.PRIMARY uses this one key as its background for both bubble directions.
     */
    const val key_featuredStickers_addButton: Int = 548
    const val key_featuredStickers_addButton2: Int = 549
    /**
     * PRIMARY's pressed background, the same for both directions.
     */
    const val key_featuredStickers_addButtonPressed: Int = 550
    const val key_featuredStickers_addedIcon: Int = 551
    const val key_featuredStickers_buttonProgress: Int = 552
    /**
     * PRIMARY's text colour in both directions.
     */
    const val key_featuredStickers_buttonText: Int = 553
    const val key_featuredStickers_removeButtonText: Int = 554
    const val key_featuredStickers_unread: Int = 555
    const val key_files_folderIcon: Int = 556
    const val key_files_folderIconBackground: Int = 557
    const val key_files_iconText: Int = 558
    const val key_fill_RedDark: Int = 559
    const val key_fill_RedNormal: Int = 560
    const val key_gift_ribbon: Int = 561
    const val key_gift_ribbon_soldout: Int = 562
    const val key_glass_defaultIcon: Int = 563
    const val key_glass_defaultText: Int = 564
    const val key_glass_tabSelected: Int = 565
    const val key_glass_tabSelectedText: Int = 566
    const val key_glass_tabUnselected: Int = 567
    const val key_glass_targetMainTabs: Int = 568
    const val key_glass_targetMainTopPanel: Int = 569
    const val key_graySection: Int = 570
    const val key_graySectionText: Int = 571
    const val key_groupcreate_cursor: Int = 572
    const val key_groupcreate_hintText: Int = 573
    const val key_groupcreate_sectionShadow: Int = 574
    const val key_groupcreate_sectionText: Int = 575
    const val key_groupcreate_spanBackground: Int = 576
    const val key_groupcreate_spanDelete: Int = 577
    const val key_groupcreate_spanText: Int = 578
    const val key_inappPlayerBackground: Int = 579
    const val key_inappPlayerClose: Int = 580
    const val key_inappPlayerPerformer: Int = 581
    const val key_inappPlayerPlayPause: Int = 582
    const val key_inappPlayerTitle: Int = 583
    const val key_iv_ab_progress: Int = 584
    const val key_iv_background: Int = 585
    const val key_iv_backgroundGray: Int = 586
    const val key_iv_navigationBackground: Int = 587
    /**
     * getSelectorDrawable(whiteBackground) reads this key as the highlight colour at the moment it
     * is called.
     */
    const val key_listSelector: Int = 588
    const val key_location_actionActiveIcon: Int = 589
    const val key_location_actionBackground: Int = 590
    const val key_location_actionIcon: Int = 591
    const val key_location_actionPressedBackground: Int = 592
    const val key_location_liveLocationProgress: Int = 593
    const val key_location_placeLocationBackground: Int = 594
    const val key_location_sendLiveLocationBackground: Int = 595
    const val key_location_sendLiveLocationIcon: Int = 596
    const val key_location_sendLiveLocationText: Int = 597
    const val key_location_sendLocationBackground: Int = 598
    const val key_location_sendLocationIcon: Int = 599
    const val key_location_sendLocationText: Int = 600
    const val key_login_progressInner: Int = 601
    const val key_login_progressOuter: Int = 602
    const val key_passport_authorizeBackground: Int = 603
    const val key_passport_authorizeBackgroundSelected: Int = 604
    const val key_passport_authorizeText: Int = 605
    const val key_picker_badge: Int = 606
    const val key_picker_badgeText: Int = 607
    const val key_picker_disabledButton: Int = 608
    const val key_picker_enabledButton: Int = 609
    const val key_player_actionBarItems: Int = 610
    const val key_player_actionBarSelector: Int = 611
    const val key_player_actionBarSubtitle: Int = 612
    const val key_player_actionBarTitle: Int = 613
    const val key_player_background: Int = 614
    const val key_player_button: Int = 615
    const val key_player_buttonActive: Int = 616
    const val key_player_progress: Int = 617
    const val key_player_progressBackground: Int = 618
    const val key_player_progressCachedBackground: Int = 619
    const val key_player_time: Int = 620
    const val key_pollCreateIcons: Int = 621
    const val key_premiumCoinGradient1: Int = 622
    const val key_premiumCoinGradient2: Int = 623
    const val key_premiumGradient0: Int = 624
    const val key_premiumGradient1: Int = 625
    const val key_premiumGradient2: Int = 626
    const val key_premiumGradient3: Int = 627
    const val key_premiumGradient4: Int = 628
    const val key_premiumGradientBackground1: Int = 629
    const val key_premiumGradientBackground2: Int = 630
    const val key_premiumGradientBackground3: Int = 631
    const val key_premiumGradientBackground4: Int = 632
    const val key_premiumGradientBackgroundOverlay: Int = 633
    const val key_premiumGradientBottomSheet1: Int = 634
    const val key_premiumGradientBottomSheet2: Int = 635
    const val key_premiumGradientBottomSheet3: Int = 636
    const val key_premiumStarGradient1: Int = 637
    const val key_premiumStarGradient2: Int = 638
    const val key_premiumStartSmallStarsColor: Int = 639
    const val key_premiumStartSmallStarsColor2: Int = 640
    const val key_profile_actionBackground: Int = 641
    const val key_profile_actionIcon: Int = 642
    const val key_profile_actionPressedBackground: Int = 643
    const val key_profile_creatorIcon: Int = 644
    const val key_profile_status: Int = 645
    const val key_profile_tabSelectedLine: Int = 646
    const val key_profile_tabSelectedText: Int = 647
    const val key_profile_tabSelector: Int = 648
    const val key_profile_tabText: Int = 649
    const val key_profile_title: Int = 650
    const val key_profile_verifiedBackground: Int = 651
    const val key_profile_verifiedCheck: Int = 652
    const val key_progressCircle: Int = 653
    const val key_radioBackground: Int = 654
    const val key_radioBackgroundChecked: Int = 655
    const val key_reactionStarSelector: Int = 656
    const val key_returnToCallBackground: Int = 657
    const val key_returnToCallMutedBackground: Int = 658
    const val key_returnToCallText: Int = 659
    const val key_sessions_devicesImage: Int = 660
    const val key_settings_listSelector: Int = 661
    const val key_share_icon: Int = 662
    const val key_share_linkBackground: Int = 663
    const val key_share_linkText: Int = 664
    const val key_sharedMedia_linkPlaceholder: Int = 665
    const val key_sharedMedia_linkPlaceholderText: Int = 666
    const val key_sharedMedia_photoPlaceholder: Int = 667
    const val key_sharedMedia_startStopLoadIcon: Int = 668
    const val key_sheet_other: Int = 669
    const val key_sheet_scrollUp: Int = 670
    const val key_starsGradient1: Int = 671
    const val key_starsGradient2: Int = 672
    const val key_statisticChartActiveLine: Int = 673
    const val key_statisticChartActivePickerChart: Int = 674
    const val key_statisticChartBackZoomColor: Int = 675
    const val key_statisticChartChevronColor: Int = 676
    const val key_statisticChartHintLine: Int = 677
    const val key_statisticChartInactivePickerChart: Int = 678
    const val key_statisticChartLineEmpty: Int = 679
    const val key_statisticChartLine_blue: Int = 680
    const val key_statisticChartLine_cyan: Int = 681
    const val key_statisticChartLine_golden: Int = 682
    const val key_statisticChartLine_green: Int = 683
    const val key_statisticChartLine_indigo: Int = 684
    const val key_statisticChartLine_lightblue: Int = 685
    const val key_statisticChartLine_lightgreen: Int = 686
    const val key_statisticChartLine_orange: Int = 687
    const val key_statisticChartLine_purple: Int = 688
    const val key_statisticChartLine_red: Int = 689
    const val key_statisticChartRipple: Int = 690
    const val key_statisticChartSignature: Int = 691
    const val key_statisticChartSignatureAlpha: Int = 692
    const val key_stickers_menu: Int = 693
    const val key_stickers_menuSelector: Int = 694
    const val key_stories_circle1: Int = 695
    const val key_stories_circle2: Int = 696
    const val key_stories_circle_closeFriends1: Int = 697
    const val key_stories_circle_closeFriends2: Int = 698
    const val key_stories_circle_dialog1: Int = 699
    const val key_stories_circle_dialog2: Int = 700
    const val key_stories_circle_live1: Int = 701
    const val key_stories_circle_live2: Int = 702
    const val key_switch2Track: Int = 703
    const val key_switch2TrackChecked: Int = 704
    const val key_switchTrack: Int = 705
    const val key_switchTrackBlue: Int = 706
    const val key_switchTrackBlueChecked: Int = 707
    const val key_switchTrackBlueSelector: Int = 708
    const val key_switchTrackBlueSelectorChecked: Int = 709
    const val key_switchTrackBlueThumb: Int = 710
    const val key_switchTrackBlueThumbChecked: Int = 711
    const val key_switchTrackChecked: Int = 712
    const val key_table_background: Int = 713
    const val key_table_border: Int = 714
    const val key_telegram_color: Int = 715
    const val key_telegram_color_dialogsLogo: Int = 716
    const val key_telegram_color_text: Int = 717
    const val key_text_RedBold: Int = 718
    /**
     * chat_msgCallDownRedDrawable draws a 12 dp rectangle in this colour.
     */
    const val key_text_RedRegular: Int = 719
    const val key_topics_unreadCounter: Int = 720
    const val key_topics_unreadCounterMuted: Int = 721
    const val key_undo_background: Int = 722
    const val key_undo_cancelColor: Int = 723
    const val key_undo_infoColor: Int = 724
    const val key_voipgroup_actionBar: Int = 725
    const val key_voipgroup_actionBarItems: Int = 726
    const val key_voipgroup_actionBarItemsSelector: Int = 727
    const val key_voipgroup_actionBarUnscrolled: Int = 728
    const val key_voipgroup_checkMenu: Int = 729
    const val key_voipgroup_connectingProgress: Int = 730
    const val key_voipgroup_dialogBackground: Int = 731
    const val key_voipgroup_disabledButton: Int = 732
    const val key_voipgroup_disabledButtonActive: Int = 733
    const val key_voipgroup_disabledButtonActiveScrolled: Int = 734
    const val key_voipgroup_inviteMembersBackground: Int = 735
    const val key_voipgroup_lastSeenText: Int = 736
    const val key_voipgroup_lastSeenTextUnscrolled: Int = 737
    const val key_voipgroup_leaveButton: Int = 738
    const val key_voipgroup_leaveButtonScrolled: Int = 739
    const val key_voipgroup_leaveCallMenu: Int = 740
    const val key_voipgroup_listSelector: Int = 741
    const val key_voipgroup_listViewBackground: Int = 742
    const val key_voipgroup_listViewBackgroundUnscrolled: Int = 743
    const val key_voipgroup_listeningText: Int = 744
    const val key_voipgroup_muteButton: Int = 745
    const val key_voipgroup_muteButton2: Int = 746
    const val key_voipgroup_muteButton3: Int = 747
    const val key_voipgroup_mutedByAdminGradient: Int = 748
    const val key_voipgroup_mutedByAdminGradient2: Int = 749
    const val key_voipgroup_mutedByAdminGradient3: Int = 750
    const val key_voipgroup_mutedByAdminIcon: Int = 751
    const val key_voipgroup_mutedByAdminMuteButton: Int = 752
    const val key_voipgroup_mutedByAdminMuteButtonDisabled: Int = 753
    const val key_voipgroup_mutedIcon: Int = 754
    const val key_voipgroup_mutedIconUnscrolled: Int = 755
    const val key_voipgroup_nameText: Int = 756
    const val key_voipgroup_overlayAlertGradientMuted: Int = 757
    const val key_voipgroup_overlayAlertGradientMuted2: Int = 758
    const val key_voipgroup_overlayAlertGradientUnmuted: Int = 759
    const val key_voipgroup_overlayAlertGradientUnmuted2: Int = 760
    const val key_voipgroup_overlayAlertMutedByAdmin: Int = 761
    const val key_voipgroup_overlayAlertMutedByAdmin2: Int = 762
    const val key_voipgroup_overlayBlue1: Int = 763
    const val key_voipgroup_overlayBlue2: Int = 764
    const val key_voipgroup_overlayGreen1: Int = 765
    const val key_voipgroup_overlayGreen2: Int = 766
    const val key_voipgroup_rtmpButton: Int = 767
    const val key_voipgroup_scrollUp: Int = 768
    const val key_voipgroup_searchBackground: Int = 769
    const val key_voipgroup_searchPlaceholder: Int = 770
    const val key_voipgroup_searchText: Int = 771
    const val key_voipgroup_soundButton: Int = 772
    const val key_voipgroup_soundButton2: Int = 773
    const val key_voipgroup_soundButtonActive: Int = 774
    const val key_voipgroup_soundButtonActive2: Int = 775
    const val key_voipgroup_soundButtonActive2Scrolled: Int = 776
    const val key_voipgroup_soundButtonActiveScrolled: Int = 777
    const val key_voipgroup_speakingText: Int = 778
    const val key_voipgroup_topPanelBlue1: Int = 779
    const val key_voipgroup_topPanelBlue2: Int = 780
    const val key_voipgroup_topPanelGray: Int = 781
    const val key_voipgroup_topPanelGreen1: Int = 782
    const val key_voipgroup_topPanelGreen2: Int = 783
    const val key_voipgroup_unmuteButton: Int = 784
    const val key_voipgroup_unmuteButton2: Int = 785
    const val key_voipgroup_windowBackgroundWhiteInputField: Int = 786
    const val key_voipgroup_windowBackgroundWhiteInputFieldActivated: Int = 787
    const val key_wallpaperFileOffset: Int = 788
    const val key_windowBackgroundCheckText: Int = 789
    const val key_windowBackgroundChecked: Int = 790
    const val key_windowBackgroundGray: Int = 791
    const val key_windowBackgroundGrayShadow: Int = 792
    const val key_windowBackgroundUnchecked: Int = 793
    /**
     * Read as the layer under getSelectorDrawable's highlight when whiteBackground is true, and as
     * dialogs_onlineCirclePaint's colour in refreshThemeColors.
     */
    const val key_windowBackgroundWhite: Int = 794
    const val key_windowBackgroundWhiteBlackText: Int = 795
    const val key_windowBackgroundWhiteBlueButton: Int = 796
    const val key_windowBackgroundWhiteBlueHeader: Int = 797
    const val key_windowBackgroundWhiteBlueIcon: Int = 798
    const val key_windowBackgroundWhiteBlueText: Int = 799
    const val key_windowBackgroundWhiteBlueText2: Int = 800
    const val key_windowBackgroundWhiteBlueText3: Int = 801
    const val key_windowBackgroundWhiteBlueText4: Int = 802
    const val key_windowBackgroundWhiteBlueText5: Int = 803
    const val key_windowBackgroundWhiteBlueText6: Int = 804
    const val key_windowBackgroundWhiteBlueText7: Int = 805
    const val key_windowBackgroundWhiteGrayIcon: Int = 806
    const val key_windowBackgroundWhiteGrayText: Int = 807
    const val key_windowBackgroundWhiteGrayText2: Int = 808
    const val key_windowBackgroundWhiteGrayText3: Int = 809
    const val key_windowBackgroundWhiteGrayText4: Int = 810
    const val key_windowBackgroundWhiteGrayText5: Int = 811
    const val key_windowBackgroundWhiteGrayText6: Int = 812
    const val key_windowBackgroundWhiteGrayText7: Int = 813
    const val key_windowBackgroundWhiteGrayText8: Int = 814
    const val key_windowBackgroundWhiteGreenText: Int = 815
    const val key_windowBackgroundWhiteGreenText2: Int = 816
    const val key_windowBackgroundWhiteHintText: Int = 817
    /**
     * createEditTextDrawable's unfocused colour when alert is false.
     */
    const val key_windowBackgroundWhiteInputField: Int = 818
    /**
     * Its focused colour when alert is false.
     */
    const val key_windowBackgroundWhiteInputFieldActivated: Int = 819
    const val key_windowBackgroundWhiteLinkSelection: Int = 820
    const val key_windowBackgroundWhiteLinkText: Int = 821
    /**
     * The highest key, 822; KEYS_COUNT is one more.
     */
    const val key_windowBackgroundWhiteValueText: Int = 822

    /**
     * Size of every colour table and the bound that getColor, getDefaultColor, setColor and
     * hasThemeKey check against; defaultColors must hold exactly this many entries in key order,
     * or building darkColors reads past its end.
     */
    private const val KEYS_COUNT = 823

    /**
     * The light palette, one entry per key in key order, with each entry's trailing comment naming
     * its key. It is never written: colors is a copy, and setColor with useDefault reads back from
     * here.
     */
    private val defaultColors: IntArray = intArrayOf(
        0xff1e88e5.toInt(), // key_actionBarActionModeDefault
        0xff1e88e5.toInt(), // key_actionBarActionModeDefaultIcon
        0x0f000000.toInt(), // key_actionBarActionModeDefaultSelector
        0xff1e88e5.toInt(), // key_actionBarActionModeDefaultTop
        0xff1e88e5.toInt(), // key_actionBarActionModeReaction
        0xff1e88e5.toInt(), // key_actionBarActionModeReactionDot
        0xff1e88e5.toInt(), // key_actionBarActionModeReactionText
        0xff1e88e5.toInt(), // key_actionBarBrowser
        0xff1e88e5.toInt(), // key_actionBarDefault
        0xff1e88e5.toInt(), // key_actionBarDefaultArchived
        0xff1e88e5.toInt(), // key_actionBarDefaultArchivedIcon
        0xff1e88e5.toInt(), // key_actionBarDefaultArchivedSearch
        0xff9e9e9e.toInt(), // key_actionBarDefaultArchivedSearchPlaceholder
        0x0f000000.toInt(), // key_actionBarDefaultArchivedSelector
        0xff1e88e5.toInt(), // key_actionBarDefaultArchivedTitle
        0xffffffff.toInt(), // key_actionBarDefaultIcon
        0xffffffff.toInt(), // key_actionBarDefaultSearch
        0xffbbdefb.toInt(), // key_actionBarDefaultSearchPlaceholder
        0x0f000000.toInt(), // key_actionBarDefaultSelector
        0xffffffff.toInt(), // key_actionBarDefaultSubmenuBackground
        0xff212121.toInt(), // key_actionBarDefaultSubmenuItem
        0xff212121.toInt(), // key_actionBarDefaultSubmenuItemIcon
        0xff1e88e5.toInt(), // key_actionBarDefaultSubmenuSeparator
        0xffdcecff.toInt(), // key_actionBarDefaultSubtitle
        0xffffffff.toInt(), // key_actionBarDefaultTitle
        0xff1e88e5.toInt(), // key_actionBarTabActiveText
        0xff1e88e5.toInt(), // key_actionBarTabLine
        0x0f000000.toInt(), // key_actionBarTabSelector
        0xff1e88e5.toInt(), // key_actionBarTabUnactiveText
        0x0f000000.toInt(), // key_actionBarWhiteSelector
        0xff1e88e5.toInt(), // key_avatar_actionBarIconBlue
        0x0f000000.toInt(), // key_avatar_actionBarSelectorBlue
        0xff1e88e5.toInt(), // key_avatar_background2Blue
        0xff00bcd4.toInt(), // key_avatar_background2Cyan
        0xff4caf50.toInt(), // key_avatar_background2Green
        0xffff9800.toInt(), // key_avatar_background2Orange
        0xffe91e63.toInt(), // key_avatar_background2Pink
        0xffe53935.toInt(), // key_avatar_background2Red
        0xff616161.toInt(), // key_avatar_background2Saved
        0xff9c27b0.toInt(), // key_avatar_background2Violet
        0xff1e88e5.toInt(), // key_avatar_backgroundActionBarBlue
        0xffffffff.toInt(), // key_avatar_backgroundArchived
        0xffffffff.toInt(), // key_avatar_backgroundArchivedHidden
        0xff90caf9.toInt(), // key_avatar_backgroundBlue
        0xff00bcd4.toInt(), // key_avatar_backgroundCyan
        0xfff0f0f0.toInt(), // key_avatar_backgroundGray
        0xff4caf50.toInt(), // key_avatar_backgroundGreen
        0xff1e88e5.toInt(), // key_avatar_backgroundInProfileBlue
        0xffff9800.toInt(), // key_avatar_backgroundOrange
        0xffe91e63.toInt(), // key_avatar_backgroundPink
        0xffe53935.toInt(), // key_avatar_backgroundRed
        0xffffffff.toInt(), // key_avatar_backgroundSaved
        0xffba68c8.toInt(), // key_avatar_backgroundViolet
        0xff1e88e5.toInt(), // key_avatar_nameInMessageBlue
        0xff00bcd4.toInt(), // key_avatar_nameInMessageCyan
        0xff4caf50.toInt(), // key_avatar_nameInMessageGreen
        0xffff9800.toInt(), // key_avatar_nameInMessageOrange
        0xffe91e63.toInt(), // key_avatar_nameInMessagePink
        0xffe53935.toInt(), // key_avatar_nameInMessageRed
        0xff9c27b0.toInt(), // key_avatar_nameInMessageViolet
        0xff1e88e5.toInt(), // key_avatar_subtitleInProfileBlue
        0xff212121.toInt(), // key_avatar_text
        0xffe53935.toInt(), // key_botKeyboard_button_danger
        0xff1e88e5.toInt(), // key_botKeyboard_button_primary
        0xff4caf50.toInt(), // key_botKeyboard_button_success
        0xff757575.toInt(), // key_bot_loadingIcon
        0xff1e88e5.toInt(), // key_buttonNeutral
        0xff1e88e5.toInt(), // key_buttonNeutralText
        0xff4caf50.toInt(), // key_calls_callReceivedGreenIcon
        0xffe53935.toInt(), // key_calls_callReceivedRedIcon
        0xff616161.toInt(), // key_changephoneinfo_image2
        0xff616161.toInt(), // key_chat_BlurAlpha
        0xff616161.toInt(), // key_chat_BlurAlphaSlow
        0xff212121.toInt(), // key_chat_TextSelectionCursor
        0xff212121.toInt(), // key_chat_addContact
        0xff616161.toInt(), // key_chat_attachActiveTab
        0xffffffff.toInt(), // key_chat_attachAudioBackground
        0xff1e88e5.toInt(), // key_chat_attachCheckBoxBackground
        0xff1e88e5.toInt(), // key_chat_attachCheckBoxCheck
        0xffffffff.toInt(), // key_chat_attachContactBackground
        0xff212121.toInt(), // key_chat_attachContactText
        0xff616161.toInt(), // key_chat_attachEmptyImage
        0xffffffff.toInt(), // key_chat_attachGalleryBackground
        0xff757575.toInt(), // key_chat_attachIcon
        0xffffffff.toInt(), // key_chat_attachLocationBackground
        0xff616161.toInt(), // key_chat_attachPermissionImage
        0xff616161.toInt(), // key_chat_attachPermissionMark
        0xff212121.toInt(), // key_chat_attachPermissionText
        0xffffffff.toInt(), // key_chat_attachPhotoBackground
        0xffffffff.toInt(), // key_chat_attachPollBackground
        0xff616161.toInt(), // key_chat_attachUnactiveTab
        0xffffffff.toInt(), // key_chat_botButtonText
        0xff1e88e5.toInt(), // key_chat_botKeyboardButtonBackground
        0xff1e88e5.toInt(), // key_chat_botKeyboardButtonBackgroundPressed
        0xffffffff.toInt(), // key_chat_botKeyboardButtonText
        0xffbdbdbd.toInt(), // key_chat_botSwitchToInlineText
        0xff1e88e5.toInt(), // key_chat_editMediaButton
        0xff757575.toInt(), // key_chat_emojiBottomPanelIcon
        0xffffffff.toInt(), // key_chat_emojiPanelBackground
        0xffffffff.toInt(), // key_chat_emojiPanelBackspace
        0xff212121.toInt(), // key_chat_emojiPanelEmptyText
        0xff757575.toInt(), // key_chat_emojiPanelIcon
        0xff757575.toInt(), // key_chat_emojiPanelIconSelected
        0xffffffff.toInt(), // key_chat_emojiPanelNewTrending
        0xffd6d6d6.toInt(), // key_chat_emojiPanelShadowLine
        0x0f000000.toInt(), // key_chat_emojiPanelStickerPackSelector
        0x0f000000.toInt(), // key_chat_emojiPanelStickerPackSelectorLine
        0xff212121.toInt(), // key_chat_emojiPanelStickerSetName
        0xff212121.toInt(), // key_chat_emojiPanelStickerSetNameHighlight
        0xff757575.toInt(), // key_chat_emojiPanelStickerSetNameIcon
        0xffffffff.toInt(), // key_chat_emojiPanelTrendingDescription
        0xff212121.toInt(), // key_chat_emojiPanelTrendingTitle
        0xffffffff.toInt(), // key_chat_emojiSearchBackground
        0xff757575.toInt(), // key_chat_emojiSearchIcon
        0xff212121.toInt(), // key_chat_fieldOverlayText
        0xff616161.toInt(), // key_chat_gifSaveHintBackground
        0xff9e9e9e.toInt(), // key_chat_gifSaveHintText
        0xff1e88e5.toInt(), // key_chat_goDownButton
        0xff1e88e5.toInt(), // key_chat_goDownButtonCounter
        0xff1e88e5.toInt(), // key_chat_goDownButtonCounterBackground
        0xff212121.toInt(), // key_chat_inAdminSelectedText
        0xff212121.toInt(), // key_chat_inAdminText
        0xffffffff.toInt(), // key_chat_inArticleCodeBackground
        0xff616161.toInt(), // key_chat_inArticleCodeScrollbar
        0xffffffff.toInt(), // key_chat_inArticleCodeScrollbarBackground
        0xff616161.toInt(), // key_chat_inArticleDetailsArrow
        0xffe0e0e0.toInt(), // key_chat_inArticleDetailsLine
        0xff616161.toInt(), // key_chat_inAudioCacheSeekbar
        0xff212121.toInt(), // key_chat_inAudioDurationSelectedText
        0xff212121.toInt(), // key_chat_inAudioDurationText
        0xff212121.toInt(), // key_chat_inAudioPerformerSelectedText
        0xff212121.toInt(), // key_chat_inAudioPerformerText
        0xff1e88e5.toInt(), // key_chat_inAudioProgress
        0xff616161.toInt(), // key_chat_inAudioSeekbar
        0xff1e88e5.toInt(), // key_chat_inAudioSeekbarFill
        0xff616161.toInt(), // key_chat_inAudioSeekbarSelected
        0xff1e88e5.toInt(), // key_chat_inAudioSelectedProgress
        0xff212121.toInt(), // key_chat_inAudioTitleText
        0xffffffff.toInt(), // key_chat_inBubble
        0xff9e9e9e.toInt(), // key_chat_inBubbleLocationPlaceholder
        0xffffffff.toInt(), // key_chat_inBubbleSelected
        0xffffffff.toInt(), // key_chat_inBubbleSelectedOverlay
        0xffd6d6d6.toInt(), // key_chat_inBubbleShadow
        0xffffffff.toInt(), // key_chat_inCodeBackground
        0xffffffff.toInt(), // key_chat_inContactBackground
        0xff757575.toInt(), // key_chat_inContactIcon
        0xff212121.toInt(), // key_chat_inContactNameText
        0xff212121.toInt(), // key_chat_inContactPhoneSelectedText
        0xff212121.toInt(), // key_chat_inContactPhoneText
        0xffe0e0e0.toInt(), // key_chat_inDivider
        0xffffffff.toInt(), // key_chat_inFileBackground
        0xffffffff.toInt(), // key_chat_inFileBackgroundSelected
        0xff212121.toInt(), // key_chat_inFileInfoSelectedText
        0xff212121.toInt(), // key_chat_inFileInfoText
        0xff212121.toInt(), // key_chat_inFileNameText
        0xff1e88e5.toInt(), // key_chat_inFileProgress
        0xff1e88e5.toInt(), // key_chat_inFileProgressSelected
        0xff212121.toInt(), // key_chat_inForwardedNameText
        0xff4caf50.toInt(), // key_chat_inGreenCall
        0xff616161.toInt(), // key_chat_inInstant
        0xff616161.toInt(), // key_chat_inInstantSelected
        0xff616161.toInt(), // key_chat_inLoader
        0xff616161.toInt(), // key_chat_inLoaderPhoto
        0xff616161.toInt(), // key_chat_inLoaderSelected
        0xffffffff.toInt(), // key_chat_inLocationBackground
        0xff757575.toInt(), // key_chat_inLocationIcon
        0xffffffff.toInt(), // key_chat_inMediaIcon
        0xffffffff.toInt(), // key_chat_inMediaIconSelected
        0xff616161.toInt(), // key_chat_inMenu
        0xff616161.toInt(), // key_chat_inMenuSelected
        0xff616161.toInt(), // key_chat_inPollCorrectAnswer
        0xff616161.toInt(), // key_chat_inPollWrongAnswer
        0xff212121.toInt(), // key_chat_inPreviewInstantText
        0xffe0e0e0.toInt(), // key_chat_inPreviewLine
        0xff212121.toInt(), // key_chat_inPsaNameText
        0xff616161.toInt(), // key_chat_inQuote
        0xff1e88e5.toInt(), // key_chat_inReactionButtonBackground
        0xffffffff.toInt(), // key_chat_inReactionButtonText
        0xffffffff.toInt(), // key_chat_inReactionButtonTextSelected
        0xffe0e0e0.toInt(), // key_chat_inReplyLine
        0xff212121.toInt(), // key_chat_inReplyMediaMessageSelectedText
        0xff212121.toInt(), // key_chat_inReplyMediaMessageText
        0xff212121.toInt(), // key_chat_inReplyMessageText
        0xff212121.toInt(), // key_chat_inReplyNameText
        0xff616161.toInt(), // key_chat_inSentClock
        0xff616161.toInt(), // key_chat_inSentClockSelected
        0xff212121.toInt(), // key_chat_inSiteNameText
        0xffffffff.toInt(), // key_chat_inTableBackground
        0xff616161.toInt(), // key_chat_inTableBorder
        0xff212121.toInt(), // key_chat_inTextSelectionHighlight
        0xff8e8e8e.toInt(), // key_chat_inTimeSelectedText
        0xff8e8e8e.toInt(), // key_chat_inTimeText
        0xff212121.toInt(), // key_chat_inVenueInfoSelectedText
        0xff212121.toInt(), // key_chat_inVenueInfoText
        0xff212121.toInt(), // key_chat_inViaBotNameText
        0xff616161.toInt(), // key_chat_inViews
        0xff616161.toInt(), // key_chat_inViewsSelected
        0xff616161.toInt(), // key_chat_inVoiceSeekbar
        0xff1e88e5.toInt(), // key_chat_inVoiceSeekbarFill
        0xff616161.toInt(), // key_chat_inVoiceSeekbarSelected
        0xff757575.toInt(), // key_chat_inlineResultIcon
        0xff1e88e5.toInt(), // key_chat_linkSelectBackground
        0xff757575.toInt(), // key_chat_lockIcon
        0xff212121.toInt(), // key_chat_mediaInfoText
        0xff616161.toInt(), // key_chat_mediaLoaderPhoto
        0xff757575.toInt(), // key_chat_mediaLoaderPhotoIcon
        0xff757575.toInt(), // key_chat_mediaLoaderPhotoIconSelected
        0xff616161.toInt(), // key_chat_mediaLoaderPhotoSelected
        0xff616161.toInt(), // key_chat_mediaMenu
        0xff1e88e5.toInt(), // key_chat_mediaProgress
        0xff616161.toInt(), // key_chat_mediaSentCheck
        0xff616161.toInt(), // key_chat_mediaSentClock
        0xff8e8e8e.toInt(), // key_chat_mediaTimeBackground
        0xff8e8e8e.toInt(), // key_chat_mediaTimeText
        0xff616161.toInt(), // key_chat_mediaViews
        0xff1e88e5.toInt(), // key_chat_messageLinkIn
        0xff1e88e5.toInt(), // key_chat_messageLinkOut
        0xffffffff.toInt(), // key_chat_messagePanelBackground
        0xffffffff.toInt(), // key_chat_messagePanelCancelInlineBot
        0xffffffff.toInt(), // key_chat_messagePanelCursor
        0xff9e9e9e.toInt(), // key_chat_messagePanelHint
        0xff757575.toInt(), // key_chat_messagePanelIcons
        0xff1e88e5.toInt(), // key_chat_messagePanelSend
        0xffd6d6d6.toInt(), // key_chat_messagePanelShadow
        0xff212121.toInt(), // key_chat_messagePanelText
        0xffffffff.toInt(), // key_chat_messagePanelVoiceBackground
        0xffe53935.toInt(), // key_chat_messagePanelVoiceDelete
        0xffffffff.toInt(), // key_chat_messagePanelVoiceDuration
        0xffffffff.toInt(), // key_chat_messagePanelVoiceLock
        0xffffffff.toInt(), // key_chat_messagePanelVoiceLockBackground
        0xffd6d6d6.toInt(), // key_chat_messagePanelVoiceLockShadow
        0xffffffff.toInt(), // key_chat_messagePanelVoicePressed
        0xff212121.toInt(), // key_chat_messageTextIn
        0xff212121.toInt(), // key_chat_messageTextOut
        0xffe53935.toInt(), // key_chat_msgIvButtonDangerIn
        0xffe53935.toInt(), // key_chat_msgIvButtonDangerInPressed
        0xffe53935.toInt(), // key_chat_msgIvButtonDangerInText
        0xffe53935.toInt(), // key_chat_msgIvButtonDangerOut
        0xffe53935.toInt(), // key_chat_msgIvButtonDangerOutPressed
        0xffe53935.toInt(), // key_chat_msgIvButtonDangerOutText
        0xff1e88e5.toInt(), // key_chat_msgIvButtonDefaultIn
        0xff1e88e5.toInt(), // key_chat_msgIvButtonDefaultInPressed
        0xff1e88e5.toInt(), // key_chat_msgIvButtonDefaultInText
        0xff1e88e5.toInt(), // key_chat_msgIvButtonDefaultInlineIn
        0xff1e88e5.toInt(), // key_chat_msgIvButtonDefaultInlineInPressed
        0xff1e88e5.toInt(), // key_chat_msgIvButtonDefaultInlineInText
        0xff1e88e5.toInt(), // key_chat_msgIvButtonDefaultInlineOut
        0xff1e88e5.toInt(), // key_chat_msgIvButtonDefaultInlineOutPressed
        0xff1e88e5.toInt(), // key_chat_msgIvButtonDefaultInlineOutText
        0xff1e88e5.toInt(), // key_chat_msgIvButtonDefaultOut
        0xff1e88e5.toInt(), // key_chat_msgIvButtonDefaultOutPressed
        0xff1e88e5.toInt(), // key_chat_msgIvButtonDefaultOutText
        0xff1e88e5.toInt(), // key_chat_msgIvButtonPrimaryIn
        0xff1e88e5.toInt(), // key_chat_msgIvButtonPrimaryInPressed
        0xff1e88e5.toInt(), // key_chat_msgIvButtonPrimaryInText
        0xff1e88e5.toInt(), // key_chat_msgIvButtonPrimaryOut
        0xff1e88e5.toInt(), // key_chat_msgIvButtonPrimaryOutPressed
        0xff1e88e5.toInt(), // key_chat_msgIvButtonPrimaryOutText
        0xff4caf50.toInt(), // key_chat_msgIvButtonSuccessIn
        0xff4caf50.toInt(), // key_chat_msgIvButtonSuccessInPressed
        0xff4caf50.toInt(), // key_chat_msgIvButtonSuccessInText
        0xff4caf50.toInt(), // key_chat_msgIvButtonSuccessOut
        0xff4caf50.toInt(), // key_chat_msgIvButtonSuccessOutPressed
        0xff4caf50.toInt(), // key_chat_msgIvButtonSuccessOutText
        0xff757575.toInt(), // key_chat_muteIcon
        0xff212121.toInt(), // key_chat_outAdminSelectedText
        0xff212121.toInt(), // key_chat_outAdminText
        0xffffffff.toInt(), // key_chat_outArticleCodeBackground
        0xff616161.toInt(), // key_chat_outArticleCodeScrollbar
        0xffffffff.toInt(), // key_chat_outArticleCodeScrollbarBackground
        0xff616161.toInt(), // key_chat_outArticleDetailsArrow
        0xffe0e0e0.toInt(), // key_chat_outArticleDetailsLine
        0xff616161.toInt(), // key_chat_outAudioCacheSeekbar
        0xff212121.toInt(), // key_chat_outAudioDurationSelectedText
        0xff212121.toInt(), // key_chat_outAudioDurationText
        0xff212121.toInt(), // key_chat_outAudioPerformerSelectedText
        0xff212121.toInt(), // key_chat_outAudioPerformerText
        0xff1e88e5.toInt(), // key_chat_outAudioProgress
        0xff616161.toInt(), // key_chat_outAudioSeekbar
        0xff1e88e5.toInt(), // key_chat_outAudioSeekbarFill
        0xff616161.toInt(), // key_chat_outAudioSeekbarSelected
        0xff1e88e5.toInt(), // key_chat_outAudioSelectedProgress
        0xff212121.toInt(), // key_chat_outAudioTitleText
        0xffdcf8c6.toInt(), // key_chat_outBubble
        0xffdcf8c6.toInt(), // key_chat_outBubbleGradient1
        0xffdcf8c6.toInt(), // key_chat_outBubbleGradient2
        0xffdcf8c6.toInt(), // key_chat_outBubbleGradient3
        0xffdcf8c6.toInt(), // key_chat_outBubbleGradientAnimated
        0xffdcf8c6.toInt(), // key_chat_outBubbleGradientSelectedOverlay
        0xff9e9e9e.toInt(), // key_chat_outBubbleLocationPlaceholder
        0xffdcf8c6.toInt(), // key_chat_outBubbleSelected
        0xffdcf8c6.toInt(), // key_chat_outBubbleSelectedOverlay
        0xffd6d6d6.toInt(), // key_chat_outBubbleShadow
        0xffffffff.toInt(), // key_chat_outCodeBackground
        0xffffffff.toInt(), // key_chat_outContactBackground
        0xff757575.toInt(), // key_chat_outContactIcon
        0xff212121.toInt(), // key_chat_outContactNameText
        0xff212121.toInt(), // key_chat_outContactPhoneSelectedText
        0xff212121.toInt(), // key_chat_outContactPhoneText
        0xffe0e0e0.toInt(), // key_chat_outDivider
        0xffffffff.toInt(), // key_chat_outFileBackground
        0xffffffff.toInt(), // key_chat_outFileBackgroundSelected
        0xff212121.toInt(), // key_chat_outFileInfoSelectedText
        0xff212121.toInt(), // key_chat_outFileInfoText
        0xff212121.toInt(), // key_chat_outFileNameText
        0xff1e88e5.toInt(), // key_chat_outFileProgress
        0xff1e88e5.toInt(), // key_chat_outFileProgressSelected
        0xff212121.toInt(), // key_chat_outForwardedNameText
        0xff4caf50.toInt(), // key_chat_outGreenCall
        0xff616161.toInt(), // key_chat_outInstant
        0xff616161.toInt(), // key_chat_outInstantSelected
        0xff1e88e5.toInt(), // key_chat_outLinkSelectBackground
        0xff616161.toInt(), // key_chat_outLoader
        0xff616161.toInt(), // key_chat_outLoaderSelected
        0xff757575.toInt(), // key_chat_outLocationIcon
        0xffffffff.toInt(), // key_chat_outMediaIcon
        0xffffffff.toInt(), // key_chat_outMediaIconSelected
        0xff616161.toInt(), // key_chat_outMenu
        0xff616161.toInt(), // key_chat_outMenuSelected
        0xff616161.toInt(), // key_chat_outPollCorrectAnswer
        0xff616161.toInt(), // key_chat_outPollWrongAnswer
        0xff212121.toInt(), // key_chat_outPreviewInstantText
        0xffe0e0e0.toInt(), // key_chat_outPreviewLine
        0xff212121.toInt(), // key_chat_outPsaNameText
        0xff616161.toInt(), // key_chat_outQuote
        0xff1e88e5.toInt(), // key_chat_outReactionButtonBackground
        0xffffffff.toInt(), // key_chat_outReactionButtonText
        0xffffffff.toInt(), // key_chat_outReactionButtonTextSelected
        0xffe0e0e0.toInt(), // key_chat_outReplyLine
        0xff616161.toInt(), // key_chat_outReplyLine2
        0xff212121.toInt(), // key_chat_outReplyMediaMessageSelectedText
        0xff212121.toInt(), // key_chat_outReplyMediaMessageText
        0xff212121.toInt(), // key_chat_outReplyMessageText
        0xff212121.toInt(), // key_chat_outReplyNameText
        0xff616161.toInt(), // key_chat_outSentCheck
        0xff616161.toInt(), // key_chat_outSentCheckRead
        0xff616161.toInt(), // key_chat_outSentCheckReadSelected
        0xff616161.toInt(), // key_chat_outSentCheckSelected
        0xff616161.toInt(), // key_chat_outSentClock
        0xff616161.toInt(), // key_chat_outSentClockSelected
        0xff212121.toInt(), // key_chat_outSiteNameText
        0xffffffff.toInt(), // key_chat_outTableBackground
        0xff616161.toInt(), // key_chat_outTableBorder
        0xff212121.toInt(), // key_chat_outTextSelectionCursor
        0xff212121.toInt(), // key_chat_outTextSelectionHighlight
        0xff8e8e8e.toInt(), // key_chat_outTimeSelectedText
        0xff8e8e8e.toInt(), // key_chat_outTimeText
        0xff212121.toInt(), // key_chat_outVenueInfoSelectedText
        0xff212121.toInt(), // key_chat_outVenueInfoText
        0xff212121.toInt(), // key_chat_outViaBotNameText
        0xff616161.toInt(), // key_chat_outViews
        0xff616161.toInt(), // key_chat_outViewsSelected
        0xff616161.toInt(), // key_chat_outVoiceSeekbar
        0xff1e88e5.toInt(), // key_chat_outVoiceSeekbarFill
        0xff616161.toInt(), // key_chat_outVoiceSeekbarSelected
        0xff212121.toInt(), // key_chat_previewDurationText
        0xff212121.toInt(), // key_chat_previewGameText
        0xff1e88e5.toInt(), // key_chat_reactionServiceButtonBackgroundSelected
        0xffffffff.toInt(), // key_chat_reactionServiceButtonTextSelected
        0xff8e8e8e.toInt(), // key_chat_recordTime
        0xff616161.toInt(), // key_chat_recordVoiceCancel
        0xffffffff.toInt(), // key_chat_recordedVoiceBackground
        0xffffffff.toInt(), // key_chat_recordedVoiceDarkerBackground
        0xff616161.toInt(), // key_chat_recordedVoiceDot
        0xff616161.toInt(), // key_chat_recordedVoicePlayPause
        0xff1e88e5.toInt(), // key_chat_recordedVoiceProgress
        0xff1e88e5.toInt(), // key_chat_recordedVoiceProgressInner
        0xffffffff.toInt(), // key_chat_replyPanelClose
        0xffffffff.toInt(), // key_chat_replyPanelIcons
        0xffffffff.toInt(), // key_chat_replyPanelLine
        0xff212121.toInt(), // key_chat_replyPanelName
        0xffffffff.toInt(), // key_chat_searchPanelIcons
        0xff212121.toInt(), // key_chat_searchPanelText
        0xff212121.toInt(), // key_chat_secretChatStatusText
        0xff8e8e8e.toInt(), // key_chat_secretTimeText
        0xffffffff.toInt(), // key_chat_selectedBackground
        0xffe53935.toInt(), // key_chat_sentError
        0xffe53935.toInt(), // key_chat_sentErrorIcon
        0xffffffff.toInt(), // key_chat_serviceBackground
        0xffffffff.toInt(), // key_chat_serviceBackgroundSelected
        0x0f000000.toInt(), // key_chat_serviceBackgroundSelector
        0xff757575.toInt(), // key_chat_serviceIcon
        0xff1e88e5.toInt(), // key_chat_serviceLink
        0xff212121.toInt(), // key_chat_serviceText
        0xff616161.toInt(), // key_chat_status
        0xff212121.toInt(), // key_chat_stickerNameText
        0xffe0e0e0.toInt(), // key_chat_stickerReplyLine
        0xff212121.toInt(), // key_chat_stickerReplyMessageText
        0xff212121.toInt(), // key_chat_stickerReplyNameText
        0xff212121.toInt(), // key_chat_stickerViaBotNameText
        0xff9e9e9e.toInt(), // key_chat_stickersHintPanel
        0xff616161.toInt(), // key_chat_tagAdmin
        0xff616161.toInt(), // key_chat_tagCreator
        0xff212121.toInt(), // key_chat_textSelectBackground
        0xffffffff.toInt(), // key_chat_topPanelBackground
        0xffffffff.toInt(), // key_chat_topPanelClose
        0xffffffff.toInt(), // key_chat_topPanelLine
        0xffffffff.toInt(), // key_chat_topPanelMessage
        0xff212121.toInt(), // key_chat_topPanelTitle
        0xff4caf50.toInt(), // key_chat_unreadMessagesStartArrowIcon
        0xff4caf50.toInt(), // key_chat_unreadMessagesStartBackground
        0xff4caf50.toInt(), // key_chat_unreadMessagesStartText
        0xff616161.toInt(), // key_chat_wallpaper
        0xff616161.toInt(), // key_chat_wallpaper_gradient_rotation
        0xff616161.toInt(), // key_chat_wallpaper_gradient_to1
        0xff616161.toInt(), // key_chat_wallpaper_gradient_to2
        0xff616161.toInt(), // key_chat_wallpaper_gradient_to3
        0xff1e88e5.toInt(), // key_chats_actionBackground
        0xffffffff.toInt(), // key_chats_actionIcon
        0xff616161.toInt(), // key_chats_actionMessage
        0xffffffff.toInt(), // key_chats_actionPressedBackground
        0xffffffff.toInt(), // key_chats_archiveBackground
        0xff757575.toInt(), // key_chats_archiveIcon
        0xffffffff.toInt(), // key_chats_archivePinBackground
        0xffffffff.toInt(), // key_chats_archivePullDownBackground
        0xffffffff.toInt(), // key_chats_archivePullDownBackgroundActive
        0xff212121.toInt(), // key_chats_archiveText
        0xff616161.toInt(), // key_chats_attachMessage
        0xff8e8e8e.toInt(), // key_chats_date
        0xff8e8e8e.toInt(), // key_chats_date_bold
        0xff616161.toInt(), // key_chats_draft
        0xff757575.toInt(), // key_chats_mentionIcon
        0xffffffff.toInt(), // key_chats_menuBackground
        0xff616161.toInt(), // key_chats_menuItemCheck
        0xff757575.toInt(), // key_chats_menuItemIcon
        0xff212121.toInt(), // key_chats_menuItemText
        0xff212121.toInt(), // key_chats_menuName
        0xff616161.toInt(), // key_chats_menuPhone
        0xff616161.toInt(), // key_chats_menuPhoneCats
        0xffffffff.toInt(), // key_chats_menuTopBackground
        0xffffffff.toInt(), // key_chats_menuTopBackgroundCats
        0xffd6d6d6.toInt(), // key_chats_menuTopShadow
        0xffd6d6d6.toInt(), // key_chats_menuTopShadowCats
        0xff616161.toInt(), // key_chats_message
        0xff616161.toInt(), // key_chats_messageArchived
        0xff616161.toInt(), // key_chats_message_threeLines
        0xff757575.toInt(), // key_chats_muteIcon
        0xff212121.toInt(), // key_chats_name
        0xff212121.toInt(), // key_chats_nameArchived
        0xff212121.toInt(), // key_chats_nameMessage
        0xff212121.toInt(), // key_chats_nameMessageArchived
        0xff212121.toInt(), // key_chats_nameMessageArchived_threeLines
        0xff212121.toInt(), // key_chats_nameMessage_threeLines
        0xff4caf50.toInt(), // key_chats_onlineCircle
        0xff757575.toInt(), // key_chats_pinnedIcon
        0xff616161.toInt(), // key_chats_pinnedOverlay
        0xff757575.toInt(), // key_chats_secretIcon
        0xff212121.toInt(), // key_chats_secretName
        0xff616161.toInt(), // key_chats_sentCheck
        0xff616161.toInt(), // key_chats_sentClock
        0xffe53935.toInt(), // key_chats_sentError
        0xffe53935.toInt(), // key_chats_sentErrorIcon
        0xff616161.toInt(), // key_chats_sentReadCheck
        0xff4caf50.toInt(), // key_chats_tabUnreadActiveBackground
        0xff4caf50.toInt(), // key_chats_tabUnreadUnactiveBackground
        0xff616161.toInt(), // key_chats_tabletSelectedOverlay
        0xff2e7d32.toInt(), // key_chats_unreadCounter
        0xff4caf50.toInt(), // key_chats_unreadCounterMuted
        0xffffffff.toInt(), // key_chats_unreadCounterText
        0xffffffff.toInt(), // key_chats_verifiedBackground
        0xff616161.toInt(), // key_chats_verifiedCheck
        0xff1e88e5.toInt(), // key_checkbox
        0xffffffff.toInt(), // key_checkboxCheck
        0xff1e88e5.toInt(), // key_checkboxDisabled
        0xff1e88e5.toInt(), // key_checkboxSquareBackground
        0xffffffff.toInt(), // key_checkboxSquareCheck
        0xff1e88e5.toInt(), // key_checkboxSquareDisabled
        0xff1e88e5.toInt(), // key_checkboxSquareUnchecked
        0xff616161.toInt(), // key_code_comment
        0xff616161.toInt(), // key_code_constant
        0xff616161.toInt(), // key_code_function
        0xff616161.toInt(), // key_code_keyword
        0xff616161.toInt(), // key_code_number
        0xff616161.toInt(), // key_code_operator
        0xff616161.toInt(), // key_code_string
        0xff1e88e5.toInt(), // key_color_blue
        0xff00bcd4.toInt(), // key_color_cyan
        0xff4caf50.toInt(), // key_color_green
        0xff03a9f4.toInt(), // key_color_lightblue
        0xff616161.toInt(), // key_color_lightgreen
        0xffff9800.toInt(), // key_color_orange
        0xff9c27b0.toInt(), // key_color_purple
        0xffe53935.toInt(), // key_color_red
        0xffffc107.toInt(), // key_color_yellow
        0xffffffff.toInt(), // key_contacts_inviteBackground
        0xff212121.toInt(), // key_contacts_inviteText
        0xff1e88e5.toInt(), // key_contextProgressInner1
        0xff1e88e5.toInt(), // key_contextProgressInner2
        0xff1e88e5.toInt(), // key_contextProgressInner3
        0xff1e88e5.toInt(), // key_contextProgressInner4
        0xff1e88e5.toInt(), // key_contextProgressOuter1
        0xff1e88e5.toInt(), // key_contextProgressOuter2
        0xff1e88e5.toInt(), // key_contextProgressOuter3
        0xff1e88e5.toInt(), // key_contextProgressOuter4
        0xffffffff.toInt(), // key_dialogBackground
        0xfff0f0f0.toInt(), // key_dialogBackgroundGray
        0xff1e88e5.toInt(), // key_dialogButton
        0x0f000000.toInt(), // key_dialogButtonSelector
        0xffd6d6d6.toInt(), // key_dialogCardShadow
        0xff1e88e5.toInt(), // key_dialogCheckboxSquareBackground
        0xff1e88e5.toInt(), // key_dialogCheckboxSquareCheck
        0xff1e88e5.toInt(), // key_dialogCheckboxSquareDisabled
        0xff1e88e5.toInt(), // key_dialogCheckboxSquareUnchecked
        0xff616161.toInt(), // key_dialogEmptyImage
        0xff212121.toInt(), // key_dialogEmptyText
        0xff1e88e5.toInt(), // key_dialogFloatingButton
        0xff1e88e5.toInt(), // key_dialogFloatingButtonPressed
        0xff757575.toInt(), // key_dialogFloatingIcon
        0xffffffff.toInt(), // key_dialogGiftsBackground
        0xff212121.toInt(), // key_dialogGiftsTabText
        0xffe0e0e0.toInt(), // key_dialogGrayLine
        0xff757575.toInt(), // key_dialogIcon
        0xffbdbdbd.toInt(), // key_dialogInputField
        0xff1e88e5.toInt(), // key_dialogInputFieldActivated
        0xff1e88e5.toInt(), // key_dialogLineProgress
        0xff1e88e5.toInt(), // key_dialogLineProgressBackground
        0xff1e88e5.toInt(), // key_dialogLinkSelection
        0xff1e88e5.toInt(), // key_dialogRadioBackground
        0xff2196f3.toInt(), // key_dialogRadioBackgroundChecked
        0xffffffff.toInt(), // key_dialogReactionMentionBackground
        0xff1e88e5.toInt(), // key_dialogRoundCheckBox
        0xff1e88e5.toInt(), // key_dialogRoundCheckBoxCheck
        0xff616161.toInt(), // key_dialogScrollGlow
        0xffffffff.toInt(), // key_dialogSearchBackground
        0xff9e9e9e.toInt(), // key_dialogSearchHint
        0xff757575.toInt(), // key_dialogSearchIcon
        0xff212121.toInt(), // key_dialogSearchText
        0xffd6d6d6.toInt(), // key_dialogShadowLine
        0xff616161.toInt(), // key_dialogSwipeRemove
        0xff212121.toInt(), // key_dialogTextBlack
        0xff1e88e5.toInt(), // key_dialogTextBlue
        0xff212121.toInt(), // key_dialogTextBlue2
        0xff212121.toInt(), // key_dialogTextBlue4
        0xff9e9e9e.toInt(), // key_dialogTextGray
        0xff212121.toInt(), // key_dialogTextGray2
        0xff212121.toInt(), // key_dialogTextGray3
        0xff212121.toInt(), // key_dialogTextGray4
        0xff9e9e9e.toInt(), // key_dialogTextHint
        0xff1e88e5.toInt(), // key_dialogTextLink
        0xffffffff.toInt(), // key_dialogTopBackground
        0xff1e88e5.toInt(), // key_dialog_inlineProgress
        0xff1e88e5.toInt(), // key_dialog_inlineProgressBackground
        0xff1e88e5.toInt(), // key_dialog_liveLocationProgress
        0xffe0e0e0.toInt(), // key_divider
        0xff9e9e9e.toInt(), // key_emptyListPlaceholder
        0xff616161.toInt(), // key_fastScrollActive
        0xff616161.toInt(), // key_fastScrollInactive
        0xff212121.toInt(), // key_fastScrollText
        0xff1e88e5.toInt(), // key_featuredStickers_addButton
        0xff616161.toInt(), // key_featuredStickers_addButton2
        0xff1e88e5.toInt(), // key_featuredStickers_addButtonPressed
        0xff757575.toInt(), // key_featuredStickers_addedIcon
        0xff1e88e5.toInt(), // key_featuredStickers_buttonProgress
        0xffffffff.toInt(), // key_featuredStickers_buttonText
        0xffffffff.toInt(), // key_featuredStickers_removeButtonText
        0xff4caf50.toInt(), // key_featuredStickers_unread
        0xff757575.toInt(), // key_files_folderIcon
        0xff757575.toInt(), // key_files_folderIconBackground
        0xff757575.toInt(), // key_files_iconText
        0xffe53935.toInt(), // key_fill_RedDark
        0xffe53935.toInt(), // key_fill_RedNormal
        0xff616161.toInt(), // key_gift_ribbon
        0xff616161.toInt(), // key_gift_ribbon_soldout
        0xff757575.toInt(), // key_glass_defaultIcon
        0xff212121.toInt(), // key_glass_defaultText
        0xff616161.toInt(), // key_glass_tabSelected
        0xff212121.toInt(), // key_glass_tabSelectedText
        0xff616161.toInt(), // key_glass_tabUnselected
        0xff616161.toInt(), // key_glass_targetMainTabs
        0xffffffff.toInt(), // key_glass_targetMainTopPanel
        0xfff0f0f0.toInt(), // key_graySection
        0xff757575.toInt(), // key_graySectionText
        0xff616161.toInt(), // key_groupcreate_cursor
        0xff9e9e9e.toInt(), // key_groupcreate_hintText
        0xffd6d6d6.toInt(), // key_groupcreate_sectionShadow
        0xff212121.toInt(), // key_groupcreate_sectionText
        0xffffffff.toInt(), // key_groupcreate_spanBackground
        0xffe53935.toInt(), // key_groupcreate_spanDelete
        0xff212121.toInt(), // key_groupcreate_spanText
        0xffffffff.toInt(), // key_inappPlayerBackground
        0xff616161.toInt(), // key_inappPlayerClose
        0xff616161.toInt(), // key_inappPlayerPerformer
        0xff616161.toInt(), // key_inappPlayerPlayPause
        0xff212121.toInt(), // key_inappPlayerTitle
        0xff1e88e5.toInt(), // key_iv_ab_progress
        0xffffffff.toInt(), // key_iv_background
        0xfff0f0f0.toInt(), // key_iv_backgroundGray
        0xffffffff.toInt(), // key_iv_navigationBackground
        0x0f000000.toInt(), // key_listSelector
        0xff757575.toInt(), // key_location_actionActiveIcon
        0xff1e88e5.toInt(), // key_location_actionBackground
        0xffffffff.toInt(), // key_location_actionIcon
        0xffffffff.toInt(), // key_location_actionPressedBackground
        0xff1e88e5.toInt(), // key_location_liveLocationProgress
        0xffffffff.toInt(), // key_location_placeLocationBackground
        0xff1e88e5.toInt(), // key_location_sendLiveLocationBackground
        0xff1e88e5.toInt(), // key_location_sendLiveLocationIcon
        0xff1e88e5.toInt(), // key_location_sendLiveLocationText
        0xff1e88e5.toInt(), // key_location_sendLocationBackground
        0xff1e88e5.toInt(), // key_location_sendLocationIcon
        0xff1e88e5.toInt(), // key_location_sendLocationText
        0xff1e88e5.toInt(), // key_login_progressInner
        0xff1e88e5.toInt(), // key_login_progressOuter
        0xffffffff.toInt(), // key_passport_authorizeBackground
        0xffffffff.toInt(), // key_passport_authorizeBackgroundSelected
        0xff212121.toInt(), // key_passport_authorizeText
        0xff616161.toInt(), // key_picker_badge
        0xff212121.toInt(), // key_picker_badgeText
        0xff1e88e5.toInt(), // key_picker_disabledButton
        0xff1e88e5.toInt(), // key_picker_enabledButton
        0xff1e88e5.toInt(), // key_player_actionBarItems
        0x0f000000.toInt(), // key_player_actionBarSelector
        0xff1e88e5.toInt(), // key_player_actionBarSubtitle
        0xff1e88e5.toInt(), // key_player_actionBarTitle
        0xffffffff.toInt(), // key_player_background
        0xff1e88e5.toInt(), // key_player_button
        0xff1e88e5.toInt(), // key_player_buttonActive
        0xff1e88e5.toInt(), // key_player_progress
        0xff1e88e5.toInt(), // key_player_progressBackground
        0xff1e88e5.toInt(), // key_player_progressCachedBackground
        0xff8e8e8e.toInt(), // key_player_time
        0xff616161.toInt(), // key_pollCreateIcons
        0xff7e57c2.toInt(), // key_premiumCoinGradient1
        0xff7e57c2.toInt(), // key_premiumCoinGradient2
        0xff7e57c2.toInt(), // key_premiumGradient0
        0xff7e57c2.toInt(), // key_premiumGradient1
        0xff7e57c2.toInt(), // key_premiumGradient2
        0xff7e57c2.toInt(), // key_premiumGradient3
        0xff7e57c2.toInt(), // key_premiumGradient4
        0xff7e57c2.toInt(), // key_premiumGradientBackground1
        0xff7e57c2.toInt(), // key_premiumGradientBackground2
        0xff7e57c2.toInt(), // key_premiumGradientBackground3
        0xff7e57c2.toInt(), // key_premiumGradientBackground4
        0xff7e57c2.toInt(), // key_premiumGradientBackgroundOverlay
        0xff7e57c2.toInt(), // key_premiumGradientBottomSheet1
        0xff7e57c2.toInt(), // key_premiumGradientBottomSheet2
        0xff7e57c2.toInt(), // key_premiumGradientBottomSheet3
        0xff7e57c2.toInt(), // key_premiumStarGradient1
        0xff7e57c2.toInt(), // key_premiumStarGradient2
        0xff7e57c2.toInt(), // key_premiumStartSmallStarsColor
        0xff7e57c2.toInt(), // key_premiumStartSmallStarsColor2
        0xff1e88e5.toInt(), // key_profile_actionBackground
        0xffffffff.toInt(), // key_profile_actionIcon
        0xffffffff.toInt(), // key_profile_actionPressedBackground
        0xff757575.toInt(), // key_profile_creatorIcon
        0xff616161.toInt(), // key_profile_status
        0xffe0e0e0.toInt(), // key_profile_tabSelectedLine
        0xff212121.toInt(), // key_profile_tabSelectedText
        0x0f000000.toInt(), // key_profile_tabSelector
        0xff212121.toInt(), // key_profile_tabText
        0xff212121.toInt(), // key_profile_title
        0xffffffff.toInt(), // key_profile_verifiedBackground
        0xff616161.toInt(), // key_profile_verifiedCheck
        0xff1e88e5.toInt(), // key_progressCircle
        0xff1e88e5.toInt(), // key_radioBackground
        0xff2196f3.toInt(), // key_radioBackgroundChecked
        0x0f000000.toInt(), // key_reactionStarSelector
        0xffffffff.toInt(), // key_returnToCallBackground
        0xffffffff.toInt(), // key_returnToCallMutedBackground
        0xff212121.toInt(), // key_returnToCallText
        0xff616161.toInt(), // key_sessions_devicesImage
        0x0f000000.toInt(), // key_settings_listSelector
        0xff757575.toInt(), // key_share_icon
        0xff1e88e5.toInt(), // key_share_linkBackground
        0xff1e88e5.toInt(), // key_share_linkText
        0xff9e9e9e.toInt(), // key_sharedMedia_linkPlaceholder
        0xff9e9e9e.toInt(), // key_sharedMedia_linkPlaceholderText
        0xff9e9e9e.toInt(), // key_sharedMedia_photoPlaceholder
        0xff757575.toInt(), // key_sharedMedia_startStopLoadIcon
        0xff616161.toInt(), // key_sheet_other
        0xff616161.toInt(), // key_sheet_scrollUp
        0xff616161.toInt(), // key_starsGradient1
        0xff616161.toInt(), // key_starsGradient2
        0xffe0e0e0.toInt(), // key_statisticChartActiveLine
        0xff616161.toInt(), // key_statisticChartActivePickerChart
        0xff616161.toInt(), // key_statisticChartBackZoomColor
        0xff616161.toInt(), // key_statisticChartChevronColor
        0xff9e9e9e.toInt(), // key_statisticChartHintLine
        0xff616161.toInt(), // key_statisticChartInactivePickerChart
        0xffe0e0e0.toInt(), // key_statisticChartLineEmpty
        0xff1e88e5.toInt(), // key_statisticChartLine_blue
        0xff00bcd4.toInt(), // key_statisticChartLine_cyan
        0xffe0e0e0.toInt(), // key_statisticChartLine_golden
        0xff4caf50.toInt(), // key_statisticChartLine_green
        0xffe0e0e0.toInt(), // key_statisticChartLine_indigo
        0xff03a9f4.toInt(), // key_statisticChartLine_lightblue
        0xffe0e0e0.toInt(), // key_statisticChartLine_lightgreen
        0xffff9800.toInt(), // key_statisticChartLine_orange
        0xff9c27b0.toInt(), // key_statisticChartLine_purple
        0xffe53935.toInt(), // key_statisticChartLine_red
        0x0f000000.toInt(), // key_statisticChartRipple
        0xff616161.toInt(), // key_statisticChartSignature
        0xff616161.toInt(), // key_statisticChartSignatureAlpha
        0xff616161.toInt(), // key_stickers_menu
        0x0f000000.toInt(), // key_stickers_menuSelector
        0xff616161.toInt(), // key_stories_circle1
        0xff616161.toInt(), // key_stories_circle2
        0xff616161.toInt(), // key_stories_circle_closeFriends1
        0xff616161.toInt(), // key_stories_circle_closeFriends2
        0xff616161.toInt(), // key_stories_circle_dialog1
        0xff616161.toInt(), // key_stories_circle_dialog2
        0xff616161.toInt(), // key_stories_circle_live1
        0xff616161.toInt(), // key_stories_circle_live2
        0xff616161.toInt(), // key_switch2Track
        0xff2196f3.toInt(), // key_switch2TrackChecked
        0xffbdbdbd.toInt(), // key_switchTrack
        0xff1e88e5.toInt(), // key_switchTrackBlue
        0xff2196f3.toInt(), // key_switchTrackBlueChecked
        0x0f000000.toInt(), // key_switchTrackBlueSelector
        0x0f000000.toInt(), // key_switchTrackBlueSelectorChecked
        0xff1e88e5.toInt(), // key_switchTrackBlueThumb
        0xff2196f3.toInt(), // key_switchTrackBlueThumbChecked
        0xff2196f3.toInt(), // key_switchTrackChecked
        0xffffffff.toInt(), // key_table_background
        0xff616161.toInt(), // key_table_border
        0xff616161.toInt(), // key_telegram_color
        0xff616161.toInt(), // key_telegram_color_dialogsLogo
        0xff212121.toInt(), // key_telegram_color_text
        0xffe53935.toInt(), // key_text_RedBold
        0xffe53935.toInt(), // key_text_RedRegular
        0xff4caf50.toInt(), // key_topics_unreadCounter
        0xff4caf50.toInt(), // key_topics_unreadCounterMuted
        0xf0333a40.toInt(), // key_undo_background
        0xff8ac8ff.toInt(), // key_undo_cancelColor
        0xffffffff.toInt(), // key_undo_infoColor
        0xff1e88e5.toInt(), // key_voipgroup_actionBar
        0xff1e88e5.toInt(), // key_voipgroup_actionBarItems
        0x0f000000.toInt(), // key_voipgroup_actionBarItemsSelector
        0xff1e88e5.toInt(), // key_voipgroup_actionBarUnscrolled
        0xff616161.toInt(), // key_voipgroup_checkMenu
        0xff1e88e5.toInt(), // key_voipgroup_connectingProgress
        0xffffffff.toInt(), // key_voipgroup_dialogBackground
        0xff1e88e5.toInt(), // key_voipgroup_disabledButton
        0xff1e88e5.toInt(), // key_voipgroup_disabledButtonActive
        0xff1e88e5.toInt(), // key_voipgroup_disabledButtonActiveScrolled
        0xffffffff.toInt(), // key_voipgroup_inviteMembersBackground
        0xff212121.toInt(), // key_voipgroup_lastSeenText
        0xff212121.toInt(), // key_voipgroup_lastSeenTextUnscrolled
        0xff1e88e5.toInt(), // key_voipgroup_leaveButton
        0xff1e88e5.toInt(), // key_voipgroup_leaveButtonScrolled
        0xff616161.toInt(), // key_voipgroup_leaveCallMenu
        0x0f000000.toInt(), // key_voipgroup_listSelector
        0xffffffff.toInt(), // key_voipgroup_listViewBackground
        0xffffffff.toInt(), // key_voipgroup_listViewBackgroundUnscrolled
        0xff212121.toInt(), // key_voipgroup_listeningText
        0xff1e88e5.toInt(), // key_voipgroup_muteButton
        0xff616161.toInt(), // key_voipgroup_muteButton2
        0xff616161.toInt(), // key_voipgroup_muteButton3
        0xff616161.toInt(), // key_voipgroup_mutedByAdminGradient
        0xff616161.toInt(), // key_voipgroup_mutedByAdminGradient2
        0xff616161.toInt(), // key_voipgroup_mutedByAdminGradient3
        0xff757575.toInt(), // key_voipgroup_mutedByAdminIcon
        0xff1e88e5.toInt(), // key_voipgroup_mutedByAdminMuteButton
        0xff1e88e5.toInt(), // key_voipgroup_mutedByAdminMuteButtonDisabled
        0xff757575.toInt(), // key_voipgroup_mutedIcon
        0xff757575.toInt(), // key_voipgroup_mutedIconUnscrolled
        0xff212121.toInt(), // key_voipgroup_nameText
        0xff616161.toInt(), // key_voipgroup_overlayAlertGradientMuted
        0xff616161.toInt(), // key_voipgroup_overlayAlertGradientMuted2
        0xff616161.toInt(), // key_voipgroup_overlayAlertGradientUnmuted
        0xff616161.toInt(), // key_voipgroup_overlayAlertGradientUnmuted2
        0xff616161.toInt(), // key_voipgroup_overlayAlertMutedByAdmin
        0xff616161.toInt(), // key_voipgroup_overlayAlertMutedByAdmin2
        0xff616161.toInt(), // key_voipgroup_overlayBlue1
        0xff616161.toInt(), // key_voipgroup_overlayBlue2
        0xff616161.toInt(), // key_voipgroup_overlayGreen1
        0xff616161.toInt(), // key_voipgroup_overlayGreen2
        0xff1e88e5.toInt(), // key_voipgroup_rtmpButton
        0xff616161.toInt(), // key_voipgroup_scrollUp
        0xffffffff.toInt(), // key_voipgroup_searchBackground
        0xff9e9e9e.toInt(), // key_voipgroup_searchPlaceholder
        0xff212121.toInt(), // key_voipgroup_searchText
        0xff1e88e5.toInt(), // key_voipgroup_soundButton
        0xff616161.toInt(), // key_voipgroup_soundButton2
        0xff1e88e5.toInt(), // key_voipgroup_soundButtonActive
        0xff1e88e5.toInt(), // key_voipgroup_soundButtonActive2
        0xff1e88e5.toInt(), // key_voipgroup_soundButtonActive2Scrolled
        0xff1e88e5.toInt(), // key_voipgroup_soundButtonActiveScrolled
        0xff212121.toInt(), // key_voipgroup_speakingText
        0xffffffff.toInt(), // key_voipgroup_topPanelBlue1
        0xffffffff.toInt(), // key_voipgroup_topPanelBlue2
        0xff9e9e9e.toInt(), // key_voipgroup_topPanelGray
        0xffffffff.toInt(), // key_voipgroup_topPanelGreen1
        0xffffffff.toInt(), // key_voipgroup_topPanelGreen2
        0xff1e88e5.toInt(), // key_voipgroup_unmuteButton
        0xff616161.toInt(), // key_voipgroup_unmuteButton2
        0xffbdbdbd.toInt(), // key_voipgroup_windowBackgroundWhiteInputField
        0xff1e88e5.toInt(), // key_voipgroup_windowBackgroundWhiteInputFieldActivated
        0xff616161.toInt(), // key_wallpaperFileOffset
        0xff212121.toInt(), // key_windowBackgroundCheckText
        0xff2196f3.toInt(), // key_windowBackgroundChecked
        0xfff0f0f0.toInt(), // key_windowBackgroundGray
        0xfff0f0f0.toInt(), // key_windowBackgroundGrayShadow
        0xffffffff.toInt(), // key_windowBackgroundUnchecked
        0xffffffff.toInt(), // key_windowBackgroundWhite
        0xff212121.toInt(), // key_windowBackgroundWhiteBlackText
        0xff1e88e5.toInt(), // key_windowBackgroundWhiteBlueButton
        0xff1e88e5.toInt(), // key_windowBackgroundWhiteBlueHeader
        0xff1e88e5.toInt(), // key_windowBackgroundWhiteBlueIcon
        0xff1e88e5.toInt(), // key_windowBackgroundWhiteBlueText
        0xff1e88e5.toInt(), // key_windowBackgroundWhiteBlueText2
        0xff1e88e5.toInt(), // key_windowBackgroundWhiteBlueText3
        0xff1e88e5.toInt(), // key_windowBackgroundWhiteBlueText4
        0xff1e88e5.toInt(), // key_windowBackgroundWhiteBlueText5
        0xff1e88e5.toInt(), // key_windowBackgroundWhiteBlueText6
        0xff1e88e5.toInt(), // key_windowBackgroundWhiteBlueText7
        0xff9e9e9e.toInt(), // key_windowBackgroundWhiteGrayIcon
        0xff757575.toInt(), // key_windowBackgroundWhiteGrayText
        0xff616161.toInt(), // key_windowBackgroundWhiteGrayText2
        0xff9e9e9e.toInt(), // key_windowBackgroundWhiteGrayText3
        0xff616161.toInt(), // key_windowBackgroundWhiteGrayText4
        0xff9e9e9e.toInt(), // key_windowBackgroundWhiteGrayText5
        0xff9e9e9e.toInt(), // key_windowBackgroundWhiteGrayText6
        0xff9e9e9e.toInt(), // key_windowBackgroundWhiteGrayText7
        0xff9e9e9e.toInt(), // key_windowBackgroundWhiteGrayText8
        0xff4caf50.toInt(), // key_windowBackgroundWhiteGreenText
        0xff4caf50.toInt(), // key_windowBackgroundWhiteGreenText2
        0xff9e9e9e.toInt(), // key_windowBackgroundWhiteHintText
        0xffbdbdbd.toInt(), // key_windowBackgroundWhiteInputField
        0xff1e88e5.toInt(), // key_windowBackgroundWhiteInputFieldActivated
        0xff1e88e5.toInt(), // key_windowBackgroundWhiteLinkSelection
        0xff1e88e5.toInt(), // key_windowBackgroundWhiteLinkText
        0xff212121.toInt(), // key_windowBackgroundWhiteValueText
    )

    /**
     * The dark themes' colour table: each default colour with its lightness turned over (the white
     * ground dark, the dark text light, hue and saturation kept); the action bar and the avatars (their
     * colours and letter) keep theirs.
     */
    private val darkColors: IntArray by lazy {
        // Built on first access, which in this object is the first applyTheme with nightTheme
        // true; each index is a key and takes its entry from the light palette.
        IntArray(KEYS_COUNT) { key ->
            val color = defaultColors[key]
            // Keeps keys 0 through 29, 43 through 52 and 61 as in the light palette;
            // return@IntArray ends only this index's lambda, so the table goes on with the next
            // key.
            if (key <= key_actionBarWhiteSelector || key in key_avatar_backgroundBlue..key_avatar_backgroundViolet || key == key_avatar_text) return@IntArray color
            val hsl = FloatArray(3)
            androidx.core.graphics.ColorUtils.colorToHSL(color, hsl)
            // Index 2 of ColorUtils' HSL triple is lightness in 0..1, so this mirrors it about
            // 0.5: 0.9 becomes 0.1, 0.3 becomes 0.7 and 0.5 stays, with hue and saturation kept.
            // HSLToColor returns an opaque colour, so the next line takes RGB from it and the
            // alpha byte from the light default.
            hsl[2] = 1f - hsl[2]
            (androidx.core.graphics.ColorUtils.HSLToColor(hsl) and 0x00ffffff) or (color and 0xff000000.toInt())
        }
    }

    /**
     * The live table read by getColor; starting as a copy keeps defaultColors unchanged when
     * setColor or applyTheme write here.
     */
    private val colors: IntArray = defaultColors.copyOf()
    /**
     * One flag per key, true only after setColor with useDefault false; applyTheme of a theme
     * without a packageId clears them all.
     */
    private val changed = BooleanArray(KEYS_COUNT)
    /**
     * Themes by name; the LinkedHashMap keeps insertion order (Blue, Dark Blue, Night, then names
     * first seen in applyTheme), and putting an existing name replaces its object in the same
     * place.
     */
    private val themes = LinkedHashMap<String, ThemeInfo>()
    /**
     * Registers itself under "Blue" as a side effect of also, before the init block below adds the
     * dark entries, so the app starts on a theme whose dark flag is false.
     */
    private var currentTheme: ThemeInfo = ThemeInfo().apply { name = "Blue" }.also { themes["Blue"] = it }
    /**
     * Starts as the same object as currentTheme; only applyTheme of a theme with a packageId makes
     * the two differ.
     */
    private var activeTheme: ThemeInfo = currentTheme

    /**
     * Object initialisers run top to bottom, so this runs after themes and currentTheme exist. The
     * entries made here have dark true but no colours of their own; applyTheme overwrites dark
     * with its nightTheme argument and copies the matching table.
     */
    init {
        // The built-in dark themes the day/night toggle switches to.
        for (name in arrayOf("Dark Blue", "Night")) themes[name] = ThemeInfo().apply { this.name = name; dark = true }
    }

    /** The automatic night mode: 0 off, 1 scheduled, 2 by light sensor, 3 by the system. */
    @JvmField var selectedAutoNightType = 0

    /**
     * Turns automatic night mode off after a manual theme switch, and says so in a bulletin whose
     * button runs [openSettings] (the night-mode page).
     */
    @JvmStatic
    fun turnOffAutoNight(bulletinFactory: org.sylelin.ui.Components.BulletinFactory?, openSettings: Runnable?) {
        // Already off: nothing changes and no bulletin is shown.
        if (selectedAutoNightType == 0) return
        selectedAutoNightType = 0
        // With a null factory, or a null bulletin returned, the mode is still turned off but
        // nothing is shown.
        bulletinFactory?.createSimpleBulletin(0, org.sylelin.messenger.LocaleController.getString(org.sylelin.messenger.R.string.AutoNightModeOff),
            org.sylelin.messenger.LocaleController.getString(org.sylelin.messenger.R.string.Settings), openSettings)?.show()
    }

    /**
     * Seven keys in this order, not in key-number order; an index into this array picks by this
     * order.
     */
    @JvmField val keys_avatar_nameInMessage: IntArray = intArrayOf(
        key_avatar_nameInMessageRed, key_avatar_nameInMessageOrange, key_avatar_nameInMessageViolet,
        key_avatar_nameInMessageGreen, key_avatar_nameInMessageCyan, key_avatar_nameInMessageBlue,
        key_avatar_nameInMessagePink,
    )

    /**
     * Any key outside 0 until 823 yields 0, a fully transparent colour, rather than an exception.
     */
    @JvmStatic
    fun getColor(key: Int): Int = if (key in 0 until KEYS_COUNT) colors[key] else 0

    /**
     * ResourcesProvider.getColor returns a non-null Int, so the global table is read only when the
     * provider itself is null; a provider cannot hand a single key back to the global table.
     */
    @JvmStatic
    fun getColor(key: Int, resourcesProvider: ResourcesProvider?): Int =
        resourcesProvider?.getColor(key) ?: getColor(key)

    /**
     * Always from the light palette, even while a dark table is in colors; out-of-range keys give
     * 0.
     */
    @JvmStatic
    fun getDefaultColor(key: Int): Int = if (key in 0 until KEYS_COUNT) defaultColors[key] else 0

    /** Sets the key's colour in the current table; [useDefault] puts the default back. */
    @JvmStatic
    fun setColor(key: Int, color: Int, useDefault: Boolean) {
        // Unlike the getters, an unknown key throws here.
        if (key !in 0 until KEYS_COUNT) throw IllegalArgumentException("unknown colour key $key")
        // useDefault writes the light palette's entry, even while the dark table is active, and
        // ignores color. Example: setColor(key_chat_inBubble, c, false) makes getColor return c
        // and hasThemeKey true until the next applyTheme of a theme without a packageId.
        colors[key] = if (useDefault) defaultColors[key] else color
        // Tracks the override for hasThemeKey; restoring the default clears it.
        changed[key] = !useDefault
    }

    /** True when the current table holds its own colour for [key]. */
    @JvmStatic
    fun hasThemeKey(key: Int): Boolean = key in 0 until KEYS_COUNT && changed[key]

    /** Re-derives the paints from the colour table. */
    @JvmStatic
    fun refreshThemeColors(bg: Boolean, messages: Boolean) {
        // Only these six paints are recoloured; each reads colors at call time, so this must run
        // after the table changes, as applyTheme and the last init block do.
        dialogs_onlineCirclePaint.color = getColor(key_windowBackgroundWhite)
        // The incoming text key colours the one shared message text paint.
        chat_msgTextPaint.color = getColor(key_chat_messageTextIn)
        chat_timePaint.color = getColor(key_chat_inTimeText)
        chat_namePaint.color = getColor(key_chat_inForwardedNameText)
        chat_urlPaint.color = getColor(key_chat_linkSelectBackground)
        chat_textSearchSelectionPaint.color = getColor(key_chat_textSelectBackground)
    }

    @JvmStatic
    fun multAlpha(color: Int, multiply: Float): Int {
        // Scales and clamps the alpha byte: alpha 255 at 0.5 gives 127 (127.5 truncated), alpha
        // 200 at 2.0 gives 400 clamped to 255, and a negative factor gives 0.
        val alpha = (Color.alpha(color) * multiply).toInt().coerceIn(0, 255)
        // Masks off the old alpha, keeps RGB and shifts the new alpha into the top byte.
        return (color and 0x00ffffff) or (alpha shl 24)
    }

    /**
     * A null key returns null instead of reaching the map.
     */
    @JvmStatic fun getTheme(key: String?): ThemeInfo? = if (key == null) null else themes[key]
    @JvmStatic fun getCurrentTheme(): ThemeInfo = currentTheme
    /**
     * The theme last passed to applyTheme, which can be a packageId overlay; getCurrentTheme gives
     * the theme beneath it.
     */
    @JvmStatic fun getActiveTheme(): ThemeInfo = activeTheme
    /**
     * Reads the current theme, so an overlay applied on top does not change the answer.
     */
    @JvmStatic fun isCurrentThemeDark(): Boolean = currentTheme.isDark()

    /** The app theme's service backgrounds (dates, the loading square) are one plain colour, never the wallpaper's gradient. */
    @JvmStatic fun hasGradientService(): Boolean = false

    /** Places the service background's shader for a view of [w] x [h] at ([translationX], [translationY]); the plain colour has none to place. */
    @JvmStatic fun applyServiceShaderMatrix(w: Int, h: Int, translationX: Float, translationY: Float) {}

    /**
     * Makes [themeInfo] the active theme; [nightTheme] marks it dark. A theme package's theme is a
     * layer over the current theme (its colours are set before); any other theme becomes the current
     * theme, remembered as the last used day or dark theme, and puts its own colour table back (the
     * dark table for a dark theme). The open screens hear [NotificationCenter.didSetNewTheme] and are
     * built again in the new colours.
     */
    @JvmStatic
    fun applyTheme(themeInfo: ThemeInfo, animated: Boolean, nightTheme: Boolean) {
        // Mutates the caller's object: its dark flag becomes nightTheme, whatever it was before.
        themeInfo.dark = nightTheme
        // Registers the theme by name, replacing any earlier object under that name; a theme with
        // a null name is applied but not registered.
        themeInfo.name?.let { themes[it] = themeInfo }
        // A packageId marks an overlay: this branch is skipped, so colors, changed and the saved
        // preferences stay as they are, and setColor calls made before this one stay in effect.
        if (themeInfo.packageId == null) {
            // Only themes without a packageId become current, and isCurrentThemeDark reads the
            // current one.
            currentTheme = themeInfo
            (if (nightTheme) darkColors else defaultColors).copyInto(colors)
            // The table was overwritten, so earlier setColor overrides are gone and hasThemeKey
            // must report false for every key. The choice is then saved: with no application
            // context nothing is saved, and a null name removes both saved entries, since
            // putString with a null value removes the key. Example: applying Night with nightTheme
            // true saves Night under lastDarkTheme and theme.
            changed.fill(false)
            // The last used day or dark theme, the one the chat list's theme toggle switches to, and the
            // theme the next start applies (ThemeHost.applySaved).
            org.sylelin.messenger.ApplicationLoader.applicationContextOrNull()?.getSharedPreferences("themeconfig", android.content.Context.MODE_PRIVATE)
                ?.edit()?.putString(if (nightTheme) "lastDarkTheme" else "lastDayTheme", themeInfo.name)?.putString("theme", themeInfo.name)?.apply()
        }
        // Set in both branches, so an overlay becomes active while currentTheme stays as it was.
        activeTheme = themeInfo
        // Runs after the table copy, so the paints pick up the new colours.
        refreshThemeColors(false, false)
        // Posted last, once colors and the paints hold the new theme, so listeners read the new
        // colours.
        org.sylelin.messenger.NotificationCenter.getGlobalInstance().postNotificationName(org.sylelin.messenger.NotificationCenter.didSetNewTheme)
    }

    /**
     * Same as the full form with animated true.
     */
    @JvmStatic fun applyTheme(themeInfo: ThemeInfo, nightTheme: Boolean) = applyTheme(themeInfo, true, nightTheme)

    /**
     * Converts dp to pixels with the system display density, rounded up: at density 2.75, 16 dp is
     * 44 px and 1 dp is 3 px.
     */
    private fun dp(value: Float): Int = Math.ceil((Resources.getSystem().displayMetrics.density * value).toDouble()).toInt()

    /**
     * rad is in pixels and used as given; callers with dp convert first, as
     * createSimpleSelectorRoundRectDrawable and AdaptiveRipple do.
     */
    @JvmStatic
    fun createRoundRectDrawable(rad: Int, defaultColor: Int): Drawable = GradientDrawable().apply {
        cornerRadius = rad.toFloat()
        setColor(defaultColor)
    }

    /**
     * Both radii are in pixels; topRad rounds the two top corners and bottomRad the two bottom
     * ones.
     */
    @JvmStatic
    fun createRoundRectDrawable(topRad: Int, bottomRad: Int, defaultColor: Int): Drawable = GradientDrawable().apply {
        val t = topRad.toFloat(); val b = bottomRad.toFloat()
        // GradientDrawable takes x,y pairs for top-left, top-right, bottom-right and bottom-left,
        // so the first four values are the top corners.
        cornerRadii = floatArrayOf(t, t, t, t, b, b, b, b)
        setColor(defaultColor)
    }

    /** A pressed-state highlight of [color] over nothing, for any rectangle. */
    @JvmStatic
    fun createSelectorDrawable(color: Int): Drawable =
        RippleDrawable(ColorStateList.valueOf(color), null, ColorDrawable(Color.WHITE))

    @JvmStatic
    fun createSelectorDrawable(color: Int, maskType: Int): Drawable = createSelectorDrawable(color)

    /**
     * The ripple of color spreads over a solid backgroundColor layer, and the white mask only
     * bounds the ripple to the rectangle; both colours are fixed when the drawable is made.
     */
    @JvmStatic
    fun createSelectorWithBackgroundDrawable(backgroundColor: Int, color: Int): Drawable =
        RippleDrawable(ColorStateList.valueOf(color), ColorDrawable(backgroundColor), ColorDrawable(Color.WHITE))

    /**
     * rad is in dp here, unlike createRoundRectDrawable, and each state gets its own rounded
     * shape.
     */
    @JvmStatic
    fun createSimpleSelectorRoundRectDrawable(rad: Int, defaultColor: Int, pressedColor: Int): Drawable {
        // At density 2, rad 8 becomes 16 px; at density 2.75 it becomes 22 px.
        val radius = dp(rad.toFloat())
        return StateListDrawable().apply {
            // StateListDrawable picks the first state set the view matches, so pressed and
            // selected come first and the empty set, which matches everything, must stay last.
            addState(intArrayOf(android.R.attr.state_pressed), createRoundRectDrawable(radius, pressedColor))
            addState(intArrayOf(android.R.attr.state_selected), createRoundRectDrawable(radius, pressedColor))
            addState(intArrayOf(), createRoundRectDrawable(radius, defaultColor))
        }
    }

    /**
     * The selector colour is read now, so the drawable keeps this theme's colour after a theme
     * change.
     */
    @JvmStatic
    fun getSelectorDrawable(whiteBackground: Boolean): Drawable = getSelectorDrawable(getColor(key_listSelector), whiteBackground)

    /**
     * whiteBackground adds a solid key_windowBackgroundWhite layer under the highlight; otherwise
     * only the highlight is drawn.
     */
    @JvmStatic
    fun getSelectorDrawable(color: Int, whiteBackground: Boolean): Drawable =
        if (whiteBackground) createSelectorWithBackgroundDrawable(getColor(key_windowBackgroundWhite), color)
        else createSelectorDrawable(color)

    /** An underline for an input field: grey, or the accent colour while it has focus. */
    @JvmStatic
    fun createEditTextDrawable(context: Context, alert: Boolean): Drawable {
        // A transparent GradientDrawable rectangle with a 1 dp stroke; the stroke runs along every
        // edge of the drawable's bounds.
        fun line(color: Int) = GradientDrawable().apply {
            setColor(Color.TRANSPARENT)
            setStroke(dp(1f), color)
        }
        // alert picks the dialog input keys instead of the window ones, for both states.
        val normal = if (alert) key_dialogInputField else key_windowBackgroundWhiteInputField
        val focused = if (alert) key_dialogInputFieldActivated else key_windowBackgroundWhiteInputFieldActivated
        return StateListDrawable().apply {
            // The focused set must be added before the empty set, which matches every state.
            addState(intArrayOf(android.R.attr.state_focused), line(getColor(focused)))
            addState(intArrayOf(), line(getColor(normal)))
        }
    }

    /**
     * Shared cache for getThemeDrawable and chatIcon, keyed by name and colour. Entries are never
     * removed, so each colour a name is drawn in adds one, and every caller asking for the same
     * name and colour gets the same drawable object, with whatever bounds and alpha the last
     * caller set.
     */
    private val themeDrawables = HashMap<String, Drawable>()

    /**
     * The theme's chat drawable under [key] ("drawableMsgInMenu", "drawableMsgOutMenu", "drawableLocationIn",
     * "drawableLocationOut"), or null for another key. Each is placeholder art, one solid shape in the
     * current colour of its theme key, made again when that colour changes.
     */
    @JvmStatic
    fun getThemeDrawable(key: String): Drawable? {
        // An unknown key returns null from the whole function before the cache is touched.
        val (colorKey, sizeDp, oval) = when (key) {
            "drawableMsgInMenu" -> Triple(key_chat_inMenu, 4f, true)
            "drawableMsgOutMenu" -> Triple(key_chat_outMenu, 4f, true)
            "drawableLocationIn" -> Triple(key_chat_inLocationIcon, 24f, false)
            "drawableLocationOut" -> Triple(key_chat_outLocationIcon, 24f, false)
            else -> return null
        }
        val color = getColor(colorKey)
        // Key example: "drawableMsgInMenu#" followed by the colour as a decimal Int; after a
        // colour change the old entry stays and a new drawable is made.
        return themeDrawables.getOrPut("$key#$color") {
            GradientDrawable().apply {
                shape = if (oval) GradientDrawable.OVAL else GradientDrawable.RECTANGLE
                setColor(color)
                // Sets the intrinsic width and height in pixels, converted from dp with the system
                // density.
                setSize(dp(sizeDp), dp(sizeDp))
            }
        }
    }

    /** The options button drawn in incoming message bubbles. */
    @JvmStatic val chat_msgInMenuDrawable: Drawable? get() = getThemeDrawable("drawableMsgInMenu")

    /**
     * Placeholder art of a message cell's icon [name]: one solid shape of [sizeDp] in the current
     * colour of [colorKey] (a circle when [oval]), made again when that colour changes.
     */
    private fun chatIcon(name: String, colorKey: Int, sizeDp: Float = 16f, oval: Boolean = false): Drawable {
        // Read on every call, so each access follows the current table; names must differ from
        // getThemeDrawable's keys, because both share one cache.
        val color = getColor(colorKey)
        return themeDrawables.getOrPut("$name#$color") {
            GradientDrawable().apply {
                shape = if (oval) GradientDrawable.OVAL else GradientDrawable.RECTANGLE
                setColor(color)
                setSize(dp(sizeDp), dp(sizeDp))
            }
        }
    }

    /**
     * Each of these getters calls chatIcon on every access, so they follow theme changes but cost
     * a string build and a map lookup each time; none is stored.
     */
    @JvmStatic val chat_commentArrowDrawable: Drawable? get() = chatIcon("commentArrow", key_chat_inInstant, 8f)
    /**
     * Same colour key as the comment arrow but a different name, so this 16 dp circle and the 8 dp
     * rectangle are cached apart.
     */
    @JvmStatic val chat_commentDrawable: Drawable? get() = chatIcon("comment", key_chat_inInstant, 16f, true)
    @JvmStatic val chat_livePhoto: Drawable? get() = chatIcon("livePhoto", key_chat_mediaTimeText, 16f, true)
    @JvmStatic val chat_msgCallDownGreenDrawable: Drawable? get() = chatIcon("callDownGreen", key_chat_inGreenCall, 12f)
    @JvmStatic val chat_msgCallDownRedDrawable: Drawable? get() = chatIcon("callDownRed", key_text_RedRegular, 12f)
    @JvmStatic val chat_msgCallUpGreenDrawable: Drawable? get() = chatIcon("callUpGreen", key_chat_outGreenCall, 12f)
    @JvmStatic val chat_msgErrorDrawable: Drawable? get() = chatIcon("msgError", key_chat_sentError, 14f, true)
    @JvmStatic val chat_msgInMenuSelectedDrawable: Drawable? get() = chatIcon("inMenuSelected", key_chat_inMenuSelected, 4f, true)
    @JvmStatic val chat_msgInPinnedDrawable: Drawable? get() = chatIcon("inPinned", key_chat_inViews, 10f)
    @JvmStatic val chat_msgInPinnedSelectedDrawable: Drawable? get() = chatIcon("inPinnedSelected", key_chat_inViewsSelected, 10f)
    @JvmStatic val chat_msgInRepliesDrawable: Drawable? get() = chatIcon("inReplies", key_chat_inViews, 10f, true)
    @JvmStatic val chat_msgInRepliesSelectedDrawable: Drawable? get() = chatIcon("inRepliesSelected", key_chat_inViewsSelected, 10f, true)
    @JvmStatic val chat_msgInViewsDrawable: Drawable? get() = chatIcon("inViews", key_chat_inViews, 10f, true)
    @JvmStatic val chat_msgInViewsSelectedDrawable: Drawable? get() = chatIcon("inViewsSelected", key_chat_inViewsSelected, 10f, true)
    @JvmStatic val chat_msgMediaCheckDrawable: Drawable? get() = chatIcon("mediaCheck", key_chat_mediaSentCheck, 10f)
    @JvmStatic val chat_msgMediaHalfCheckDrawable: Drawable? get() = chatIcon("mediaHalfCheck", key_chat_mediaSentCheck, 8f)
    @JvmStatic val chat_msgMediaMenuDrawable: Drawable? get() = chatIcon("mediaMenu", key_chat_mediaMenu, 4f, true)
    @JvmStatic val chat_msgMediaPinnedDrawable: Drawable? get() = chatIcon("mediaPinned", key_chat_mediaViews, 10f)
    @JvmStatic val chat_msgMediaRepliesDrawable: Drawable? get() = chatIcon("mediaReplies", key_chat_mediaViews, 10f, true)
    @JvmStatic val chat_msgMediaViewsDrawable: Drawable? get() = chatIcon("mediaViews", key_chat_mediaViews, 10f, true)
    @JvmStatic val chat_msgNoSoundDrawable: Drawable? get() = chatIcon("noSound", key_chat_mediaTimeText, 12f)
    @JvmStatic val chat_roundVideoShadow: Drawable? get() = chatIcon("roundVideoShadow", key_chat_inBubbleShadow, 40f, true)

    /** The clock of messages being sent. */
    @JvmStatic val chat_msgClockDrawable: org.sylelin.ui.Components.MsgClockDrawable? = org.sylelin.ui.Components.MsgClockDrawable()

    /** Call icons: [0] voice, [1] video. */
    @JvmStatic val chat_msgInCallDrawable: Array<Drawable> get() = arrayOf(chatIcon("inCall", key_chat_inInstant), chatIcon("inVideoCall", key_chat_inInstant, 16f, true))
    /**
     * A new two-element array on every read: index 0 is a 16 dp rectangle and index 1 a 16 dp
     * circle, both in the selected colour.
     */
    @JvmStatic val chat_msgInCallSelectedDrawable: Array<Drawable> get() = arrayOf(chatIcon("inCallSelected", key_chat_inInstantSelected), chatIcon("inVideoCallSelected", key_chat_inInstantSelected, 16f, true))
    /** Poll answer marks: [0] incoming, [1] outgoing. */
    @JvmStatic val chat_pollCheckDrawable: Array<Drawable> get() = arrayOf(chatIcon("pollCheckIn", key_chat_inPollCorrectAnswer, 12f, true), chatIcon("pollCheckOut", key_chat_outPollCorrectAnswer, 12f, true))
    /**
     * Index 0 incoming and 1 outgoing, both 12 dp circles, like chat_pollCheckDrawable but in the
     * wrong-answer keys.
     */
    @JvmStatic val chat_pollCrossDrawable: Array<Drawable> get() = arrayOf(chatIcon("pollCrossIn", key_chat_inPollWrongAnswer, 12f, true), chatIcon("pollCrossOut", key_chat_outPollWrongAnswer, 12f, true))
    /** The public-service-announcement help icon: [0] incoming, [1] outgoing. */
    @JvmStatic val chat_psaHelpDrawable: Array<Drawable> get() = arrayOf(chatIcon("psaHelpIn", key_chat_inViews, 14f, true), chatIcon("psaHelpOut", key_chat_outViews, 14f, true))
    /** The contact placeholder: [0] incoming, [1] outgoing. */
    @JvmStatic val chat_contactDrawable: Array<Drawable> get() = arrayOf(chatIcon("contactIn", key_chat_inContactIcon, 24f, true), chatIcon("contactOut", key_chat_outContactIcon, 24f, true))

    /** The map placeholder of location messages: [0] incoming, [1] outgoing. */
    @JvmStatic val chat_locationDrawable: Array<Drawable?>
        get() = arrayOf(getThemeDrawable("drawableLocationIn"), getThemeDrawable("drawableLocationOut"))

    /**
     * The colour keys of a button drawn inside a rich message: text, background and pressed
     * background, each for incoming and outgoing bubbles. A theme that leaves a background key unset
     * gets a tint of the text colour instead (see the rich layout's button).
     */
    enum class IvButtonColors(
        private val textIn: Int, private val textOut: Int,
        private val backgroundIn: Int, private val backgroundOut: Int,
        private val pressedIn: Int, private val pressedOut: Int,
    ) {
        /** A plain button: the bubble's instant-view colour. */
        DEFAULT(key_chat_inInstant, key_chat_outInstant, key_chat_inBubbleSelected, key_chat_outBubbleSelected,
            key_chat_inBubbleSelectedOverlay, key_chat_outBubbleSelectedOverlay),
        /** A plain button standing inside text: the bubble's link colour. */
        DEFAULT_IN_TEXT(key_chat_messageLinkIn, key_chat_messageLinkOut, key_chat_inBubbleSelected, key_chat_outBubbleSelected,
            key_chat_inBubbleSelectedOverlay, key_chat_outBubbleSelectedOverlay),
        /** A filled button, for a button the message gives a style. */
        PRIMARY(key_featuredStickers_buttonText, key_featuredStickers_buttonText, key_featuredStickers_addButton,
            key_featuredStickers_addButton, key_featuredStickers_addButtonPressed, key_featuredStickers_addButtonPressed);

        // out selects the outgoing key, otherwise the incoming one; PRIMARY returns the same key
        // either way.
        fun getTextKey(out: Boolean): Int = if (out) textOut else textIn
        fun getBackgroundKey(out: Boolean): Int = if (out) backgroundOut else backgroundIn
        fun getBackgroundPressedKey(out: Boolean): Int = if (out) pressedOut else pressedIn

        // of only checks for null: every non-null style maps to PRIMARY, whatever its contents.
        companion object {
            /** The colours for a button's [style]: PRIMARY when it has one, null (the caller's default) otherwise. */
            @JvmStatic
            fun of(style: org.sylelin.tgnet.tl.TL_keyboard.RichButtonStyle?): IvButtonColors? = if (style != null) PRIMARY else null
        }
    }

    /** Rounded filled rectangles with a pressed highlight. */
    object AdaptiveRipple {
        /**
         * The ripple is black at multAlpha 0.1, alpha 25 of 255; with no mask layer,
         * RippleDrawable clips the ripple to its content, so the highlight follows the rounded
         * corners. radiusDp goes through dp before the shape is made.
         */
        @JvmStatic
        fun filledRect(backgroundColor: Int, radiusDp: Float): Drawable =
            RippleDrawable(ColorStateList.valueOf(multAlpha(Color.BLACK, 0.1f)),
                createRoundRectDrawable(dp(radiusDp), backgroundColor), null)
    }

    /**
     * One slot for the whole app: setting a drawable replaces the previous one, and null clears
     * it.
     */
    private var currentAudiVisualizerDrawable: org.sylelin.ui.Components.AudioVisualizerDrawable? = null

    /** The waveform drawable of the voice message cell on screen for the playing message, if any. */
    @JvmStatic
    fun getCurrentAudiVisualizerDrawable(): org.sylelin.ui.Components.AudioVisualizerDrawable? = currentAudiVisualizerDrawable

    @JvmStatic
    fun setCurrentAudiVisualizerDrawable(drawable: org.sylelin.ui.Components.AudioVisualizerDrawable?) {
        currentAudiVisualizerDrawable = drawable
    }

    /**
     * refreshThemeColors colours it with key_windowBackgroundWhite.
     */
    @JvmField val dialogs_onlineCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /** The avatar drawables that follow the avatar text colour (the chat edit screen's theme entries). */
    @JvmField val avatarDrawables: Array<android.graphics.drawable.Drawable> = emptyArray()
    /**
     * The paints from here on are created once, with anti-aliasing; apart from the six that
     * refreshThemeColors recolours, nothing in this object sets their colour or size.
     */
    @JvmField val chat_actionBackgroundGradientDarkenPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_deleteProgressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_docBackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_instantViewButtonPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_instantViewRectPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_msgErrorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_pollTimerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_radialProgress2Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_radialProgressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_radialProgressPausedSeekbarPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_replyLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_textSearchSelectionPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_urlPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Not recoloured by refreshThemeColors, unlike chat_urlPaint.
     */
    @JvmField val chat_outUrlPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_videoProgressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * TextPaint adds text-drawing state such as link colour and baseline shift on top of Paint,
     * for use with Android text layouts.
     */
    @JvmField val chat_adminPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_audioPerformerPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_audioTimePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_audioTitlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_commentTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_contactNamePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_contactPhonePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_docNamePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_durationPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_ephemeralPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_explanationTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_forwardNamePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_gamePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_infoBoldPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_infoPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_instantViewPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_livePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_locationAddressPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_locationTitlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_msgGameTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_msgTextCode2Paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_msgTextCode3Paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_msgTextCodePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_msgTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_namePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_quoteTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_replyNamePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_replyTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_shipmentPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_stickerCommentCountPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_timePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val chat_titleLabelTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Must stay below every paint field: initialisers run in order, and refreshThemeColors would
     * otherwise reach paints not yet assigned. It gives the six refreshed paints their colours
     * from the light table.
     */
    init {
        refreshThemeColors(false, false)
    }
}
