package app.core;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 崩溃日志，收集程序的报错信息并交给上报器
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {

    private AppActivity context;
    private EventRecorder sender;
    /**
     * When set, the crash is handed on after reporting. Otherwise the process is killed.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;


    public CrashReporter(AppActivity context, EventRecorder sender) {
        this.context = context;
        this.sender = sender;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable exp) {
        try {
            long longtime = System.currentTimeMillis();
            JSONObject report = new JSONObject();
            try {
                report.put("tm", longtime);
                PackageInfo packageInfo = this.context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                report.put("ta", packageInfo.packageName);
                report.put("ac", "AE");
                // The chain is written starting at exp itself, followed by each of its causes.
                Throwable cause = exp;
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                while (cause != null) {
                    cause.printStackTrace(printWriter);
                    cause = cause.getCause();
                }
                String errorMsg = stringWriter.toString();
                report.put("er", errorMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            sender.tracker(report);

            // Waits one second after handing the report to sender, before chaining or killing.
            Thread.sleep(1000L);
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, exp);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface ReportSender {
        void send(JSONObject report);
    }
}
