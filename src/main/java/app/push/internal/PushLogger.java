/*
 * Sends each log call to Android's Log at the matching level and also appends it to a per-process
 * text file. Every call reopens the file, writes one timestamped line and closes it again. Error
 * messages get an ERROR prefix in the file. Whether the file is written depends on the storage
 * state read once when the class loads.
 */
package app.push.internal;

import android.os.Environment;
import android.util.Log;

import com.adpdigital.push.AdpPushClient;
import com.lorvavik.G;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;

/**
 * System wide logger class
 */
public class PushLogger {
    public final static String TAG = "ZDT.PWW";
    static public final String processId = String.valueOf(android.os.Process.myPid());
    /**
     * The file name joins the package name and the process id, so each process writes to its own
     * log file.
     */
    static public String logFileName = AdpPushClient.packageName + "_" + processId;
    /**
     * Captured once at class load, so mount changes after that do not affect file logging.
     */
    public static String state = Environment.getExternalStorageState();

    public static FileHandler logger;

    /**
     * Debug logging
     */
    public static void d(String tag, String content) {
        Log.d(tag, content);
        addRecordToLog(tag, content);
    }

    /**
     * Error Logging
     */
    public static void e(String tag, String content) {
        Log.e(tag, content);
        addRecordToLog(tag, "ERROR " + content);
    }

    /**
     * Info factor Logging
     */
    public static void i(String tag, String content) {
        Log.i(tag, content);
        addRecordToLog(tag, content);
    }

    /**
     * Verbose factor logging
     */
    public static void v(String tag, String content) {
        Log.v(tag, content);
        addRecordToLog(tag, content);
    }

    /**
     * Warn factor Logging
     */
    public static void w(String tag, String content) {
        Log.w(tag, content);
        addRecordToLog(tag, content);
    }
    public static void addRecordToLog(String tag, String content) {
        // Log files live in a .adp folder under the context's files directory, which is created on
        // demand.
        File rootSDDir = new File(G.context.getFilesDir()+"/.adp");
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if(!rootSDDir.exists())rootSDDir.mkdirs();
            File logfile = new File(G.context.getFilesDir()+"/.adp/"+logFileName+".log");
            // A failed create is ignored; the appending FileWriter below still creates the file
            // when it can.
            if(!logfile.exists()){
                try {
                    logfile.createNewFile();
                } catch (IOException e) {

                }
            }
            // Append mode keeps earlier records. Try-with-resources closes the writer even if
            // writing fails, and any write error is dropped.
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(logfile, true))) {

                // Each record ends with \r\n followed by newLine, so records are separated by an
                // extra line break.
                bw.write(SimpleDateFormat.getDateTimeInstance().format(new Date())+ " ["+tag+"]: "+content+"\r\n");
                bw.newLine();
                bw.flush();
            } catch (Exception e) {

            }
        }
    }
    public static void e(String tag, String content,Throwable exp) {
        Log.e(tag, content, exp);
        // The throwable goes only to Log; the file receives the message alone.
        addRecordToLog(tag, "ERROR " + content);
    }

    /**
     * Reports every tag and level as loggable.
     */
    public static boolean isLoggable(String tag, int debug) {
        return true;
    }
}
