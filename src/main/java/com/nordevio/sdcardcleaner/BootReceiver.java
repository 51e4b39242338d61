/*
 * Starts SDScanningService whenever this receiver gets a broadcast; onReceive never checks the
 * intent's action, so any broadcast delivered here launches it.
 */
package com.nordevio.sdcardcleaner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //Launch the Service
        Intent SDProcessIntent = new Intent(context, SDScanningService.class);
        context.startService(SDProcessIntent);
    }
}
