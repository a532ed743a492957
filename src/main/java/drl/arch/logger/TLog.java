/*
 * Per-account trace log. info and error hand the text to L.i and queue a line "time level/tag:
 * text" in a shared buffer. comment() moves that buffer out under LOCK and appends it to the file
 * chosen by init, on Lite.task when one exists and otherwise on the caller's thread. LOCK guards
 * the buffer, logFile and the file write, so batches never interleave inside the file. Lines
 * logged before the first init stay buffered and go to the first account's file at the next
 * comment().
 */
package drl.arch.logger;

import android.content.Context;

import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Trace log of notable events (errors and milestones) for the signed-in account. Each line goes
 * to the app log at once and into a memory buffer; {@link #comment()} commits the buffer to the
 * account's file "tlog_&lt;key&gt;.log" in the log folder.
 */
public class TLog {
    private static final String TAG = "TLog";
    private static final Object LOCK = new Object();
    /**
     * Emptied only by comment() once a file has been chosen.
     */
    private static final List<String> buffer = new ArrayList<>();
    private static File logFile;

    /**
     * Chooses the file of an account (key: e.g. the MD5 of the account), committing any lines
     * still buffered for the previous one first.
     */
    public static void init(Context context, String key) {
        // Runs before logFile is switched, so buffered lines land in the previous account's file.
        // With no file yet it returns and keeps them for the new one.
        comment();
        synchronized (LOCK) {
            String dir = StorageUtil.getDirectoryByDirType(StorageType.TYPE_LOG);
            logFile = new File(dir, StringCompat.string("tlog_", key, ".log"));
        }
    }

    public static void info(String tag, Object... msg) {
        add("I", tag, msg);
    }

    public static void error(String tag, Object... msg) {
        add("E", tag, msg);
    }

    private static void add(String level, String tag, Object... msg) {
        String text = StringCompat.string(msg);
        L.i(tag, text);
        // A fresh formatter for each call, because SimpleDateFormat is not thread-safe and add may
        // run on any thread.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        synchronized (LOCK) {
            buffer.add(StringCompat.string(time, " ", level, "/", tag, ": ", text));
        }
    }

    /**
     * Writes the buffered lines to the file (in the background when the task pool is up).
     * Without a file chosen by {@link #init(Context, String)} the lines stay buffered.
     */
    public static void comment() {
        final List<String> lines;
        final File file;
        synchronized (LOCK) {
            if (logFile == null || buffer.isEmpty()) {
                return;
            }
            // Copying and clearing under the lock means lines added while writing fall into the
            // next batch, none twice. Capturing logFile keeps a later init from redirecting this
            // batch.
            lines = new ArrayList<>(buffer);
            buffer.clear();
            file = logFile;
        }
        Runnable write = new Runnable() {
            @Override
            public void run() {
                write(file, lines);
            }
        };
        if (Lite.task != null) {
            Lite.task.queueTask(write);
        } else {
            write.run();
        }
    }

    private static void write(File file, List<String> lines) {
        // Holds LOCK during the disk write, so add and init calls block until it finishes. On an
        // IOException the batch is reported and not retried, since it has already left the buffer.
        synchronized (LOCK) {
            Writer writer = null;
            try {
                // Append mode, so the file grows across commits and app runs.
                writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
                for (String line : lines) {
                    writer.write(line);
                    writer.write('\n');
                }
            } catch (IOException e) {
                L.i(TAG, StringCompat.exceptionString(e));
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
