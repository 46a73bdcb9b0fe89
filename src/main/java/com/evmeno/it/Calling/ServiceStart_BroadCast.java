/*
 * Starts CallingService on any broadcast it receives, but only when shared preferences say a user
 * is logged in and no running service's class name matches Variables.Servicename.
 */
package com.evmeno.it.Calling;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evmeno.it.Variables;

public class ServiceStart_BroadCast extends BroadcastReceiver {

    SharedPreferences sharedPreferences ;
    Context context;
    @Override
    public void onReceive(Context context, Intent intent) {
       this.context=context;
        sharedPreferences=context.getSharedPreferences(Variables.shared_pref_name, Context.MODE_PRIVATE);
        if (!isServiceRunning()){
            // islogin defaults to false, so a missing value means the service is not started.
            if (sharedPreferences.getBoolean(Variables.islogin,false))
            context.startService(new Intent(context, CallingService.class));
        }

    }
    /**
     * Scans every running service and returns true on the first class-name match.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (Variables.Servicename.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
