package org.sylelin.messenger

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import java.io.File
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.ButtonBounce
import org.sylelin.ui.Components.CheckBoxBase
import org.sylelin.ui.Components.RadialProgress2
import org.sylelin.ui.Components.SeekBar
import org.sylelin.ui.MultiLayoutTypingAnimator

open class RichMessageLayout constructor() {
	var maxWidth: Int = 0
	var padLeft: Int = 0
	var padRight: Int = 0
	var view: View? = null
	open class QuoteBackground constructor(startBlockIndex: Int, endBlockIndex: Int, padding: Int, level: Int, outerTopVpad: Int, outerBottomVpad: Int) {
		var startBlockIndex: Int = startBlockIndex
		var endBlockIndex: Int = endBlockIndex
		var padding: Int = padding
		var level: Int = level
		var outerTopVpad: Int = outerTopVpad
		var outerBottomVpad: Int = outerBottomVpad
		/**
		 * Without outer paddings, both vertical pads are 0.
		 */
		constructor(startBlockIndex: Int, endBlockIndex: Int, padding: Int, level: Int) : this(startBlockIndex, endBlockIndex, padding, level, 0, 0)
	}
	abstract class RichBlock constructor(root: RichMessageLayout, padding: Rect, width: Int) : MultiLayoutTypingAnimator.Block {
		val root: RichMessageLayout = root
		var currH: Int = 0
		var currY: Float = 0f
		var currVisible: Boolean = true
		var prevH: Int = 0
		var prevY: Float = 0f
		var prevVisible: Boolean = true
		var typingAnimator: MultiLayoutTypingAnimator? = null
		/**
		 * Content width, e.g. width 300 with 12px side paddings gives 276.
		 */
		val maxWidth: Int = width - padding.left - padding.right
		/**
		 * The padding is copied, so later changes to the caller's Rect don't move this block.
		 */
		val padding: Rect = Rect(padding)
		var view: View? = null
		var listOrdered: Boolean = false
		var listChecked: Boolean = false
		var listCheckbox: Boolean = false
		var listLevel: Int = 0
		var layoutX: Int = 0
		var layoutY: Int = 0
		var layoutRow: Int = 0
		private var listMarkerWidth: Int = 0
		private var numLayoutLeft: Int = 0
		private var numLayoutRight: Int = 0
		private var numLayoutY: Float = 0f
		private var numLayout: StaticLayout? = null
		private var checkboxItem: TLObject? = null
		private var checkbox: CheckBoxBase? = null
		private var checkboxPressed: Boolean = false
		private var checkboxBounce: ButtonBounce? = null
		private val checkboxHit: RectF = RectF()
		private var checkboxY: Float = 0f
		var parentDetails: RichDetailsBlock? = null
		var accessibilityLabelResId: Int = 0
		var accessibilityParentLabelResId: Int = 0
		/**
		 * Parent and own labels are joined with ", ". If one is empty the other is returned alone,
		 * and if both are missing the result is null.
		 */
		open fun getAccessibilityLabel(): CharSequence? {
			var parent: String? = if (accessibilityParentLabelResId == 0) null else LocaleController.getString(accessibilityParentLabelResId)
			var own: String? = if (accessibilityLabelResId == 0) null else LocaleController.getString(accessibilityLabelResId)
			if (TextUtils.isEmpty(parent as CharSequence?)) return own
			if (TextUtils.isEmpty(own as CharSequence?)) return parent
			return TextUtils.concat(parent, ", ", own)
		}
		/**
		 * Only ordered list items with a built number layout expose a marker.
		 */
		open fun getAccessibilityListMarker(): CharSequence? {
			var nl: StaticLayout? = numLayout
			if (!listOrdered || nl == null) return null
			return nl.getText()
		}
		/**
		 * When a checkbox exists it takes element 0, and block elements are shifted up by that
		 * count.
		 */
		fun getAccessibilityElementCount(): Int {
			return getCheckboxAccessibilityElementCount() + getBlockAccessibilityElementCount()
		}
		/**
		 * Checkbox text is the list marker, the label and the block's own text. If all are empty a
		 * generic checkbox description is used.
		 */
		fun getAccessibilityElementText(index: Int): CharSequence? {
			if (checkbox != null && index == 0) {
				var sb: SpannableStringBuilder = SpannableStringBuilder()
				var marker: CharSequence? = getAccessibilityListMarker()
				var label: CharSequence? = getAccessibilityLabel()
				if (!TextUtils.isEmpty(marker as CharSequence?)) {
					sb.append(marker).append(' ')
				}
				if (!TextUtils.isEmpty(label as CharSequence?)) {
					sb.append(label).append(", ")
				}
				appendAccessibilityText(sb)
				if (sb.length > 0) return sb
				return LocaleController.getString(R.string.AccDescrCheckbox)
			}
			return getBlockAccessibilityElementText(index - getCheckboxAccessibilityElementCount())
		}
		fun isAccessibilityElementCheckbox(index: Int): Boolean {
			return checkbox != null && index == 0
		}
		fun isAccessibilityElementChecked(index: Int): Boolean {
			return isAccessibilityElementCheckbox(index) && getCheckboxChecked()
		}
		fun isAccessibilityElementClickable(index: Int): Boolean {
			// Non-checkbox elements are always clickable; the checkbox is clickable only when it
			// can be toggled.
			return !isAccessibilityElementCheckbox(index) || canToggleCheckbox()
		}
		fun isAccessibilityElementText(index: Int): Boolean {
			if (isAccessibilityElementCheckbox(index)) return false
			return isBlockAccessibilityElementText(index - getCheckboxAccessibilityElementCount())
		}
		/**
		 * A block is visible only if every enclosing details block is open, checked up the whole
		 * chain.
		 */
		open fun isVisible(): Boolean {
			var details: RichDetailsBlock? = parentDetails
			if (details == null) return true
			if (!details.isOpen()) return false
			return details.isVisible()
		}
		/**
		 * Quote ranges are inclusive at both ends. A block not in the root's list is never in a
		 * quote.
		 */
		open fun isInQuote(): Boolean {
			if (root.quotes.isEmpty()) return false
			var blockIndex: Int = root.blocks.indexOf(this)
			if (blockIndex < 0) return false
			for (i in root.quotes.indices) {
				var quote: QuoteBackground = root.quotes.get(i) as QuoteBackground
				if (blockIndex >= quote.startBlockIndex && blockIndex <= quote.endBlockIndex) return true
			}
			return false
		}
	}
	open class RichAudioBlock constructor(root: RichMessageLayout, padding: Rect, width: Int) : RichBlock(root, padding, width), DownloadController.FileDownloadProgressListener, NotificationCenter.NotificationCenterDelegate {
		private val currentDocument: TLRPC.Document? = null
		private val currentMessageObject: MessageObject? = null
		private var seekBarX: Int = 0
		private var seekBarY: Int = 0
		private var buttonState: Int = 0
		private var buttonPressed: Boolean = false
		private var lastTimeString: String? = null
		private var durationLayout: StaticLayout? = null
		private var titleLayout: StaticLayout? = null
		private var layoutWidth: Int = 0
		private val radialProgress: RadialProgress2 = RadialProgress2(null)
		/**
		 * view is still null while fields are initialised; the real parent is set in
		 * onAttachedToWindow.
		 */
		private val seekBar: SeekBar = SeekBar(view)
		private val audioTimePaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
		private val buttonX: Int = 0
		private val buttonY: Int = 0
		private val size: Int = AndroidUtilities.dp(44)
		private val observerTag: Int = MediaController.getInstance().generateObserverTag()
		// Radial progress icon for the current button state
		private fun getIconForCurrentState(): Int {
			if (buttonState == 1) {
				return 1
			} else if (buttonState == 2) {
				return 2
			} else if (buttonState == 3) {
				return 3
			}
			// Any other state, including -1, uses icon 0.
			return 0
		}
		/**
		 * Streaming needs the global setting, a music message, and neither a secret-media message
		 * nor an encrypted dialog.
		 */
		private fun canStream(): Boolean {
			var mo: MessageObject? = currentMessageObject
			return SharedConfig.streamMedia && mo != null && mo.isMusic() && !mo.shouldEncryptPhotoOrVideo() && !DialogObject.isEncryptedDialog(mo.getDialogId())
		}
		override fun getLastLineWidth(): Int {
			return getMinWidth()
		}
		override fun isHorizontallyDragging(): Boolean {
			return seekBar.isDragging()
		}
		fun updatePlayingMessageProgress() {
			var duration: Int = 0
			var document: TLRPC.Document? = currentDocument
			var mo: MessageObject? = currentMessageObject
			if (document == null || mo == null) return
			if (!seekBar.isDragging()) {
				seekBar.setProgress(mo.audioProgress)
			}
			var media: MediaController = MediaController.getInstance()
			// When this message is not playing, the full duration from the audio attribute is
			// shown, or 0 if there is none. While playing, the elapsed seconds are shown.
			if (!media.isPlayingMessage(mo)) {
				for (a in document.attributes.indices) {
					var attr: TLRPC.DocumentAttribute = document.attributes.get(a)
					if (attr is TLRPC.TL_documentAttributeAudio) {
						duration = attr.duration.toInt()
						break
					}
				}
			} else {
				duration = mo.audioProgressSec
			}
			var timeString: String = AndroidUtilities.formatShortDuration(duration)
			// The layout is rebuilt only when the text changes. Its width is the measured text
			// rounded up, e.g. 41.3px gives 42, so it stays on one line.
			if (lastTimeString == null || lastTimeString != timeString) {
				lastTimeString = timeString
				audioTimePaint.setTextSize(AndroidUtilities.dp(16).toFloat())
				var w: Int = Math.ceil(audioTimePaint.measureText(timeString).toDouble()).toInt()
				durationLayout = StaticLayout(timeString, audioTimePaint, w, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
			}
			// The colour is reapplied on every call because a cached layout keeps drawing with
			// this same paint.
			audioTimePaint.setColor(root.getThemedColor(if (root.isOut()) Theme.key_chat_messageTextOut else Theme.key_chat_messageTextIn))
			var v: View? = view
			v?.invalidate()
		}
		fun updateButtonState(animated: Boolean) {
			var fileName: String? = FileLoader.getAttachFileName(currentDocument)
			var document: TLRPC.Document? = currentDocument
			var cacheFile: File? = null
			if (document != null) {
				var cf: File = FileLoader.getInstance(root.currentAccount).getPathToAttach(currentDocument, true)
				cacheFile = cf
			}
			var cacheFileExists: Boolean = false
			cacheFileExists = cacheFile != null && cacheFile.exists()
			// With no attachment name the icon is set to 4 and nothing else runs: no observer is
			// registered and the time text is not updated.
			if (TextUtils.isEmpty(fileName as CharSequence?)) {
				radialProgress.setIcon(4, false, false)
				return
			}
			// With the file cached, download callbacks are no longer needed. The state is 1 only
			// while this message is playing and not paused.
			if (cacheFileExists) {
				DownloadController.getInstance(root.currentAccount).removeLoadingFileObserver(this)
				buttonState = if (MediaController.getInstance().isPlayingMessage(currentMessageObject) && !MediaController.getInstance().isMessagePausedKotlin()) 1 else 0
				radialProgress.setIcon(getIconForCurrentState(), false, animated)
			} else {
				// The observer is registered before the state is chosen so later download
				// callbacks reach this block, even in the streaming case.
				DownloadController.getInstance(root.currentAccount).addLoadingFileObserver(fileName, null, this)
				// Music that can stream acts as play/pause even though no cached file exists yet.
				if (canStream()) {
					buttonState = if (MediaController.getInstance().isPlayingMessage(currentMessageObject) && !MediaController.getInstance().isMessagePausedKotlin()) 1 else 0
					radialProgress.setIcon(getIconForCurrentState(), false, animated)
				} else if (!FileLoader.getInstance(root.currentAccount).isLoadingFile(fileName)) {
					// Not loading means the file still has to be downloaded: state 2 with progress
					// reset to 0.
					buttonState = 2
					radialProgress.setProgress(0f, animated)
					radialProgress.setIcon(getIconForCurrentState(), false, animated)
				} else {
					buttonState = 3
					// A missing progress value is shown as 0.
					var p: Float? = ImageLoader.getInstance().getFileProgress(fileName)
					radialProgress.setProgress(p ?: 0f, animated)
					radialProgress.setIcon(getIconForCurrentState(), true, animated)
				}
			}
			updatePlayingMessageProgress()
		}
		/**
		 * Button states cycle as 0 play to 1 pause to 0, and 2 download to 3 loading to 2 on
		 * cancel. Play and pause change state only when MediaController reports success.
		 */
		private fun didPressedButton(animated: Boolean) {
			var document: TLRPC.Document? = currentDocument
			if (buttonState == 0) {
				var mo: MessageObject? = currentMessageObject
				if (mo == null || !MediaController.getInstance().setPlaylist(root.audioMessages, mo, 0L, false, null)) {
					return
				}
				buttonState = 1
				radialProgress.setIcon(getIconForCurrentState(), false, animated)
				var v: View? = view
				v?.invalidate()
			} else if (buttonState == 1) {
				if (MediaController.getInstance().pauseMessage(currentMessageObject)) {
					buttonState = 0
					radialProgress.setIcon(getIconForCurrentState(), false, animated)
					var v: View? = view
					v?.invalidate()
				}
			} else if (buttonState == 2) {
				radialProgress.setProgress(0f, false)
				FileLoader.getInstance(root.currentAccount).loadFile(document, root.messageObject, 1, 1)
				buttonState = 3
				radialProgress.setIcon(getIconForCurrentState(), true, animated)
				var v: View? = view
				v?.invalidate()
			} else if (buttonState == 3) {
				FileLoader.getInstance(root.currentAccount).cancelLoadFile(document)
				buttonState = 2
				radialProgress.setIcon(getIconForCurrentState(), false, animated)
				var v: View? = view
				v?.invalidate()
			}
		}
		override fun onDraw(canvas: Canvas) {
			if (currentMessageObject == null || currentDocument == null) return
			// The layout is redone whenever the width including the root's side paddings differs
			// from the one last laid out.
			if (layoutWidth != maxWidth + root.padLeft + root.padRight) {
				layoutInner()
			}
			canvas.save()
			canvas.translate(-root.padLeft.toFloat(), 0f)
			radialProgress.setColorKeys(if (root.isOut()) Theme.key_chat_outLoader else Theme.key_chat_inLoader, if (root.isOut()) Theme.key_chat_outLoaderSelected else Theme.key_chat_inLoaderSelected, if (root.isOut()) Theme.key_chat_outMediaIcon else Theme.key_chat_inMediaIcon, if (root.isOut()) Theme.key_chat_outMediaIconSelected else Theme.key_chat_inMediaIconSelected)
			radialProgress.setProgressColor(root.getThemedColor(if (root.isOut()) Theme.key_chat_outFileProgress else Theme.key_chat_inFileProgress))
			radialProgress.draw(canvas)
			seekBar.setColors(root.getThemedColor(if (root.isOut()) Theme.key_chat_outAudioSeekbar else Theme.key_chat_inAudioSeekbar), root.getThemedColor(if (root.isOut()) Theme.key_chat_outAudioCacheSeekbar else Theme.key_chat_inAudioCacheSeekbar), root.getThemedColor(if (root.isOut()) Theme.key_chat_outAudioSeekbarFill else Theme.key_chat_inAudioSeekbarFill), root.getThemedColor(if (root.isOut()) Theme.key_chat_outAudioSeekbarFill else Theme.key_chat_inAudioSeekbarFill), root.getThemedColor(if (root.isOut()) Theme.key_chat_outAudioSeekbarSelected else Theme.key_chat_inAudioSeekbarSelected))
			canvas.save()
			canvas.translate(seekBarX.toFloat(), seekBarY.toFloat())
			seekBar.draw(canvas)
			canvas.restore()
			var duration: StaticLayout? = durationLayout
			if (duration != null) {
				canvas.save()
				// The text column starts 54dp right of the button; duration sits 6dp below the
				// seek bar top and the title 16dp above it.
				canvas.translate((buttonX + AndroidUtilities.dp(54)).toFloat(), (seekBarY + AndroidUtilities.dp(6)).toFloat())
				duration.draw(canvas)
				canvas.restore()
			}
			var title: StaticLayout? = titleLayout
			if (title != null) {
				canvas.save()
				canvas.translate((buttonX + AndroidUtilities.dp(54)).toFloat(), (seekBarY - AndroidUtilities.dp(16)).toFloat())
				title.draw(canvas)
				canvas.restore()
			}
			canvas.restore()
		}
		override fun onTouchEvent(event: MotionEvent): Boolean {
			var action: Int = event.actionMasked
			// Drawing shifts the canvas left by padLeft, so touch x is shifted right by the same
			// amount to land in the seek bar and button coordinates.
			var x: Float = event.x + root.padLeft
			var y: Float = event.y
			if (seekBar.onTouch(action, x - seekBarX, y - seekBarY)) {
				// Actions 0, 1 and 3 are ACTION_DOWN, ACTION_UP and ACTION_CANCEL; the parent may
				// not intercept while the seek bar is being dragged.
				if (action == 0) requestDisallowParentIntercept(true)
				if (action == 1 || action == 3) requestDisallowParentIntercept(false)
				var v: View? = view
				v?.invalidate()
				return true
			}
			if (action == 0) {
				// The button hit area is a 48dp square at buttonX, buttonY, and it is ignored in
				// state -1.
				if (buttonState != -1 && x >= buttonX && x <= buttonX + AndroidUtilities.dp(48) && y >= buttonY && y <= buttonY + AndroidUtilities.dp(48)) {
					buttonPressed = true
					var v: View? = view
					v?.invalidate()
					return true
				}
			} else if (action == 1) {
				if (buttonPressed) {
					buttonPressed = false
					var v: View? = view
					v?.playSoundEffect(SoundEffectConstants.CLICK)
					didPressedButton(true)
					v?.invalidate()
					return true
				}
			} else if (action == 3) {
				buttonPressed = false
			}
			return buttonPressed
		}
		init {
			audioTimePaint.setTextSize(AndroidUtilities.dp(16).toFloat())
		}
	/**
	 * Parents are set before the state update so icon and seek bar changes can redraw the view.
	 * The four observers added here must match those removed on detach.
	 */
	override fun onAttachedToWindow() {
		var v: View? = view
		if (v != null) {
			radialProgress.setParent(v)
			seekBar.setParent(v)
		}
		updateButtonState(false)
		NotificationCenter.getInstance(root.currentAccount).addObserver(this, NotificationCenter.messagePlayingDidStart)
		NotificationCenter.getInstance(root.currentAccount).addObserver(this, NotificationCenter.messagePlayingDidReset)
		NotificationCenter.getInstance(root.currentAccount).addObserver(this, NotificationCenter.messagePlayingPlayStateChanged)
		NotificationCenter.getInstance(root.currentAccount).addObserver(this, NotificationCenter.messagePlayingProgressDidChanged)
	}
	override fun onDetachedFromWindow() {
		DownloadController.getInstance(root.currentAccount).removeLoadingFileObserver(this)
		NotificationCenter.getInstance(root.currentAccount).removeObserver(this, NotificationCenter.messagePlayingDidStart)
		NotificationCenter.getInstance(root.currentAccount).removeObserver(this, NotificationCenter.messagePlayingDidReset)
		NotificationCenter.getInstance(root.currentAccount).removeObserver(this, NotificationCenter.messagePlayingPlayStateChanged)
		NotificationCenter.getInstance(root.currentAccount).removeObserver(this, NotificationCenter.messagePlayingProgressDidChanged)
	}
	override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
		if (currentMessageObject == null) return
		if (id == NotificationCenter.messagePlayingDidStart) {
			updateButtonState(true)
		} else if (id == NotificationCenter.messagePlayingDidReset || id == NotificationCenter.messagePlayingPlayStateChanged) {
			updateButtonState(true)
		} else if (id == NotificationCenter.messagePlayingProgressDidChanged) {
			// Only progress for this message is copied; the first argument is compared with this
			// message's id.
			var mid: Int? = args.get(0) as Int?
			var msgId: Int = currentMessageObject.getId()
			if (mid != null && msgId == mid) {
				var playing: MessageObject? = MediaController.getInstance().getPlayingMessageObjectKotlin()
				if (playing != null) {
					currentMessageObject.audioProgress = playing.audioProgress
					currentMessageObject.audioProgressSec = playing.audioProgressSec
					currentMessageObject.audioPlayerDuration = playing.audioPlayerDuration
					updatePlayingMessageProgress()
				}
			}
		}
	}
	override fun getObserverTag(): Int {
		return observerTag
	}
	override fun onFailedDownload(fileName: String?, canceled: Boolean) {
		updateButtonState(true)
	}
	/**
	 * Progress is forced to full before the state is rebuilt, which then finds the cached file and
	 * switches to play/pause.
	 */
	override fun onSuccessDownload(fileName: String?) {
		radialProgress.setProgress(1f, true)
		updateButtonState(true)
	}
	override fun onProgressDownload(fileName: String?, downloadedSize: Long, totalSize: Long) {
		// Fraction is clamped to 1 and is 0 when the total size is unknown (zero or less), e.g.
		// 512 of 1024 bytes gives 0.5. The state is rebuilt only when it is not already 3, so
		// steady progress callbacks don't re-query the loader.
		radialProgress.setProgress(Math.min(1f, if (totalSize <= 0L) 0f else downloadedSize / totalSize.toFloat()), true)
		if (buttonState != 3) {
			updateButtonState(true)
		}
	}
	override fun onProgressUpload(fileName: String?, downloadedSize: Long, totalSize: Long, isEncrypted: Boolean) {
	}
	}
}
