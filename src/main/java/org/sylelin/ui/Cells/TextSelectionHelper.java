/*
 * Keeps at most one selection, held as a view plus start and end char offsets into that view's
 * whole selectable text. A touch is first recorded with setMaybeView; trySelect then turns it into
 * a word selection through select, which clamps the range and redraws the view. Subclasses supply
 * the text and the mapping from a touch point to a char offset. The chat version asks the message
 * cell. The article version joins a view's text blocks with one newline between them and counts
 * offsets across them. Copying and quoting read the range, then clear it.
 */
package org.sylelin.ui.Cells;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.view.View;

import java.util.ArrayList;

import org.sylelin.messenger.MessageObject;
import org.sylelin.ui.ActionBar.Theme;

/**
 * Text selection over views that draw their text as layouts: a long press selects the word under
 * the finger, the selection is drawn behind the text and copy puts the selected text (and its
 * HTML, where the view has one) on the clipboard. Written in Java so that its getters read as
 * properties in Kotlin (layout, x, y, selectedView, ...), as the callers use them.
 */
public abstract class TextSelectionHelper<Cell extends View> {

    /** One laid-out piece of text inside a selectable view, at x, y of that view. */
    public interface TextLayoutBlock {
        Layout getLayout();
        int getX();
        int getY();
        default int getRow() { return 0; }
        default CharSequence getPrefix() { return null; }
        /**
         * Falls back to the layout's own text, or null while there is no layout.
         */
        default CharSequence getText() {
            Layout layout = getLayout();
            return layout == null ? null : layout.getText();
        }
    }

    /** A view whose text blocks an {@link ArticleTextSelectionHelper} selects across. */
    public interface ArticleSelectableView {
        /**
         * Blocks are added in reading order; ArticleTextSelectionHelper counts offsets through
         * them in that same order.
         */
        void fillTextLayoutBlocks(ArrayList<TextLayoutBlock> blocks);
    }

    /** Marks text that is copied as another text (a custom emoji copies as its source). */
    public static class ReplaceCopyTextSpannable {
        public final CharSequence text;

        public ReplaceCopyTextSpannable(CharSequence text) {
            this.text = text;
        }
    }

    /**
     * The view holding the selection, null whenever nothing is selected.
     */
    protected Cell selectedView;
    /**
     * Set by setMaybeView. trySelect only acts on this same view, so the touch must be recorded
     * first.
     */
    protected Cell maybeSelectedView;
    protected int maybeTextX, maybeTextY;
    /** View the handles and menu are drawn on, when the host gives one. */
    public View textSelectionOverlay;
    /** True while the selection is in a chat's description (bot about) rather than a message. */
    public boolean isDescription;
    /**
     * Both are -1 with no selection. After select, 0 <= selectionStart <= selectionEnd <= text
     * length.
     */
    protected int selectionStart = -1;
    protected int selectionEnd = -1;
    protected final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Path selectionPath = new Path();

    public Cell getSelectedView() {
        return selectedView;
    }

    public boolean isInSelectionMode() {
        // An empty range counts as no selection, so a select with equal ends leaves the helper out
        // of selection mode.
        return selectedView != null && selectionStart >= 0 && selectionEnd > selectionStart;
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    /** The whole selectable text of a view; offsets of the selection count in it. */
    protected abstract CharSequence getText(Cell view);

    /** The char offset at x, y of the view, or -1. */
    protected abstract int getCharOffset(Cell view, int x, int y);

    /** Remembers where a touch went down, for {@link #trySelect}. */
    public void setMaybeView(int x, int y, Cell view) {
        maybeSelectedView = view;
        maybeTextX = x;
        maybeTextY = y;
    }

    /** Selects the word under the remembered touch of the view; false when there is no text. */
    public boolean trySelect(Cell view) {
        // An identity check: the long press must land on the view whose touch was recorded.
        if (view == null || view != maybeSelectedView) return false;
        int offset = getCharOffset(view, maybeTextX, maybeTextY);
        CharSequence text = getText(view);
        if (offset < 0 || text == null || text.length() == 0) return false;
        // An offset past the end, such as a tap right of the last char, is pulled back to the last
        // char.
        int start = Math.min(offset, text.length() - 1);
        // Both ends then grow over letters and digits. In "hi there" a press at offset 4 gives
        // start 3 and end 8, "there". A press on the space at offset 2 gives 0 and 2, "hi",
        // because the char before the space is a letter.
        int end = start;
        while (start > 0 && Character.isLetterOrDigit(text.charAt(start - 1))) start--;
        while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) end++;
        // Reached only when neither neighbour is a letter or digit, e.g. offset 2 in "a  b"; the
        // single char there is selected instead.
        if (end == start) end = Math.min(text.length(), start + 1);
        select(view, start, end);
        return true;
    }

    /** Selects chars start until end of the view's text. */
    public void select(Cell view, int start, int end) {
        // The previous view is redrawn so that its highlight goes away.
        if (selectedView != null && selectedView != view) selectedView.invalidate();
        selectedView = view;
        CharSequence text = getText(view);
        int length = text == null ? 0 : text.length();
        // The ends may come in either order: select(v, 9, 3) on a 5-char text stores 3 and 5.
        selectionStart = Math.max(0, Math.min(start, end));
        selectionEnd = Math.min(length, Math.max(start, end));
        view.invalidate();
    }

    public CharSequence getSelectedText() {
        if (!isInSelectionMode()) return null;
        CharSequence text = getText(selectedView);
        // Guards against text that has shrunk since it was selected, which would make subSequence
        // throw.
        if (text == null || selectionEnd > text.length()) return null;
        return text.subSequence(selectionStart, selectionEnd);
    }

    /** HTML of the selection, or null where the view has no HTML form. */
    protected String getSelectedHtml() {
        return null;
    }

    /** Puts the selection on the clipboard (with its HTML where there is one) and ends it. */
    public boolean copyText() {
        CharSequence text = getSelectedText();
        // Returns without side effects when nothing is selected or a subclass forbids copying, so
        // the selection stays in place.
        if (text == null || !canCopy()) return false;
        Context context = selectedView.getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String html = getSelectedHtml();
        // An HTML clip carries the plain text as well, so apps that can't read HTML still get the
        // text.
        ClipData clip = html != null ? ClipData.newHtmlText("label", text, html) : ClipData.newPlainText("label", text);
        clipboard.setPrimaryClip(clip);
        clear();
        return true;
    }

    /** Draws the selected part of a layout that the view draws at the canvas origin. */
    public void drawSelection(Canvas canvas, Layout layout, int layoutStart) {
        if (!isInSelectionMode() || layout == null) return;
        int length = layout.getText().length();
        // Converts the selection into this layout's own offsets. A selection of 10..30 over a
        // 40-char layout starting at 25 gives 0..5.
        int s = Math.max(0, selectionStart - layoutStart);
        int e = Math.min(length, selectionEnd - layoutStart);
        // The range is empty when the selection lies wholly before or after this layout.
        if (e <= s) return;
        // The mask keeps the RGB and ANDs the alpha byte with 0x50, so an opaque cursor colour is
        // drawn at about a third of its opacity.
        selectionPaint.setColor(getThemedColor(Theme.key_chat_TextSelectionCursor) & 0x50ffffff);
        selectionPath.reset();
        // getSelectionPath builds the highlight in layout coordinates, so the caller must have
        // moved the canvas to the layout's origin.
        layout.getSelectionPath(s, e, selectionPath);
        canvas.drawPath(selectionPath, selectionPaint);
    }

    public void clear() {
        // The view is taken before the fields reset, so it can still be redrawn without its
        // highlight.
        Cell view = selectedView;
        selectedView = null;
        selectionStart = -1;
        selectionEnd = -1;
        if (view != null) view.invalidate();
    }

    public void cancelAllAnimators() {
    }

    protected int getParentTopPadding() {
        return 0;
    }

    protected int getParentBottomPadding() {
        return 0;
    }

    protected int getThemedColor(int key) {
        // Subclasses point the selection colours at their own theme by overriding
        // getResourcesProvider.
        return Theme.getColor(key, getResourcesProvider());
    }

    protected Theme.ResourcesProvider getResourcesProvider() {
        return null;
    }

    protected boolean canShowQuote() {
        return false;
    }

    protected boolean canCopy() {
        return true;
    }

    protected void onQuoteClick(MessageObject message, int start, int end, CharSequence text) {
    }

    /** The message whose text is selected, where the view shows one. */
    protected MessageObject getSelectedMessage() {
        return null;
    }

    /** The selection's "Quote": hands the selection to {@link #onQuoteClick} and ends it; false when it can't be quoted. */
    public boolean quoteSelection() {
        // Needs both a live selection and a subclass that allows quoting; the base class never
        // allows it.
        if (!isInSelectionMode() || !canShowQuote()) return false;
        // The arguments are read before clear resets the range.
        onQuoteClick(getSelectedMessage(), selectionStart, selectionEnd, getSelectedText());
        clear();
        return true;
    }

    /** Selection in the chat's message cells. */
    public static class ChatListTextSelectionHelper extends TextSelectionHelper<ChatMessageCell> {
        @Override
        protected CharSequence getText(ChatMessageCell cell) {
            return cell.getSelectableText();
        }

        @Override
        protected int getCharOffset(ChatMessageCell cell, int x, int y) {
            return cell.getCharOffset(x, y);
        }

        @Override
        protected String getSelectedHtml() {
            // The offsets are in the same selectable-text terms that getText returns for the cell.
            return selectedView == null ? null : selectedView.getSelectionHtml(selectionStart, selectionEnd);
        }

        @Override
        protected MessageObject getSelectedMessage() {
            return selectedView == null ? null : selectedView.getMessageObject();
        }
    }

    /** Selection in article-like views that hand out their text blocks. */
    public static class ArticleTextSelectionHelper extends TextSelectionHelper<View> {
        /**
         * One list is reused by every call, so what blocksOf returns is only valid until its next
         * call.
         */
        private final ArrayList<TextLayoutBlock> blocks = new ArrayList<>();

        private ArrayList<TextLayoutBlock> blocksOf(View view) {
            blocks.clear();
            // A view that doesn't hand out blocks yields an empty list, so its text is empty and
            // every offset is -1.
            if (view instanceof ArticleSelectableView) ((ArticleSelectableView) view).fillTextLayoutBlocks(blocks);
            return blocks;
        }

        @Override
        protected CharSequence getText(View view) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (TextLayoutBlock block : blocksOf(view)) {
                // A block without a layout adds neither text nor separator; getCharOffset and draw
                // skip it the same way.
                if (block.getLayout() == null) continue;
                // One newline between blocks. getCharOffset and draw each count it as one char, so
                // offsets agree across all three methods.
                if (!first) sb.append('\n');
                first = false;
                sb.append(block.getLayout().getText());
            }
            return sb;
        }

        @Override
        protected int getCharOffset(View view, int x, int y) {
            int offset = 0;
            for (TextLayoutBlock block : blocksOf(view)) {
                Layout layout = block.getLayout();
                if (layout == null) continue;
                int top = block.getY();
                // y picks the block whose vertical span contains it; the top is inclusive and the
                // bottom exclusive.
                if (y >= top && y < top + layout.getHeight()) {
                    int line = layout.getLineForVertical(y - top);
                    // The result is the block-local offset plus the earlier blocks and their
                    // separators. With blocks of 10 and 20 chars, offset 4 in the second block
                    // gives 11 + 4 = 15.
                    return offset + layout.getOffsetForHorizontal(line, x - block.getX());
                }
                // Each skipped block adds its length plus one for its newline.
                offset += layout.getText().length() + 1;
            }
            // -1 when y falls between or outside all the blocks.
            return -1;
        }

        /** Draws the selection inside the index-th block of the view, at that block's origin. */
        public void draw(Canvas canvas, View view, int index) {
            if (view != selectedView) return;
            int offset = 0;
            ArrayList<TextLayoutBlock> list = blocksOf(view);
            // Walks only up to index, summing the earlier blocks exactly as getCharOffset does.
            for (int i = 0; i < list.size() && i <= index; i++) {
                Layout layout = list.get(i).getLayout();
                // A null-layout block draws nothing, even when it is the one asked for.
                if (layout == null) continue;
                if (i == index) {
                    drawSelection(canvas, layout, offset);
                    return;
                }
                offset += layout.getText().length() + 1;
            }
        }
    }
}
