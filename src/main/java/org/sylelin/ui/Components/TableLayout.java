/*
 * Lays out and paints a grid of table cells itself instead of hosting child views. onMeasure first
 * creates each cell's text at the full allowed width to find natural column widths. layoutCells
 * then creates the texts again at their final widths, derives the row heights and places every
 * cell. setRenderWidth repeats that layout with spare width spread over the columns. Text layouts
 * and the header, strip and line paints come from the delegate. Cells and flags must be in place
 * before measuring, because the widths are rebuilt only there and setRenderWidth needs them.
 */
package org.sylelin.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.view.View;

import java.util.ArrayList;

import org.sylelin.messenger.AndroidUtilities;
import org.sylelin.tgnet.tl.TL_iv;
import org.sylelin.ui.ActionBar.Theme;

/**
 * A table of text cells drawn by its owner: cells span columns and rows, column widths follow the
 * widest text, row heights the tallest cell, and the whole table can be widened to a render width.
 * Header cells get the header paint, odd rows the strip paint when striped, and lines are drawn
 * between cells when asked. Written in Java so that a cell's int fields (textX) and its float
 * getters (getTextX()) both read as the callers use them.
 */
public class TableLayout extends View {

    /** The text of one cell, as the delegate lays it out. */
    public interface CellText {
        Layout getLayout();
        void draw(Canvas canvas, View view);
        int getEmojiOnlyCount();
        void setX(int x);
        void setY(int y);
        void setRow(int row);
    }

    /** What the owner gives the table: the cells' texts and its paints. */
    public interface TableLayoutDelegate {
        CellText createTextLayout(TL_iv.pageTableCell cell, int maxWidth);
        Paint getLinePaint();
        Paint getHeaderPaint();
        Paint getStripPaint();
    }

    /** One cell: its place in the grid and, once measured, in the table. */
    public class Child {
        public final TL_iv.pageTableCell cell;
        public final int column;
        public final int row;
        public final int colspan;
        public final int rowspan;
        /**
         * Position and size in table pixels, set by layoutCells; they are 0 until the first
         * layout.
         */
        public int x;
        public int y;
        public int measuredWidth;
        public int measuredHeight;
        /**
         * Text origin, which is the cell origin plus padding, set by layoutCells.
         */
        public int textX;
        public int textY;
        /**
         * Replaced on every measure and layout pass by the delegate's createTextLayout; it stays
         * null for empty cells.
         */
        public CellText textLayout;

        Child(TL_iv.pageTableCell cell, int column, int row, int colspan, int rowspan) {
            this.cell = cell;
            this.column = column;
            this.row = row;
            // Spans below 1 are raised to 1, so the width and height sums always include the
            // cell's own column and row.
            this.colspan = Math.max(1, colspan);
            this.rowspan = Math.max(1, rowspan);
        }

        public float getTextX() {
            return textX;
        }

        public float getTextY() {
            return textY;
        }

        public void draw(Canvas canvas, View view) {
            draw(canvas, view, true);
        }

        /** Draws the cell's background and lines and, with [drawText], its text. */
        public void draw(Canvas canvas, View view, boolean drawText) {
            // A header background takes precedence over striping. Striping uses the row index, so
            // rows 1, 3 and so on are shaded.
            if (cell != null && cell.header) {
                canvas.drawRect(x, y, x + measuredWidth, y + measuredHeight, delegate.getHeaderPaint());
            } else if (striped && row % 2 == 1) {
                canvas.drawRect(x, y, x + measuredWidth, y + measuredHeight, delegate.getStripPaint());
            }
            if (drawLines) {
                Paint line = delegate.getLinePaint();
                // The line paint covers the full cell rectangle after the background, so the
                // paint's style decides how the edge looks.
                canvas.drawRect(x, y, x + measuredWidth, y + measuredHeight, line);
            }
            if (drawText && textLayout != null) {
                // Translating lets the text draw at its own origin; save and restore keep that
                // offset from carrying into the next cell.
                canvas.save();
                canvas.translate(textX, textY);
                textLayout.draw(canvas, view);
                canvas.restore();
            }
        }
    }

    private final TableLayoutDelegate delegate;
    private final ArrayList<Child> children = new ArrayList<>();
    private int columnCount;
    private boolean drawLines;
    private boolean striped;
    private boolean rtl;
    private boolean fillWidth;
    private int cellPaddingX = AndroidUtilities.dp(8);
    private int cellPaddingTop = AndroidUtilities.dp(7);
    private int cellPaddingBottom = AndroidUtilities.dp(7);
    private int minimumCellHeight;
    /**
     * Natural per-column widths from the last measure. The array is empty until onMeasure runs,
     * which setRenderWidth checks.
     */
    private int[] columnWidths = new int[0];
    private int[] rowHeights = new int[0];
    /**
     * Sum of columnWidths. renderWidth and renderHeight hold the result of the last layoutCells.
     */
    private int naturalWidth;
    private int renderWidth;
    private int renderHeight;
    /**
     * Width limit for the first text pass, replaced by the measure spec's size whenever that size
     * is above 0.
     */
    private int maxCellWidth = AndroidUtilities.dp(1000);

    public TableLayout(Context context, TableLayoutDelegate delegate, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.delegate = delegate;
    }

    public void setOrientation(int orientation) {
    }

    public void setRowOrderPreserved(boolean preserved) {
    }

    public void setDrawLines(boolean value) {
        drawLines = value;
    }

    public void setStriped(boolean value) {
        striped = value;
    }

    public void setRtl(boolean value) {
        rtl = value;
    }

    public void setFillWidth(boolean value) {
        fillWidth = value;
    }

    /** Space inside a cell: left and right, top, bottom. */
    public void setCellPadding(int horizontal, int top, int bottom) {
        cellPaddingX = horizontal;
        cellPaddingTop = top;
        cellPaddingBottom = bottom;
    }

    public void setMinimumCellHeight(int height) {
        minimumCellHeight = height;
    }

    public void setColumnCount(int count) {
        columnCount = count;
    }

    /** A cell with text at column [x] of row [y], spanning [colspan] columns. */
    public void addChild(TL_iv.pageTableCell cell, int x, int y, int colspan) {
        // The row span comes from the cell itself; a null cell gets 1.
        children.add(new Child(cell, x, y, colspan, cell != null ? cell.rowspan : 1));
    }

    /** An empty cell. */
    public void addChild(int x, int y, int colspan, int rowspan) {
        children.add(new Child(null, x, y, colspan, rowspan));
    }

    public int getChildCount() {
        return children.size();
    }

    public Child getChildAt(int index) {
        // An out-of-range index gives null instead of throwing.
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    public int getRenderHeight() {
        return renderHeight;
    }

    private int columns() {
        int count = columnCount;
        // The count grows to cover any cell that reaches past it: columnCount 2 with a cell at
        // column 1 spanning 3 gives 4.
        for (Child child : children) count = Math.max(count, child.column + child.colspan);
        return count;
    }

    private static int textWidth(CellText text) {
        Layout layout = text == null ? null : text.getLayout();
        if (layout == null) return 0;
        float w = 0;
        for (int i = 0; i < layout.getLineCount(); i++) w = Math.max(w, layout.getLineWidth(i));
        // The widest line is rounded up to a whole pixel, so 10.2 becomes 11.
        return (int) Math.ceil(w);
    }

    private static int textHeight(CellText text) {
        Layout layout = text == null ? null : text.getLayout();
        return layout == null ? 0 : layout.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // A zero size keeps the previous limit.
        if (size > 0) maxCellWidth = size;
        int cols = columns();
        columnWidths = new int[cols];
        // natural widths: single-column cells first, then spans widen their columns evenly
        for (Child child : children) {
            // Texts are created at the widest allowed width, so their widest line gives the
            // natural width.
            if (child.cell != null) child.textLayout = delegate.createTextLayout(child.cell, Math.max(1, maxCellWidth - cellPaddingX * 2));
        }
        for (Child child : children) {
            if (child.colspan == 1) {
                // Each column takes the width of its widest single-column cell plus padding on
                // both sides.
                columnWidths[child.column] = Math.max(columnWidths[child.column], textWidth(child.textLayout) + cellPaddingX * 2);
            }
        }
        for (Child child : children) {
            if (child.colspan > 1) {
                // A spanning cell adds only what its columns lack. For a shortfall of 10 over 3
                // columns, each column gets (10+2)/3 = 4, which is 12 in total, so rounding up
                // never leaves the span short.
                int need = textWidth(child.textLayout) + cellPaddingX * 2 - spanWidth(child);
                if (need > 0) {
                    for (int c = child.column; c < child.column + child.colspan && c < cols; c++) {
                        columnWidths[c] += (need + child.colspan - 1) / child.colspan;
                    }
                }
            }
        }
        naturalWidth = 0;
        for (int w : columnWidths) naturalWidth += w;
        // Lays out at the natural width, so the measured size is the table's natural size whatever
        // the spec's mode.
        layoutCells(naturalWidth);
        setMeasuredDimension(naturalWidth, renderHeight);
    }

    private int spanWidth(Child child) {
        int w = 0;
        for (int c = child.column; c < child.column + child.colspan && c < columnWidths.length; c++) w += columnWidths[c];
        return w;
    }

    /** Widens the columns (evenly) so the table is [width] px wide, and lays the cells out again. */
    public void setRenderWidth(int width) {
        if (columnWidths.length == 0) return;
        // A width below the natural width is laid out at the natural width. A width equal to the
        // last render width does nothing.
        if (width != renderWidth) layoutCells(Math.max(width, naturalWidth));
    }

    private void layoutCells(int width) {
        int cols = columnWidths.length;
        // Works on a copy, so columnWidths keep the natural widths for later calls.
        int[] widths = columnWidths.clone();
        int extra = width - naturalWidth;
        if (extra > 0 && cols > 0) {
            // Spare pixels are shared evenly, and the remainder goes one pixel each to the first
            // columns: 10 extra over 3 columns gives 4, 3 and 3.
            for (int c = 0; c < cols; c++) widths[c] += extra / cols + (c < extra % cols ? 1 : 0);
        }
        // colX[c] is the left edge of column c, and colX[cols] is the total width.
        int[] colX = new int[cols + 1];
        for (int c = 0; c < cols; c++) colX[c + 1] = colX[c] + widths[c];
        int rows = 0;
        for (Child child : children) rows = Math.max(rows, child.row + child.rowspan);
        // texts are laid out at their final column width, then rows take the tallest cell
        for (Child child : children) {
            // Span width is the gap between edge positions. The indexes are clamped to cols, so a
            // span running past the last column stops there.
            int w = colX[Math.min(cols, child.column + child.colspan)] - colX[Math.min(cols, child.column)];
            child.measuredWidth = w;
            // Second text pass at the final width, so the wrapping matches what is drawn. It
            // replaces the text made while measuring.
            if (child.cell != null) child.textLayout = delegate.createTextLayout(child.cell, Math.max(1, w - cellPaddingX * 2));
        }
        rowHeights = new int[rows];
        for (Child child : children) {
            if (child.rowspan == 1) {
                // Each row is at least minimumCellHeight tall. A row holding only spanning cells
                // stays 0 at this point.
                rowHeights[child.row] = Math.max(rowHeights[child.row], Math.max(minimumCellHeight, textHeight(child.textLayout) + cellPaddingTop + cellPaddingBottom));
            }
        }
        for (Child child : children) {
            if (child.rowspan > 1) {
                int have = 0;
                for (int r = child.row; r < child.row + child.rowspan; r++) have += rowHeights[r];
                int need = Math.max(minimumCellHeight, textHeight(child.textLayout) + cellPaddingTop + cellPaddingBottom) - have;
                // A spanning cell's whole shortfall goes to its last row: two rows of 30 under a
                // 90px cell make the second row 60. Spanning cells are handled in insertion order,
                // so later ones see what earlier ones added.
                if (need > 0) rowHeights[child.row + child.rowspan - 1] += need;
            }
        }
        int[] rowY = new int[rows + 1];
        for (int r = 0; r < rows; r++) rowY[r + 1] = rowY[r] + rowHeights[r];
        for (Child child : children) {
            int left = colX[Math.min(cols, child.column)];
            // In RTL the cell is mirrored: a cell at left 0 and width 100 in a table 300 wide goes
            // to x 200.
            child.x = rtl ? colX[cols] - left - child.measuredWidth : left;
            child.y = rowY[child.row];
            child.measuredHeight = rowY[child.row + child.rowspan] - child.y;
            child.textX = child.x + cellPaddingX;
            int textH = textHeight(child.textLayout);
            // By default the text is centred vertically but never above the top padding. The next
            // two lines override this for top and bottom alignment, so only cells marked
            // valign_middle, and empty cells, stay centred.
            child.textY = child.y + Math.max(cellPaddingTop, (child.measuredHeight - textH) / 2);
            if (child.cell != null && !child.cell.valign_middle && !child.cell.valign_bottom) child.textY = child.y + cellPaddingTop;
            if (child.cell != null && child.cell.valign_bottom) child.textY = child.y + child.measuredHeight - cellPaddingBottom - textH;
        }
        // These values feed getRenderHeight and the equality check in setRenderWidth.
        renderWidth = colX[cols];
        renderHeight = rowY[rows];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cells draw in insertion order, so where they overlap, later cells paint over earlier
        // ones.
        for (Child child : children) child.draw(canvas, this);
    }
}
