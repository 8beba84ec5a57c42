/*
 * Stand-in for the mcitech log4j wrapper (cn.mcitech.log4j), which no registry serves: a small
 * working replacement written from the app's calls. A line "yyyy-MM-dd HH:mm:ss LEVEL logger - message"
 * (then the stack trace, if any) is appended to the configured file, whose folders are created as
 * needed. Nothing is written before MciLogConfigurator.configure() or below the logger's level.
 */
package cn.mcitech.log4j;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MciLogger {

    static volatile MciLogConfigurator sConfigurator;

    private final String mName;

    private MciLogger(String name) {
        mName = name;
    }

    public static MciLogger getLogger(Class<?> clazz) {
        return new MciLogger(clazz.getName());
    }

    public void debug(Object message) {
        write(MciLogLevel.DEBUG, message, null);
    }

    public void info(Object message) {
        write(MciLogLevel.INFO, message, null);
    }

    public void info(Object message, Throwable t) {
        write(MciLogLevel.INFO, message, t);
    }

    private void write(MciLogLevel level, Object message, Throwable t) {
        MciLogConfigurator configurator = sConfigurator;
        if (configurator == null || configurator.getFileName() == null
                || level.compareTo(configurator.levelFor(mName)) < 0) {
            return;
        }
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        synchronized (MciLogger.class) {
            File file = new File(configurator.getFileName());
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"))) {
                out.println(date + " " + level + " " + mName + " - " + message);
                if (t != null) {
                    t.printStackTrace(out);
                }
            } catch (IOException e) {
                // the log is best effort: a line that cannot be written is dropped
            }
        }
    }
}
