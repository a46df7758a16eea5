/*
 * Names four scan kinds, each carrying an int value equal to its position.
 */
package app.core;

public enum ScanType {
    SCAN_TYPE_ID_FRONT(0),
    SCAN_TYPE_ID_BACK(1),
    SCAN_TYPE_DIY(2),
    SCAN_TYPE_BANK(3);

    public final int value;

    ScanType(int j) {
        this.value = j;
    }

    public final int getValue() {
        return this.value;
    }
}
