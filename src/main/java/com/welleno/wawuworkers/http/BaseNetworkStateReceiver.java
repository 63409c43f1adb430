/*
 * Tracks connectivity from CONNECTIVITY_ACTION broadcasts and fans each change out to listeners.
 * The connected flag, network type and listener list are static, so isConnected can be read
 * anywhere and reflects the latest broadcast. The receiver also keeps the last instance that
 * received a broadcast.
 */
package com.welleno.wawuworkers.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import java.util.ArrayList;

/**
 * 基于网络变化的广播接受者，统一管理网络变化
 */
public class BaseNetworkStateReceiver extends BroadcastReceiver {

    private static boolean isConnected = false;
    private static BaseNetworkUtils.NetType currentNetType;
    private static ArrayList<NetworkStateListener> listeners = new ArrayList<NetworkStateListener>();

    private static BroadcastReceiver activeReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        activeReceiver = this;
        if (intent.getAction().equalsIgnoreCase(
                ConnectivityManager.CONNECTIVITY_ACTION)) {
            Log.i("NetworkState", "Network state is changed");

            // On disconnect, only isConnected changes, and currentNetType keeps its previous
            // value.
            if(!BaseNetworkUtils.isNetworkAvailable(context)) {
                Log.i("NetworkState", "");
                isConnected = false;
            }else {
                currentNetType = BaseNetworkUtils.getNetworkType(context);
                isConnected = true;
            }

            notifyListeners();
        }

    }

    public static boolean isConnected() {
        return isConnected;
    }

    /**
     * 通知所有订阅者
     */
    private void notifyListeners() {
        // Null entries are skipped. When connected, listeners get onNetworkChanged with the
        // current type; otherwise they get onNetworkDisconnected.
        for(NetworkStateListener listener : listeners){
            if(listener != null){
                if(isConnected()) {
                    listener.onNetworkChanged(currentNetType);
                } else {
                    listener.onNetworkDisconnected();
                }
            }
        }

    }

}
