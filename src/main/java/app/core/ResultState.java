/*
 * Immutable pair of a result code and a boolean flag; the no-argument constructor gives 0 and
 * false.
 */
package app.core;

public final class ResultState {

    public final int code;
    public final boolean flag;

    protected ResultState() {
        this.code = 0;
        this.flag = false;
    }

    protected ResultState(int errorCode, boolean isSuccess) {
        this.code = errorCode;
        this.flag = isSuccess;
    }

}
