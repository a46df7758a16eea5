/*
 * Immutable pairing of an integer code with a Throwable. The nested ResultCode class only names
 * the constants 1 to 5.
 */
package app.core;

/**
 * 错误信息
 */

public final class ErrorResult {
    private final int code;
    private final Throwable error;
    public ErrorResult(final int code, final Throwable error){
        this.code = code;
        this.error = error;
    }

    public static final class ResultCode{
        public static final int CODE_1 = 1;
        public static final int CODE_2 = 2;
        public static final int CODE_3 = 3;
        public static final int CODE_4 = 4;
        public static final int CODE_5 = 5;
    }
}
