/*
 * An Android service that does no work of its own: it only logs create, start and destroy, and it
 * refuses binding by returning null from onBind.
 */
package com.elvoro.iVMS.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class EmptyService extends Service {

    String TAG = "EmptyService";
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "emptyservice oncreate()");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "emptyservice onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "emptyservice onStartCommand()");
        // Keeps the framework's default return value for restart behaviour.
        return super.onStartCommand(intent, flags, startId);
    }
}
