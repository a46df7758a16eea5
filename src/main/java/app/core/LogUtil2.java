/*
 * Logs messages both to Android's Log and, appended, to text files on external storage. init
 * builds the base path <storage>/<package>/log/log, sets logLevel from the server type and writes
 * a start line. Each level method compares its level with logLevel, then calls write, which
 * formats a timestamped entry and appends it to the file chosen by getLogFilePath. The two files
 * log1.txt and log2.txt take turns, and a fresh one is started once the current file exceeds 32768
 * bytes. init must run first so that logDir holds the base path.
 */
package app.core;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * <b>功能描述：</b>日志輔助類。<br>
 */
public final class LogUtil2 {

    /** 日誌文件路徑 */
    private static String logDir;
    /** 日誌的等級。 */
    private static int logLevel = Log.INFO;
    /** 日誌文件最大大小32K */
    private static final long MAX_LOG_SIZE = 32768;
    /** 換行符 */
    private static String lineSeparator;
    /** 日誌文件索引。 */
    private static int logFileIndex = -1;

    static {
        lineSeparator = System.getProperty("line.seperator", "\n");
    }

    /**
     * <b>函數描述：</b> 初始化日誌信息。<br>
     *
     * @param app AppConfig 引用。
     */
    public static void init(AppConfig app) {
        // 設置日誌保存的絕對路徑。
        try {
            // Creates the directory <storage>/<package>/log together with any missing parents.
            // logDir is then reset to a prefix inside it, so the files become .../log/log1.txt and
            // .../log/log2.txt.
            logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + app.getPackageName()
                    + "/log";
            File loggingDir = new File(logDir);
            if (!loggingDir.exists()) {
                loggingDir.mkdirs();
            }
            logDir = loggingDir.getAbsolutePath() + "/log";

            final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            final String appDir = app.getPackageName();

            // 正式環境只輸出WARN及以上等級，其他環境輸出INFO及以上等級。

            if( AppConfig.getInstance().serverType.equals("prd")){
                logLevel = Log.WARN;
            }else{
                logLevel = Log.INFO;
            }

            // 對日誌文件進行初始化。
            String timestamp = timestamp();
            // The start line has the same layout as write's entries, but with the APPLOG tag and
            // the name of the configured level.
            StringBuilder stringBuilder = new StringBuilder(timestamp);
            stringBuilder.append(" ").append("[").append(Thread.currentThread().getName()).append("]");
            stringBuilder.append("[ APPLOG ] ").append(levelName(logLevel)).append(" ").append("AppLog:Init Ok").append(
                    lineSeparator);

            // Unlike write, an I/O failure here is not swallowed. It reaches the outer catch,
            // which turns logging off.
            FileWriter writer = null;
            try {
                File file = new File(getLogFilePath());
                writer = new FileWriter(file, true);
                writer.append(stringBuilder);
            } finally {
                if (null != writer) {
                    writer.close();
                }
            }
        } catch (Exception e) {
            // 抓取到異常後設置為高於ASSERT的等級，不再輸出日誌。
            e.printStackTrace();
            logLevel = 8;
        }
    }

    /**
     * <b>函數描述：</b> 輸出V等級的日誌。<br>
     *
     * @param tag String 日誌標籤。
     * @param msg String 要輸出的信息。
     * @return int 操作成功則返回大于0，否則返回-1。
     */
    public static int verbose(String tag, String msg) {
        // Log constants rise from VERBOSE 2 to ASSERT 7. With logLevel INFO (4) this test is 2 >=
        // 4, which is false, so verbose output is dropped and -1 is returned.
        boolean enabled = (Log.VERBOSE >= logLevel);
        if (enabled) {
            write(Log.VERBOSE, tag, msg, null);
            return Log.v(tag, msg);
        }
        return -1;
    }

    /**
     * <b>函數描述：</b> 輸出D等級的日誌。<br>
     *
     * @param tag String 日誌標籤。
     * @param msg String 要輸出的信息。
     * @return int 操作成功則返回大于0，否則返回-1。
     */
    public static int debug(String tag, String msg) {
        boolean enabled = (Log.DEBUG >= logLevel);
        if (enabled) {
            write(Log.DEBUG, tag, msg, null);
            return Log.d(tag, msg);
        }
        return -1;
    }

    /**
     * <b>函數描述：</b> 輸出I等級的日誌。<br>
     *
     * @param tag String 日誌標籤。
     * @param msg String 要輸出的信息。
     * @return int 操作成功則返回大于0，否則返回-1。
     */
    public static int info(String tag, String msg) {
        boolean enabled = (Log.INFO >= logLevel);
        if (enabled) {
            write(Log.INFO, tag, msg, null);
            return Log.i(tag, msg);
        }
        return -1;
    }

    /**
     * <b>函數描述：</b> 輸出W等級的日誌。<br>
     *
     * @param tag String 日誌標籤。
     * @param msg String 要輸出的信息。
     * @return int 操作成功則返回大于0，否則返回-1。
     */
    public static int warn(String tag, String msg) {
        boolean enabled = (Log.WARN >= logLevel);
        if (enabled) {
            write(Log.WARN, tag, msg, null);
            return Log.w(tag, msg);
        }
        return -1;
    }

    /**
     * <b>函數描述：</b> 輸出W等級的日誌。<br>
     *
     * @param tag  String 日誌標籤。
     * @param tr Exception 要輸出的異常。
     * @return int 操作成功則返回大于0，否則返回-1。
     */
    public static int warn(String tag, Exception tr) {
        boolean enabled = (Log.WARN >= logLevel);
        if (enabled) {
            write(Log.WARN, tag, null, tr);
            return Log.w(tag, tr);
        }
        return -1;
    }

    /**
     * <b>函數描述：</b> 輸出E等級的日誌。<br>
     *
     * @param tag  String 日誌標籤。
     * @param msg String 要輸出的信息。
     * @return int 操作成功則返回大于0，否則返回-1。
     */
    public static int error(String tag, String msg) {
        boolean enabled = (Log.ERROR >= logLevel);
        if (enabled) {
            write(Log.ERROR, tag, msg, null);
            return Log.e(tag, msg);
        }
        return -1;
    }


    public static int error(String tag, Throwable tr) {
        boolean enabled = (Log.ERROR >= logLevel);
        if (enabled) {
            // The Throwable overload turns the trace into text and passes it as the message,
            // because write accepts only an Exception. Logcat receives the same text.
            String trace = Log.getStackTraceString(tr);
            write(Log.ERROR, tag, trace, null);
            return Log.e(tag, trace);
        }
        return -1;
    }

    /**
     * <b>函數描述：</b> 輸出E等級的日誌。<br>
     *
     * @param tag  String 日誌標籤。
     * @param msg String 要輸出的信息。
     * @param tr Exception 要輸出的異常。
     * @return int 操作成功則返回大于0，否則返回-1。
     */
    public static int error(String tag, String msg, Exception tr) {
        boolean enabled = (Log.ERROR >= logLevel);
        if (enabled) {
            // The file receives the message line first, then the stack trace.
            write(Log.ERROR, tag, msg, tr);
            return Log.e(tag, msg, tr);
        }
        return -1;
    }

    /**
     * <b>函數描述：</b> 將日誌輸出到文件。<br>
     *
     * @param level int 日誌等級，參見Log.XXX等級。
     * @param tag  String 日誌標籤，如果為空，默認使用[null]替換。
     * @param msg String 呼叫者的日誌內容。
     * @param tr Exception 異常對象。
     */
    private static synchronized void write(int level, String tag, String msg, Exception tr) {
        // A null or empty tag becomes "[null] " and a tag Net becomes "[Net] ". An entry therefore
        // reads "[<time>]  [main][Net] [INFO] text", with two spaces because timestamp already
        // ends in one.
        tag = (null == tag || tag.length() == 0) ? "[null] " : "[" + tag + "] ";
        String timestamp = timestamp();
        StringBuilder stringBuilder = new StringBuilder(timestamp);
        stringBuilder.append(" ").append("[").append(Thread.currentThread().getName()).append("]");
        stringBuilder.append(tag).append(levelName(level)).append(" ");
        // A null msg adds nothing. warn(tag, Exception) relies on this, so its header is followed
        // directly by the trace.
        if (null != msg) {
            stringBuilder.append(msg).append(lineSeparator);
        }
        if (null != tr) {
            // 異常信息。
            stringBuilder.append(Log.getStackTraceString(tr)).append(lineSeparator);
        }

        FileWriter writer = null;
        // Each entry reopens the file in append mode and closes it again, which lets
        // getLogFilePath switch files between entries. A failed write loses only the file copy,
        // and the logcat call in the caller still runs.
        try {
            File file = new File(getLogFilePath());
            writer = new FileWriter(file, true);
            writer.append(stringBuilder);
        } catch (IOException e) {
            // ignore exceptions here

        } finally {
            try {
                if (null != writer) {writer.close();}
            } catch (IOException e) {
                // ignore exceptions here
            }
        }
    }

    /**
     * <b>函數描述：</b> 獲取當前需要提交數據的日志文件的路徑。<br>
     * 兩個日誌文件循環使用。
     *
     * @return String 日志文件的路徑。
     */
    private static synchronized String getLogFilePath() {
        /** 是否需要相當于清空文件。 */
        boolean isRecreate = false;
        // Only the first call picks the starting file: the first of log1.txt and log2.txt that
        // does not exist, otherwise the one modified most recently. If log1.txt exists and
        // log2.txt does not, index 2 is used. If both exist and log1.txt is newer, index 1 is
        // used.
        if (-1 == logFileIndex) {
            /** File的修改时间。 */
            long time = -1;
            /** 下標。 */
            int index = 1;
            for (int i = 1; i <= 2; i++) {
                File file = new File(logDir + i + ".txt");
                if (!file.exists()) {
                    logFileIndex = i;
                    break;
                }
                if (file.lastModified() > time) {
                    time = file.lastModified();
                    index = i;
                }
            }
            if (-1 == logFileIndex) {
                logFileIndex = index;
            }
            // 是否需要重建，只在重建一次
            if (1 == logFileIndex) {
                isRecreate = true;
            }
        }

        // 檢查一下文件很不是很大了。
        String filePath = logDir + logFileIndex + ".txt";
        File file = new File(filePath);
        // Past 32768 bytes the index moves to the other file (2 after 1, 1 after 2), and that file
        // is deleted so appending starts from empty. log2.txt at 33000 bytes sends writes to a
        // fresh log1.txt. The size is checked before the entry is added, so a file can exceed the
        // limit by one entry.
        if (file.length() > MAX_LOG_SIZE) {
            // 從新創建文件。
            if (!isRecreate) {
                logFileIndex = (logFileIndex >= 2) ? 1 : logFileIndex + 1;
            }
            filePath = logDir + logFileIndex + ".txt";
            file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
        return filePath;
    }

    /**
     * <b>函數描述：</b> 返回日志等級的友好名稱。<br>
     *
     * @param level int 日志等級。
     * @return String 友好的名稱。
     */
    private static String levelName(int level) {
        // Any value other than the six Log constants prints as [UNKNOW].
        switch (level) {
            case Log.DEBUG:
                return "[DEBUG]";
            case Log.ASSERT:
                return "[ASSERT]";
            case Log.ERROR:
                return "[ERROR]";
            case Log.INFO:
                return "[INFO]";
            case Log.VERBOSE:
                return "[VERBOSE]";
            case Log.WARN:
                return "[WARN]";
            default:
                return "[UNKNOW]";
        }
    }

    /**
     * <b>函數描述：</b> 返回當前時間的友好字串。<br>
     *
     * @return String 友好的時間字串。格式為：yy/MM/dd/ HH:mm:ss
     */
    private static String timestamp() {
        long now = System.currentTimeMillis();
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat df = new SimpleDateFormat("yy/MM/dd/ HH:mm:ss");
        String date = df.format(now);
        return "[" + date + "] ";
    }
}
