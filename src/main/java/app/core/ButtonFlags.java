/*
 * Holds four public show flags that callers set directly, and countEnabled returns how many of
 * them are true, from 0 to 4. The constructor sets the first and last of sixteen offsets to -1.
 */
package app.core;

final class ButtonFlags {
    public boolean showTop;
    public boolean showBottom;
    public boolean showRight;
    public boolean showLeft;
    private boolean dirty = false;
    private int[] offsets = new int[16];

    /**
     * Construction method
     */
    public ButtonFlags() {
        offsets[0] = -1;
        offsets[15] = -1;
    }

    // Number of flags that are set.
    final int countEnabled() {
        int result = 0;
        if (showTop) result++;
        if (showBottom) result++;
        if (showLeft) result++;
        if (showRight) result++;
        return result;
    }
}
