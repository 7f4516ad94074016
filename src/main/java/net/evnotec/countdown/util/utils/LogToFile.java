/*
 * Appends warning lines to timestamped log files in a Logs folder. Nothing is written until init
 * has set that folder and enabled has been set to true. warn is the public entry point. writeLog
 * builds the file name and the line from the current time and appends with the platform default
 * charset.
 */
package net.evnotec.countdown.util.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @Description:  将标记为warn的日志写入file
 */
public class LogToFile {

    private static String tag = "LogToFile";
    private static String logPath;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd_HH-mm-ss", Locale.US);

    private static Date startDate = new Date();

    public static Boolean enabled = false;

    public static void init(Context context) {
        logPath = getLogDirectory(context)
                + "/Logs";
    }

    /**
     * Uses the app's external files folder when storage is mounted or not removable, and otherwise
     * its internal files folder.
     */
    private static String getLogDirectory(Context context) {
        return Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable() ? context
                .getExternalFilesDir(null).getPath() : context.getFilesDir()
                .getPath();
    }

    public static void warn(String className, String content) {
        writeLog('w', className, content);
    }

    private static void writeLog(char level, String className, String content) {
        // Without init, the call only logs an error and writes nothing, even when enabled is true.
        if (logPath == null) {
            Log.e(tag, "logPath == null ，未初始化LogToFile");
            return;
        }
        if (!enabled)
            return;
        // The file name carries the time to the second. Calls within the same second append to one
        // file, and each new second starts a new file.
        String file = logPath + "/log_" + dateFormat.format(new Date())
                + ".log";
        // Line format: time, level letter, class name and content, separated by spaces and ending
        // in a newline; warn uses the letter w.
        String logStr = dateFormat.format(new Date()) + " " + level + " "
                + className + " " + content + "\n";

        File dir = new File(logPath);
        if (!dir.exists())
            dir.mkdirs();

        FileOutputStream fileOutputStream;
        BufferedWriter out = null;

        try {
            fileOutputStream = new FileOutputStream(file, true);
            out = new BufferedWriter(
                        new OutputStreamWriter(fileOutputStream));
            out.write(logStr);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
}
