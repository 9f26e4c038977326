/*
 * Reports whether Wi-Fi or mobile data is connected, using the application's ConnectivityManager,
 * and logs that answer each time a broadcast is received.
 */
package com.elvoro.iVMS.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.elvoro.iVMS.global.GlobalApplication;

/**
 * network status receiver
 */
public class NetStatusReceiver extends BroadcastReceiver {
    
    private String TAG = "NetStatusReceiver";
    public boolean isNetWork() {  
        ConnectivityManager connectivityManager = GlobalApplication.getInstance().
            getConnectivityManager();
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
        // A missing NetworkInfo for a type counts as disconnected; the result is true when at
        // least one of the two types is connected.
        if(!(wifiInfo!=null&&wifiInfo.isConnected()) && !(mobileInfo!=null&&mobileInfo.isConnected()))
            return false;  
        return true;  
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "isNetWork() : " + isNetWork());
    }

}
