/*
 * Writes log lines through tinylog to both logcat and a file inside a given directory. Each
 * constructor, and open when logging is stopped, rebuilds the tinylog configuration with a logcat
 * writer and a file writer, activates it, then sets mStarted. mStarted gates every logging method;
 * each one puts the tag in brackets in front of the text and sends it to Logger.info. close shuts
 * down tinylog's writing thread and clears the flag, so a later open starts a new file.
 */
package com.talbeno.tinylog;

import android.text.TextUtils;
import android.util.Log;

import com.talbeno.logger.LogOut;

import java.io.File;

import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.Logger;
import org.pmw.tinylog.writers.FileWriter;
import org.pmw.tinylog.writers.LogcatWriter;

public class TinyLogFileLogout extends LogOut {

    /** 定义日志输出格式，  */
    private String mLogcatFormatPattern = "{message}";
    /**
     * Timestamp pattern used for file lines; logcat lines carry only the message.
     */
    private String mFileFormatPattern = "{date:yyyy-MM-dd HH:mm:ss}:{message}";

    /**
     * Gates every log call. Constructors and open set it, close clears it, and setOption can also
     * write it.
     */
    private boolean mStarted;
    private String fileLog;
    private String mDir;

    public TinyLogFileLogout(String dir) {
        this.mDir = dir;
        this.fileLog = new File(dir, buildFileName()).toString();
        //输出到文件
        Configurator.currentConfig().writer(new LogcatWriter("I"), mLogcatFormatPattern).addWriter(
            new FileWriter(fileLog, false, true), Level.INFO, mFileFormatPattern).activate();

        mStarted = true;
    }
    
    public TinyLogFileLogout(String dir, String logFile) {
        this.mDir = dir;
        // TextUtils.isEmpty is true for null as well, so a null or empty logFile falls back to a
        // timestamped name.
        String outFile = TextUtils.isEmpty(logFile) ? buildFileName() : logFile;
        this.fileLog = new File(dir, outFile).toString();
        //输出到文件
        Configurator.currentConfig().writer(new LogcatWriter("I"), mLogcatFormatPattern).addWriter(
            new FileWriter(fileLog, false, true), Level.INFO, mFileFormatPattern).activate();

        mStarted = true;
    }

    public TinyLogFileLogout(String dir, String fileFormatPattern, String logcatFormatPattern) {

        // A null pattern keeps the field's default, which is already set when the constructor body
        // runs.
        if (null != fileFormatPattern) {
            mFileFormatPattern = fileFormatPattern;
        }

        if (null != logcatFormatPattern) {
            mLogcatFormatPattern = logcatFormatPattern;
        }

        this.mDir = dir;
        this.fileLog = new File(dir, buildFileName()).toString();
        //输出到文件
        Configurator.currentConfig().writer(new LogcatWriter("I"), mLogcatFormatPattern).addWriter(
            new FileWriter(fileLog, false, true), Level.INFO, mFileFormatPattern).activate();

        mStarted = true;
    }

    private String buildFileName() {
        // Uses the Object... overload, so the long is appended as digits: 12345 gives
        // app_logger_12345.log.
        return toString("app_logger_", System.currentTimeMillis(), ".log");
    }
    
    @Override
    public void setOption(String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // Only OPTION_SWITCH with a Boolean value is acted on. It flips mStarted without touching
        // tinylog, so false just silences calls, and true makes open skip reconfiguring.
        if (TextUtils.equals(key, OPTION_SWITCH) && value instanceof Boolean) {
            this.mStarted = ((boolean) value);
            
            return;
        }

    }
   
    @Override
    public void open() {

        if (!mStarted) {

            // Each reopen picks a new timestamped file, replacing the path that getLoggerFile
            // returns.
            this.fileLog = new File(mDir, buildFileName()).toString();
            // 输出到文件
            Configurator.currentConfig().writer(new LogcatWriter("I"), mLogcatFormatPattern)
                .addWriter(
                    new FileWriter(fileLog, false, true), Level.INFO, mFileFormatPattern)
                .activate();
            mStarted = true;

        }

    }

    @Override
    public void open(String logFile) {
        if (!mStarted) {
            String outFile = TextUtils.isEmpty(logFile) ? buildFileName() : logFile;
            this.fileLog = new File(mDir, outFile).toString();
            Configurator.currentConfig().writer(new LogcatWriter("I"), mLogcatFormatPattern)
                .addWriter(new FileWriter(fileLog, false, true), Level.INFO, mFileFormatPattern)
                .activate();
            mStarted = true;
        }
    }

    @Override
    public void close() {
        if (mStarted) {
            // activate re-applies the current configuration and returns whether it succeeded; the
            // writing thread is shut down only in that case.
            if (null != Configurator.currentConfig() && Configurator.currentConfig().activate()) {
                Configurator.shutdownWritingThread(false);
            }
            mStarted = false;
        }

    }
    
    @Override
    public String getLoggerFile() {

        // Still returns the last configured path after close.
        return fileLog;
    }

    @Override
    public void i(String tag, String msg) {
        if (mStarted) {
            // Builds "[tag]msg" with no space: tag Net and msg ok give [Net]ok. A null msg is
            // appended as "null" by StringBuffer.
            Logger.info(toString(new String[] {"[", tag, "]", msg}));
        }
    }

    @Override
    public void i(String tag, String... msg) {
        if (mStarted) {
            // The inner toString joins the pieces first, then the bracketed tag is put in front.
            Logger.info(toString(new String[] {"[", tag, "]", toString(msg)}));
        }
    }

    @Override
    public void i(String tag, Object... msg) {
        if (mStarted) {
            // Null pieces show as " NULL " here, unlike the String overload, which appends "null".
            Logger.info(toString(new String[] {"[", tag, "]", toString(msg)}));
        }
    }

    @Override
    public void d(String tag, String msg) {
        if (mStarted) {
            // Debug calls, like the error calls below, also go to Logger.info, so the INFO-level
            // file writer keeps them.
            Logger.info(toString(new String[] {"[", tag, "]", msg}));
        }
    }

    @Override
    public void d(String tag, String... msg) {
        if (mStarted) {
            Logger.info(toString(new String[] {"[", tag, "]", toString(msg)}));
        }
    }

    @Override
    public void d(String tag, Object... msg) {
        if (mStarted) {
            Logger.info(toString(new String[] {"[", tag, "]", toString(msg)}));

        }
    }

    @Override
    public void e(String tag, String msg) {
        if (mStarted) {
            Logger.info(toString(new String[] {"[", tag, "]", msg}));
        }
    }

    @Override
    public void e(String tag, Object... msg) {
        if (mStarted) {
            Logger.info(toString(new String[] {"[", tag, "]", toString(msg)}));
        }
    }

    @Override
    public void e(String tag, Throwable ex) {
        if (mStarted) {
            Logger.info(toString(new String[] {"[", tag, "]", Log.getStackTraceString(ex)}));
        }
    }

    @Override
    public void e(String tag, String message, Throwable ex) {
        if (mStarted) {
            // The message and stack trace are joined directly with no separator.
            Logger.info(
                toString(new String[] {"[", tag, "]", message, Log.getStackTraceString(ex)}));
        }
    }

}
