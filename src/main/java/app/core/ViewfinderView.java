package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obverix.hqdapp.R;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and a mask
 * outside it, as well as the laser scanner animation.
 * <br>
 * 此View在预览时的覆盖，它增添了取景框、边框之外的遮罩以及扫描线
 */
public class ViewfinderView extends View {

    /**
     * 以dp为单位的参照标准
     */
    private static float density;

    /* 边框线的长度 */
    private int cornerLength;

    private int scanY;

    private boolean boundsInitialized;

    /**
     * 表示该边框的最底部
     */
    private int frameBottom;

    private Paint paint;

    private final int maskColor;

    private final int resultColor;

    /**
     * 扫描的类型
     */
    private int scanType = -1;

    /**
     * 该边框的位置
     */
    private Rect guideFrame;

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The field is static, so it holds the density from the most recently built view.
        density = context.getResources().getDisplayMetrics().density;
        // 将边框线的长度换算成以dp为单位的参照标准
        cornerLength = (int) (20 * density);
        paint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With no frame set, nothing is drawn and no redraw is scheduled. Setting a frame later
        // does not trigger a redraw, so the animation waits for the next invalidate.
        Rect frame = guideFrame;
        if (frame == null) {
            return;
        }

        // This runs only on the first draw that has a frame. It starts the scan line at the top
        // edge, and a later frame does not reset it.
        if (!boundsInitialized) {
            boundsInitialized = true;
            scanY = frame.top;
            frameBottom = frame.bottom;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect, but inside the preview) mask
        paint.setColor(maskColor);
        // 画 4 个扫描区域之外的遮罩
        canvas.drawRect(0, 0, width, frame.top, paint);
        // The side and bottom masks stop one pixel past frame.right and frame.bottom. This keeps
        // those edge pixels unmasked.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        // 画取景框
        paint.setColor(Color.GREEN);
        // 左上角的横线+竖线
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + 10, paint);
        // Each corner is an L made of two 10px-thick bars, each cornerLength long. For example,
        // 20dp is 60px at density 3.
        canvas.drawRect(frame.left, frame.top, frame.left + 10, frame.top + cornerLength, paint);
        // 右上角的横线+竖线
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + 10, paint);
        canvas.drawRect(frame.right - 10, frame.top, frame.right, frame.top + cornerLength, paint);
        // 左下角的横线+竖线
        canvas.drawRect(frame.left, frame.bottom - 10, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + 10, frame.bottom, paint);
        // 右下角的横线+竖线
        canvas.drawRect(frame.right - cornerLength, frame.bottom - 10, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - 10, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        // 扫描线
        scanY += 5;
        // The line moves 5px per frame and wraps to the top on reaching the bottom. At one frame
        // per 30ms that is about 167px per second.
        if (scanY >= frame.bottom) {
            scanY = frame.top;
        }
        // The scan line is 6px tall and inset 5px from each side of the frame.
        canvas.drawRect(frame.left + 5, scanY - 3, frame.right - 5, scanY + 3, paint);

        // Request another update at the animation interval, but only repaint the framing rect,
        // not the entire viewfinder mask.
        postInvalidateDelayed(30, frame.left, frame.top, frame.right, frame.bottom);
    }

    public void setScanType(int type) {
        scanType = type;
    }

    public void setGuideFrame(Rect rect) {
        this.guideFrame = rect;
    }

}
