package com.nortetec.bazaar.engine;

import android.content.Context;

import com.nortetec.bazaar.MixPlayerApplication;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the app's events locally: each saveEvent appends one line "time\tname\tvalue" to the
 * file event_log.txt in the app's files folder.
 */
public class EventLog {
    private static final String EVENT_FILE_NAME = "event_log.txt";

    private static EventLog sInstance;

    private final Context mContext;

    private EventLog(Context context) {
        mContext = context;
    }

    /**
     * Lazy and synchronized; its context comes from MixPlayerApplication.
     */
    public synchronized static EventLog getInstance() {
        if (sInstance == null) {
            sInstance = new EventLog(MixPlayerApplication.getInstance());
        }
        return sInstance;
    }

    /**
     * Appends the event with the current time in milliseconds.
     */
    public synchronized void saveEvent(String name, String value) {
        String line = System.currentTimeMillis() + "\t" + name + "\t" + value + "\n";
        FileOutputStream out = null;
        try {
            out = mContext.openFileOutput(EVENT_FILE_NAME, Context.MODE_APPEND);
            out.write(line.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
