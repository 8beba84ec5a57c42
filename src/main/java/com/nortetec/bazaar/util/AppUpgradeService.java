/*
 * The upgrade state lives in two volatile fields: the download thread writes them and the binder
 * reads them for bound screens. onStartCommand picks the URL and file name, marks the state as
 * downloading and then starts one thread. That thread marks the outcome, deleting the file on
 * failure, and then calls stopSelf with its start id.
 */
package com.nortetec.bazaar.util;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.nortetec.bazaar.GlobalSettingParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version of the app. Screens bind to it to learn whether an upgrade is running
 * (getCurrentUpgradeState) and whether it is a forced one (getUpdateType). A start with the extras
 * version_name and force_update downloads GlobalSettingParameter.DOWNLOAD_APP_ADDRESS (or the
 * extra downurl when given) on a background thread into APP_DOWNLOAD_PATH, then stops the service.
 */
public class AppUpgradeService extends Service {
    private static final String TAG = "AppUpgradeService";

    /** no upgrade has been started */
    public static final int STATE_IDLE = -1;
    private static final int STATE_DOWNLOADING = 0;
    private static final int STATE_FINISHED = 1;
    private static final int STATE_FAILED = 2;

    /**
     * Volatile because the download thread writes it while binder callers read it on other
     * threads.
     */
    private volatile int mCurrentUpgradeState = STATE_IDLE;
    /** 1: forced update, the app may not be used meanwhile; 0: optional */
    private volatile int mUpdateType = 0;
    private final AppUpgradeBinder mBinder = new AppUpgradeBinder();

    public class AppUpgradeBinder extends Binder {
        public int getCurrentUpgradeState() {
            return mCurrentUpgradeState;
        }

        public int getUpdateType() {
            return mUpdateType;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Starts that arrive during a download are dropped, so only one file is fetched at a time.
        // START_NOT_STICKY keeps the system from restarting the service after it is killed.
        if (intent == null || mCurrentUpgradeState == STATE_DOWNLOADING) {
            return START_NOT_STICKY;
        }
        String url = intent.getStringExtra("downurl");
        if (TextUtils.isEmpty(url)) {
            url = GlobalSettingParameter.DOWNLOAD_APP_ADDRESS;
        }
        String versionName = intent.getStringExtra("version_name");
        mUpdateType = intent.getBooleanExtra("force_update", false) ? 1 : 0;
        // A version "2.1" gives Bazaar_2.1.apk; with no version_name extra the file is
        // Bazaar_new.apk.
        final File file = new File(GlobalSettingParameter.APP_DOWNLOAD_PATH,
                "Bazaar_" + (versionName == null ? "new" : versionName) + ".apk");
        // Set before the thread starts, so a start handled right after this one is already
        // dropped.
        mCurrentUpgradeState = STATE_DOWNLOADING;

        final String downloadUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (download(downloadUrl, file)) {
                    mCurrentUpgradeState = STATE_FINISHED;
                } else {
                    // Removes anything partly written, so a failed download leaves no apk at that
                    // path.
                    file.delete();
                    mCurrentUpgradeState = STATE_FAILED;
                }
                // Passing startId means the call does not stop the service if a later start has
                // arrived since.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private boolean download(String url, File file) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s for each read; a timeout throws, and the download then
            // counts as failed.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 is a failure, and no file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "download failed: " + url, e);
            return false;
        } finally {
            // An error while closing is only printed; it does not change the result already
            // returned.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
