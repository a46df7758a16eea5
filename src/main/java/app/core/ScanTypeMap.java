/*
 * Maps each ScanType ordinal to a case number from 1 to 4, in declaration order, for switches on
 * ScanType. Each assignment has its own try, so a constant that is missing at run time leaves its
 * slot at 0.
 */
package app.core;

public final class ScanTypeMap {
    public static final int[] $SwitchMap$o$ScanType = new int[ScanType.values().length];

    static {
        try {
            $SwitchMap$o$ScanType[ScanType.SCAN_TYPE_ID_FRONT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$o$ScanType[ScanType.SCAN_TYPE_ID_BACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$o$ScanType[ScanType.SCAN_TYPE_DIY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$o$ScanType[ScanType.SCAN_TYPE_BANK.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
