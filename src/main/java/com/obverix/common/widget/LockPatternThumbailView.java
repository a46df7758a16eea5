/*
 * Draws a square 3x3 thumbnail of a lock pattern, with a selected or normal bitmap in each cell.
 * setPattern marks cells from the row and column of each PatternCell and requests a redraw.
 * onSizeChanged splits the padded area into thirds, and onDraw centres each bitmap in its cell.
 */
package com.obverix.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obverix.hqdapp.R;

import java.util.List;

public class LockPatternThumbailView extends View
{
	private Paint paint;
	private Bitmap selectedBitmap;
	private Bitmap normalBitmap;
	private float cellWidth;
	private float cellHeight;
	public boolean[][] selectedCells = new boolean[3][3];

	public LockPatternThumbailView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		paint = new Paint();
		loadBitmaps();
	}

	public LockPatternThumbailView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public LockPatternThumbailView(Context context)
	{
		super(context);
		paint = new Paint();
		loadBitmaps();
	}

	private void loadBitmaps()
	{
		selectedBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.lock_thumbail_select);
		normalBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.lock_thumbail_normal);
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 3; j++)
			{
				selectedCells[i][j] = false;
			}
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		// Uses the smaller spec size for both sides so the grid stays square; for example, 300 by
		// 400 measures as 300 by 300.
		int viewWidth = Math.min(width, height);
		setMeasuredDimension(viewWidth, viewWidth);
	}
	
	public void setPattern(List<LockPatternView.PatternCell> patterns)
	{
		if(patterns!=null && patterns.size()>0){
			for(int i=0;i<patterns.size();i++){
				LockPatternView.PatternCell pattern=patterns.get(i);
				// Cells are only set here, never cleared, so selections build up across calls. Row
				// and column must each lie in 0 to 2.
				selectedCells[pattern.row][pattern.column]=true;
			}
		}
		// postInvalidate lets this be called from a thread other than the UI thread.
		postInvalidate();
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		final int width = w - getPaddingLeft() - getPaddingRight();
		cellWidth = width / 3f;

		final int height = h - getPaddingTop() - getPaddingBottom();
		cellHeight = height / 3f;

	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		int paddingTop = getPaddingTop();
		int paddingLeft = getPaddingLeft();

		float square = cellWidth;
		float squareH = cellHeight;
		for (int i = 0; i < 3; i++)
		{
			float topY = paddingTop + i * squareH;
			for (int j = 0; j < 3; j++)
			{
				float leftX = paddingLeft + j * square;
				
				Bitmap cellImage = selectedCells[i][j] ? selectedBitmap : normalBitmap;
				// Centres the bitmap: a 100-pixel cell with a 60-pixel bitmap gives an offset of
				// 20. A bitmap larger than its cell gives a negative offset and spills over evenly
				// on both sides.
				int inflateX = (int) ((square - cellImage.getWidth()) / 2f);
				int inflateY = (int) ((squareH - cellImage.getHeight()) / 2f);
				canvas.drawBitmap(cellImage, leftX + inflateX, topY + inflateY, paint);
			}
		}
	}
}
