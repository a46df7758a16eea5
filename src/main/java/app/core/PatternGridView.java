/*
 * Draws a grid of cells, three by three by default, from two drawables, showing as pressed each
 * cell whose 1-based row-major number appears in the string given to setPath. The two-argument
 * constructor loads the drawables and sizes cells and gaps from them, onMeasure and onDraw use
 * those sizes, and setPath triggers a redraw.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.obverix.hqdapp.R;

public class PatternGridView extends View {

    private int rows = 3;
    private int columns = 3;
    private int cellWidth = 40;
    private int cellHeight = 40;
    private int verticalGap = 5;
    private int horizontalGap = 5;

    /**
     * 圆圈的宽度
     */
    private int strokeWidth = 3;

    /**
     * 圆圈的画笔
     */
    private Paint paint = null;

    /**
     * 普通状态下的图片
     */
    private Drawable normalDrawable = null;

    /**
     * 被选中队以后的状态图片
     */
    private Drawable pressedDrawable = null;


    private String pattern;



    public PatternGridView(Context context) {
        super(context);
    }

    /**
     *
     * 初始化圆圈，圆圈的样式为
     *
     * 空心+粗边
     */
    public PatternGridView(Context context, AttributeSet attrs) {
        // 样式的索引为默认的 0
        super(context, attrs, 0);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        // 空心
        paint.setStyle(Paint.Style.STROKE);

        normalDrawable = this.getResources().getDrawable(R.drawable.shape_cycle_lock_normal);
        pressedDrawable = this.getResources().getDrawable(R.drawable.shape_cycle_lock_pressed);

        // Cell size comes from the normal drawable's intrinsic size, with gaps of a quarter of it:
        // a 40 by 40 drawable gives gaps of 10.
        if (pressedDrawable != null) {
            cellWidth = normalDrawable.getIntrinsicWidth();
            cellHeight = normalDrawable.getIntrinsicHeight();
            // 设置单元格之间的间距
            verticalGap = cellWidth / 4;
            horizontalGap = cellHeight / 4;

            // Both drawables are bounded at the origin; onDraw moves the canvas to each cell
            // instead of moving the bounds.
            pressedDrawable.setBounds(0, 0, cellWidth, cellHeight);
            normalDrawable.setBounds(0, 0, cellWidth, cellHeight);
        }
    }


    /**
     * 将Canvas 可以从左上角的某一个点移到想要画图的坐标中
     *
     * 然后 按照路径中是否包含该圆圈的序号 画出选中或普通状态的图片
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // The one-argument constructor loads no drawables, so such a view draws nothing.
        if (pressedDrawable == null || normalDrawable == null) {
            return;
        }

        // 根据圆圈的行数画图
        for (int i = 0; i < rows; i++) {
            // 根据圆圈的列数画图
            for (int j = 0; j < columns; j++) {

                // 设置画笔的颜色
                paint.setColor(Color.BLACK);

                // 算出左上角X
                int centre_x = j * cellHeight + horizontalGap * j;
                // 算出左上角Y
                int centre_y = i * cellWidth + verticalGap * i;

                // 先保存当前对Canvas 对象的一个操作
                canvas.save();

                // 根据左上角坐标移动Canvas
                canvas.translate(centre_x, centre_y);

                // 圆圈的序号
                String count = String.valueOf(i * columns + j +1);

                // 如果包含了计数 就设置图片为选中状态
                if (!TextUtils.isEmpty(pattern) && pattern.indexOf(count) != -1) {
                    // Matching is by substring, so a pattern of "123" presses cells 1, 2 and 3 in
                    // the top row; with 40-pixel cells and 10-pixel gaps, cell 6 (row 1, column 2)
                    // is drawn at x 100, y 50.
                    pressedDrawable.draw(canvas);
                } else {
                    normalDrawable.draw(canvas);
                }

                // 恢复保存的状态
                canvas.restore();
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 40-pixel cells and 10-pixel gaps the view measures 3 x 40 + 2 x 10 = 140 pixels
        // each way, ignoring the parent's measure specs; without drawables it uses the default
        // measuring.
        if (pressedDrawable != null) {
            // 设置本身的宽度 = 列数 × 单元格尺寸 + (列数-1) × 间距
            // 设置本身的高度 = 行数 × 单元格尺寸 + (行数-1) × 间距
            setMeasuredDimension(columns * cellHeight + horizontalGap * (columns - 1), rows * cellWidth + verticalGap * (rows - 1));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    public void setPath(String path) {
        this.pattern = path;
        // Invalidating schedules onDraw so the new pattern shows.
        invalidate();
    }
}
