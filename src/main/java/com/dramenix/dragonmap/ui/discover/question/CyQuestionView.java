/*
 * Draws a 4 by 4 grid in which two strings cross at one shared character: one fills a row, the
 * other fills a column, and the crossing cell starts hidden. setQuestion finds the crossing,
 * alternates between row and column orientation on each call, and fills the cells. setCellText
 * then puts a guess into the crossing cell and picks the right or wrong style for it. The cell
 * size, text height and scaled backgrounds are worked out on the first onDraw from the view's
 * width, and onMeasure uses that same width as the height.
 */
package com.dramenix.dragonmap.ui.discover.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.question.CyQuestion;
import com.dramenix.dragonmap.util.base.BitmapUtils;

public class CyQuestionView extends View {

    private Bitmap wrongBitmap, rightBitmap, normalBitmap, hiddenBitmap;
    private int cellSize; // 方块大小
    private int selectedRow = -1, selectedCol = -1; // -1代表没有选中
    private Paint paint;
    private int margin;
    private int gap;
    private int normalColor;
    private int rightColor;
    private int wrongColor;
    private int textHeight;
    private boolean revealed;// 是否答错了
    private boolean emptyFlag; // 为true时不绘制方块
    /**
     * Incremented for each non-null question. Odd counts swap the two strings, so the orientation
     * alternates between consecutive questions.
     */
    private int flipCount; //反转次数

    /**
     * Each cell keeps its own row and column so that onDraw can work out its position.
     */
    private class Cell {
        private int row, col;
        private String text;

        public Cell(int row, int col, String text) {
            this.row = row;
            this.col = col;
            this.text = text;
        }
    }

    private Cell cells[][] = new Cell[4][4];

    public CyQuestionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        for (int i=0; i<cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                cells[i][j] = new Cell(i, j, null);
            }
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);

        margin = (int) context.getResources().getDimension(R.dimen.spacing_xxl);
        gap = (int) context.getResources().getDimension(R.dimen.spacing_m);

        normalColor = Color.parseColor("#692500");
        rightColor = Color.parseColor("#074F00");
        wrongColor = Color.parseColor("#770000");
    }

    /**
     * The paint's CENTER alignment centres the text horizontally. The baseline sits textHeight/2.5
     * below the cell centre so the glyph lands roughly in the middle.
     */
    private void drawCellText(Canvas canvas, Cell cell, int left, int top, int color) {
        paint.setColor(color);// 设置文字颜色
        canvas.drawText(cell.text, left + cellSize / 2f, top + cellSize / 2f + textHeight / 2.5f, paint);
    }

    /**
     * Needs a crossing cell from setQuestion, because with indices at -1 the array access throws.
     * Setting revealed for a wrong pick makes onDraw use the wrong background and color.
     */
    public void setCellText(String text, boolean isRight) {
        cells[selectedRow][selectedCol].text = text;
        revealed = !isRight;
        invalidate();
    }

    public void setQuestion(CyQuestion question) {
        if (question == null) {
            emptyFlag = true;
            invalidate();// emptyFlag为true
            return;
        }

        revealed = false;
        emptyFlag = false;
        String cySrc = question.getCy1();
        String cyDst = question.getCy2();

        // 找到第一个相同的字定位 左-右
        for (int i=0; i<cySrc.length(); i++) {
            // Example: cy1 ABCD and cy2 XCYZ share C. At i=2 the search finds it at index 1,
            // giving row 1 and column 2. If no character is shared, selectedRow ends at -1 and
            // onDraw draws nothing.
            selectedRow = cyDst.indexOf(String.valueOf(cySrc.charAt(i)));
            if (selectedRow >= 0) {
                // 高亮行
                selectedCol = i;
                break;
            }
        }

        // 进行宫格翻转
        flipCount++;
        boolean flip = flipCount %2 == 0;
        // For the first question flipCount is 1, so the example swaps to row 2 and column 1, with
        // XCYZ across row 2 and ABCD down column 1.
        if (!flip) {
            int temp = selectedCol;
            selectedCol = selectedRow;
            selectedRow = temp;
            String tempCy = cySrc;
            cySrc = cyDst;
            cyDst = tempCy;
        }

        // 填充数据,高亮行填左侧成语, 高亮列填右侧成语
        for (int i=0; i<cells.length; i++) {
            for (int j=0; j<cells[i].length; j++) {
                Cell c = cells[i][j];
                c.text = null;
                // The crossing cell stays null, so it draws as hidden until setCellText fills it.
                // Both strings need at least four characters for the charAt calls.
                if (i == selectedRow && j == selectedCol) {
                    continue;
                }
                if (i == selectedRow) {
                    c.text = String.valueOf(cySrc.charAt(j));
                }
                if (j == selectedCol) {
                    c.text = String.valueOf(cyDst.charAt(i));
                }
            }
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // These values are computed only once, on the first draw, and later size changes keep
        // them.
        if (cellSize == 0) {
            // Example: a width of 1000, margin 60 and gap 20 give (1000 - 120 - 60) / 4 = 205 px
            // per cell and a text size of about 76.
            cellSize = (getWidth() - margin * 2 - gap * 3) / cells.length;

            paint.setTextSize(cellSize / 2.7f);
            Rect rect = new Rect();
            paint.getTextBounds("我", 0, 1, rect);
            textHeight = rect.height();

            Bitmap temp;
            temp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_cy_option_normal);
            normalBitmap = BitmapUtils.scaleBitmap(temp, cellSize, cellSize);
            temp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_cy_option_hidden);
            hiddenBitmap = BitmapUtils.scaleBitmap(temp, cellSize, cellSize);
            temp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_cy_option_right);
            rightBitmap = BitmapUtils.scaleBitmap(temp, cellSize, cellSize);
            temp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_cy_option_wrong);
            wrongBitmap = BitmapUtils.scaleBitmap(temp, cellSize, cellSize);
        }

        // Without a crossing cell nothing is drawn.
        if (selectedRow < 0 || selectedCol < 0) {
            return;
        }

        if (emptyFlag) {
            return;
        }

        for (int i=0; i<cells.length; i++) {
            for (int j=0; j<cells[i].length; j++) {
                Cell c = cells[i][j];
                // Positions come from the cell's own row and column. With margin 60, cell 205 and
                // gap 20, column 2 starts at 60 + 410 + 40 = 510.
                int left = margin + c.col * cellSize + c.col * gap;
                int top = margin + c.row * cellSize + c.row * gap;
                if (i == selectedRow && j == selectedCol) {
                    if (c.text != null) {
                        // 绘制动的背景和文字，用于查看结果
                        canvas.drawBitmap(revealed ? wrongBitmap : rightBitmap, left, top, paint);
                        drawCellText(canvas, c, left, top, revealed ? wrongColor : rightColor);
                    } else {
                        canvas.drawBitmap(hiddenBitmap, left, top, paint);
                    }
                    continue;
                }
                if (c.text != null) {
                    // 绘制普通的背景和文字
                    canvas.drawBitmap(normalBitmap, left, top, paint);
                    drawCellText(canvas, c, left, top, normalColor);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以宽度作为高度，保持正方形
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
