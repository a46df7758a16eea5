/*
 * Holds the two mode constants and returns them through copyValues as a fresh clone, so callers
 * cannot change the shared array.
 */
package app.core;

/**
 * 常量类。
 * 
 */
public final class StatusCodes {
    
    public static final int MODE_SINGLE = 1;

    public static final int MODE_MULTI = 2;

    
    private static final int[] values = new int[] {MODE_SINGLE, 
    	MODE_MULTI};

    
    /**
     * 获取常量值。
     * 
     * @return 常量值的副本
     */
    public static final int[] copyValues() {
        return values.clone();
    }

    protected StatusCodes() {
        
    }
}
