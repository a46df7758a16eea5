/*
 * Holds one grid node's hit box, centre point and number, and shows its selection state through
 * the background of its ImageView. The centre is fixed at construction from the box edges.
 * Equality and hashing use the box and the image only, so the node number and state do not take
 * part.
 */
package app.core;

import android.widget.ImageView;

import com.obverix.hqdapp.R;

public final class GestureNode {
    int topY;
    int centerX;
    int leftX;
    int bottomY;
    int nodeNumber;
    private ImageView imageView;

    int centerY;
    int rightX;
    /**
     * 0 is normal, 1 is selected and 2 is wrong, as set by GestureLockView; the drag logic tests
     * for 1.
     */
    int state;

    // constructor
    public GestureNode(int left, int right, int top, int bottom, ImageView view,
                              int number) {
        leftX = left;
        rightX = right;
        topY = top;
        bottomY = bottom;
        imageView = view;
        // Integer division rounds down, e.g. left 10 and right 25 give a centre of 17.
        centerX = (left + right) / 2;
        centerY = (top + bottom) / 2;
        nodeNumber = number;
    }

    /**
     * The state is always recorded. With the trail hidden, the image always shows the normal
     * background, and a state outside 0 to 2 leaves the background unchanged.
     */
    public final void setState(int state, Boolean showTrail) {
        this.state = state;
        if (showTrail) {
            switch (state) {
                case 0:
                    imageView.setBackgroundResource(R.drawable.shape_cycle_normal);
                    return;
                case 1:
                    imageView.setBackgroundResource(R.drawable.gesture_node_pressed);
                    return;
                case 2:
                    imageView.setBackgroundResource(R.drawable.gesture_node_wrong);
                    return;
                default:
                    return;
            }
        }
        imageView.setBackgroundResource(R.drawable.shape_cycle_normal);
    }

    /**
     * Combines bottom, image, left, right and top with factor 31, matching the fields that equals
     * compares.
     */
    public final int hashCode() {
        return ((((((bottomY + 31) * 31) + (imageView == null ? 0
                : imageView.hashCode())) * 31) + leftX) * 31 + rightX) * 31
                + topY;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }
        GestureNode other = (GestureNode) object;
        if (bottomY != other.bottomY) {
            return false;
        }
        if (imageView == null) {
            if (other.imageView != null) {
                return false;
            }
        } else if (!imageView.equals(other.imageView)) {
            return false;
        }
        if (leftX != other.leftX) {
            return false;
        }
        if (rightX != other.rightX) {
            return false;
        }
        if (topY != other.topY) {
            return false;
        }
        return true;
    }

    public final String toString() {
        return "Point [leftX=" + leftX + ", rightX=" + rightX + ", topY=" + topY
                + ", bottomY=" + bottomY + "]";
    }
}
