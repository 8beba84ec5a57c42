/*
 * Turns the system's connectivity broadcasts into the app's own network-state broadcast for as
 * long as the service runs. The receiver is registered in onCreate and removed in onDestroy, and
 * getNetworkState reduces each change to one of three states before it is rebroadcast.
 */
package com.nortetec.bazaar.engine.downloadservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.nortetec.bazaar.Constant;

/**
 * Watches the network while it runs: on every connectivity change it broadcasts
 * Constant.MCI_LISTEN_SERVICE_ACTION_NETWORK_STATE_CHANGE with the int extra
 * Constant.MCI_LISTEN_SERVICE_KEY_NETWOK_STATE, one of Constant.NETWORK_STATUS_NONE, _WIFI or _GPRS.
 */
public class ListenNetStateService extends Service {

    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each change is rebroadcast, even when the reduced state equals the previous one.
            Intent stateIntent = new Intent(Constant.MCI_LISTEN_SERVICE_ACTION_NETWORK_STATE_CHANGE);
            stateIntent.putExtra(Constant.MCI_LISTEN_SERVICE_KEY_NETWOK_STATE, getNetworkState(context));
            sendBroadcast(stateIntent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering also delivers the current
        // state at once, and listeners hear a state as soon as the service is created.
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no interface; the service does its work only while started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Must pair with the registration in onCreate, or the receiver outlives the service.
        unregisterReceiver(mConnectivityReceiver);
        super.onDestroy();
    }

    private static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager, or no active network, counts as no connection.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return Constant.NETWORK_STATUS_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return Constant.NETWORK_STATUS_WIFI;
        }
        // Any other connected type, mobile or otherwise, is reported as GPRS.
        return Constant.NETWORK_STATUS_GPRS;
    }
}
