package com.obverix.haoqidai.scan;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obverix.hqdapp.R;

/**
 * This view is overlaid on top of the camera preview. It
 * adds the viewfinder rectangle and partial
 * transparency outside it, as well as the scan line animation.
 */
public final class ViewfinderView extends View {

    private Paint paint;
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultColor;
    private int cornerLength;
    private static float density;
    private int scanLineY;
    private int frameBottom;
    private Rect guideFrame;
    /**
     * guideFrame stays null until setGuideFrame is called, and onDraw draws nothing until then.
     */
    private int scanType = -1;

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        density = context.getResources().getDisplayMetrics().density;
        // The corners are 20dp long. For example, density 3.0 gives 60 pixels.
        cornerLength = (int) (density * 20);

        paint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
    }

    @Override
    public void onDraw(Canvas canvas) {

        Rect frame = guideFrame;
        if (frame == null)
            return;
        // The scan line starts at the top of the first frame seen. Later frame changes do not
        // reset it, but the wrap check always uses the current frame bottom.
        if (!initialized) {
            initialized = true;
            scanLineY = frame.top;
            frameBottom = frame.bottom;
        }


        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        // The side and bottom bands start one pixel outside the frame, so the frame's own edge
        // pixels stay undimmed.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            // Draw the resultBitmap
            paint.setAlpha(255);
            // A result bitmap replaces the corners and the scan line, and no further redraws are
            // scheduled then.
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {

            paint.setColor(0xFF00FF00);

            // Draw the framing box corners (left, top, right, bottom) in green
            // Top left corner
            canvas.drawRect(frame.left, frame.top, frame.left + cornerLength,
                    frame.top + 10, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + 10, frame.top
                    + cornerLength, paint);
            // Top right corner
            canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + 10, paint);
            canvas.drawRect(frame.right - 10, frame.top, frame.right, frame.top + cornerLength, paint);
            // Bottom left corner
            canvas.drawRect(frame.left, frame.bottom - 10, frame.left
                    + cornerLength, frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - cornerLength,
                    frame.left + 10, frame.bottom, paint);
            // Bottom right corner
            canvas.drawRect(frame.right - cornerLength, frame.bottom - 10,
                    frame.right, frame.bottom, paint);
            canvas.drawRect(frame.right - 10, frame.bottom - cornerLength,
                    frame.right, frame.bottom, paint);


            // Move the green scan line down, wrapping back to the top
            scanLineY += 5;
            // The line moves 5 pixels per frame. A frame from 100 to 400 therefore takes 60
            // redraws to sweep, at least 10 ms apart.
            if (scanLineY >= frame.bottom) {
                scanLineY = frame.top;
            }
            // The line is 6 pixels tall and inset 5 pixels from each side so it stays inside the
            // corner marks.
            canvas.drawRect(frame.left + 5, scanLineY - 3, frame.right - 5,
                    scanLineY + 3, paint);

            // Request another update at the animation interval, repainting only the frame area.
            postInvalidateDelayed(10, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
    boolean initialized;

    public final void setScanType(int type) {
        scanType = type;
    }
    public final void setGuideFrame(Rect rect) {
        guideFrame = rect;
    }
}
