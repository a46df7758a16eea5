/*
 * Lays out nine circular image cells in a 3x3 grid sized from the screen width. It hands them to a
 * GestureLockView it creates, as GestureNode entries numbered 1 to 9. The constructor builds the
 * cells before that view is constructed. setParentView then stacks the gesture view and this grid
 * in a parent at the same size. onLayout places each child with the same formula initCells used
 * for the node bounds, so the node bounds and the drawn circles line up.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obverix.hqdapp.R;

import java.util.ArrayList;

/**
 * 9宫格手势视图控制类
 */
public final class NinePointLockView
  extends ViewGroup
{
  private GestureActivity context;
  /**
   * Each cell is inset by cellSize / gapDivisor on every side.
   */
  private int gapDivisor = 6;
  public GestureLockView gestureView;
  private int cellSize;
  private boolean interactive;
  private ArrayList<GestureNode> cells;
  private int[] screenSize;

  public NinePointLockView(GestureActivity context, boolean interactive, GestureLockView.PasswordVerifier verifier, GestureLockView.ActivityHolder holder)
  {
    super(context);
    this.screenSize = ScrollController.getScreenSize(context);
    // A quarter of the screen width, so three cells fill the three-quarter-width square set in
    // setParentView.
    this.cellSize = (this.screenSize[0] / 4);
    this.cells = new ArrayList();
    this.context = context;
    this.interactive = interactive;
    initCells();
    this.gestureView = new GestureLockView(context, this.cells, interactive, verifier, holder);
  }
  
  private void initCells()
  {
    int index = 0;
    for (;;)
    {
      if (index >= 9) {
        return;
      }
      ImageView image = new ImageView(this.context);
      image.setBackgroundResource(R.drawable.shape_cycle_normal);
      addView(image);
      invalidate();
      
      // Row i and column j come from the index. For example, width 1080 gives cellSize 270 and
      // inset 45, so index 4 spans 315 to 495 on both axes, a 180px circle. The negative terms
      // truncate toward zero like the positive ones, so the insets stay equal.
      int i = index / 3;
      int j = index % 3;
      int left = this.cellSize / this.gapDivisor + this.cellSize * j;
      int top = this.cellSize / this.gapDivisor + this.cellSize * i;
      int right = -this.cellSize / this.gapDivisor + (this.cellSize + this.cellSize * j);
      int bottom = -this.cellSize / this.gapDivisor + (this.cellSize + this.cellSize * i);
      
      // Node numbers run from 1 to 9 in row-major order.
      GestureNode node = new GestureNode(left, right, top, bottom, image, index + 1);
      this.cells.add(node);
      index += 1;
    }
  }
  
  public final void setParentView(ViewGroup parent)
  {
    // Equals three cellSize columns when the width is a multiple of 4, e.g. 810 for 1080.
    int size = this.screenSize[0] * 3 / 4;
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
    // 17 is Gravity.CENTER. Sharing the same params keeps the gesture view and the grid stacked at the
    // same size and position.
    params.gravity = 17;
    setLayoutParams(params);
    this.gestureView.setLayoutParams(params);
    
    // The gesture view is added first, so this grid is drawn above it.
    parent.addView(this.gestureView);
    parent.addView(this);
  }
  
  protected final void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    int i = 0;
    for (;;)
    {
      if (i >= getChildCount()) {
        return;
      }
      // Child order matches the order in which initCells added the images, so child i lands
      // exactly on the bounds of node i+1; the parameters are reused as scratch variables.
      int j = i / 3;
      int k = i % 3;
      View localView = getChildAt(i);
      paramInt1 = this.cellSize / this.gapDivisor + this.cellSize * k;
      paramInt2 = this.cellSize / this.gapDivisor + this.cellSize * j;
      paramInt3 = -this.cellSize / this.gapDivisor + (this.cellSize + this.cellSize * k);
      paramInt4 = -this.cellSize / this.gapDivisor + (this.cellSize + this.cellSize * j);
      localView.layout(paramInt1, paramInt2, paramInt3, paramInt4);
      i += 1;
    }
  }
  
  protected final void onMeasure(int paramInt1, int paramInt2)
  {
    super.onMeasure(paramInt1, paramInt2);
    int i = 0;
    for (;;)
    {
      if (i >= getChildCount()) {
        return;
      }
      View localView = getChildAt(i);
      // Each cell gets this view's own measure specs; its final size comes from onLayout.
      localView.measure(paramInt1, paramInt2);
      i += 1;
    }
  }
}
