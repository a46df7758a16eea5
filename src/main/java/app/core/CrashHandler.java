/*
 * Handles exceptions that no thread caught. It writes a marker line and the stack trace through
 * LogUtil2 at error level, then hands the same thread and exception to defaultHandler when one is
 * set.
 */
package app.core;

/**
 * <b>功能描述：</b>未捕獲異常處理器。<br>
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /** 系統默認unchaughtException處理類。 */
    public Thread.UncaughtExceptionHandler defaultHandler;

    /** AppConfig 引用。 */
    public AppConfig context;

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil2.error("CrashHandler", "-----uncaughtException.----");
        LogUtil2.error("CrashHandler", ex);
        if (null != defaultHandler) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
