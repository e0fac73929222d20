/*
 * Draws two idioms crossing in a 4×4 grid, with their shared cell left blank for the player to
 * fill. setQuestion finds the first shared character, switches between horizontal and vertical
 * placement on each call, and fills one row and one column. setAnswer writes the chosen character
 * into the blank cell and marks it right or wrong, and onDraw paints cell bitmaps with centred
 * text. Cell size and the scaled bitmaps are computed on the first draw from the view width, and
 * onMeasure keeps the view square.
 */
package com.dramenix.dragonmap.ui.home.question;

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
import com.dramenix.dragonmap.util.helper.BitmapUtil;
import com.dramenix.dragonmap.model.question.CyQuestion;

public class CyQuestionView extends View {

    /**
     * Stores its grid position, which onDraw turns into a pixel origin. A null text marks a cell
     * that is either not part of either idiom or is the unanswered blank.
     */
    private class Cell {
        private int row;
        private int col;
        private String text;

        public Cell(int row, int col, String text) {
            this.row = row;
            this.col = col;
            this.text = text;
        }
    }

    public CyQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                cells[i][j] = new Cell(i, j, null);
            }
        }
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER); // 设置文字对齐方式，居中对齐
        textPaint.setFakeBoldText(true);
        outerPadding = (int) context.getResources().getDimension(R.dimen.dp_50);
        gap = (int) context.getResources().getDimension(R.dimen.dp_6);
        normalColor = Color.parseColor("#692500");
        rightColor = Color.parseColor("#074F00");
        wrongColor = Color.parseColor("#770000");
    }

    /**
     * Set to -1 until a question arrives. onDraw draws nothing while either value is negative.
     */
    private int selectedCol = -1;
    private int selectedRow = -1;
    private Cell[][] cells = new Cell[4][4];
    private Paint textPaint;
    private int textHeight;

    private boolean noQuestion;
    private boolean answerWrong;

    private int cellSize;
    private int outerPadding;
    private int gap;
    /**
     * Incremented on every setQuestion. Odd counts swap the two idioms, so the first question
     * places cy2 horizontally and the second places cy1 horizontally.
     */
    private int swapCount;

    private Bitmap cellBitmap;
    private Bitmap selectedBitmap;
    private Bitmap correctBitmap;
    private Bitmap wrongBitmap;
    private int normalColor;
    private int rightColor;
    private int wrongColor;


    /**
     * 当做出回答时调用，把答案填进选中的方格
     */
    public void setAnswer(String answer, boolean isCorrect) {
        // Needs a prior setQuestion so the selected indices are valid. A non-null text here is
        // what makes onDraw switch the blank cell to the right or wrong bitmap.
        cells[selectedRow][selectedCol].text = answer;
        answerWrong = !isCorrect;
        invalidate();
    }

    /**
     * 当开始一题时调用，构造成语方格中的题目
     */
    public void setQuestion(CyQuestion question) {
        if (question == null) {
            noQuestion = true;
            invalidate();
            return;
        }
        noQuestion = false;
        answerWrong = false;
        String comp1 = question.getCy1();
        String comp2 = question.getCy2();
        // 找出相同的字符
        for (int i = 0; i < comp1.length(); i++) {
            // The first character of cy1 found in cy2 wins. If cy1's character 2 sits at index 0
            // of cy2, the blank is at row 0, column 2 before any swap.
            selectedRow = comp2.indexOf(String.valueOf(comp1.charAt(i)));
            if (selectedRow >= 0) { // 找到了
                selectedCol = i;
                break;
            }
        }
        boolean isEven = ++swapCount % 2 == 0; // 交换横着纵着
        if (!isEven) { // 交换一下 X Y 位置
            int temp = selectedRow;
            selectedRow = selectedCol;
            selectedCol = temp;
            String temp2 = comp1;
            comp1 = comp2;
            comp2 = temp2;
        }
        // 填充文字
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                Cell cell = cells[i][j];
                // Every cell is cleared so the previous question and answer do not carry over. The
                // crossing cell stays null, which onDraw treats as unanswered.
                cell.text = null;
                if (i != selectedRow || j != selectedCol) {
                    if (i == selectedRow) {
                        cell.text = String.valueOf(comp1.charAt(j));
                    }
                    if (j == selectedCol) {
                        // Neither branch fills the crossing cell, so both idioms share the blank.
                        // Cells outside the chosen row and column stay null and are skipped when
                        // drawing.
                        cell.text = String.valueOf(comp2.charAt(i));
                    }
                }
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width is unknown in the constructor, so sizes are set on the first draw. A 1000 px width
        // with 150 px padding and 18 px gaps gives (1000 - 300 - 54) / 4 = 161 px cells.
        if (cellSize == 0) { // 初始化一些信息
            cellSize = (getWidth() - outerPadding * 2 - gap * 3) / cells.length;
            textPaint.setTextSize(cellSize / 2.7f); // 设置字体大小
            Rect bounds = new Rect();
            // The height of one glyph is measured so drawCell can centre text vertically.
            textPaint.getTextBounds("我", 0, 1, bounds);
            textHeight = bounds.height();
            cellBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_idiom_default);
            cellBitmap = BitmapUtil.scale(cellBitmap, cellSize, cellSize);
            selectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_idiom_selected);
            selectedBitmap = BitmapUtil.scale(selectedBitmap, cellSize, cellSize);
            correctBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_idiom_right);
            correctBitmap = BitmapUtil.scale(correctBitmap, cellSize, cellSize);
            wrongBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_idiom_wrong);
            wrongBitmap = BitmapUtil.scale(wrongBitmap, cellSize, cellSize);
        }
        if (selectedRow < 0 || selectedCol < 0) return;
        if (noQuestion) return;
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                Cell cell = cells[i][j];
                // 位置中包含padding和间隔
                int x = outerPadding + cell.col * cellSize + cell.col * gap;
                int y = outerPadding + cell.row * cellSize + cell.row * gap;
                if (i == selectedRow && j == selectedCol) {
                    if (cell.text != null) { // 画作答后的方块和文字
                        canvas.drawBitmap(answerWrong ? wrongBitmap : correctBitmap, x, y, textPaint);
                        drawCell(canvas, cell, x, y, answerWrong ? wrongColor : rightColor);
                    } else { // 画被选中的方块
                        canvas.drawBitmap(selectedBitmap, x, y, textPaint);
                    }
                } else { // 画普通方块，没有文字不画
                    if (cell.text != null) {
                        canvas.drawBitmap(cellBitmap, x, y, textPaint);
                        drawCell(canvas, cell, x, y, normalColor);
                    }
                }
            }
        }
    }

    /**
     * Text is centred horizontally at the cell midpoint. The baseline sits below the vertical
     * midpoint by textHeight / 2.5, so with a 161 px cell and 50 px text the baseline is at y +
     * 80.5 + 20.
     */
    private void drawCell(Canvas canvas, Cell cell, int x, int y, int color) {
        textPaint.setColor(color);
        //  根据baseline计算的
        canvas.drawText(cell.text, x + cellSize / 2f, y + cellSize / 2f + textHeight / 2.5f, textPaint);
    }

    /**
     * 高度与宽度保持一致
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height makes the view square, which the single cellSize
        // for both axes depends on.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
