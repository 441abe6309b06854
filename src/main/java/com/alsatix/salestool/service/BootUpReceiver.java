/*
 * Starts HomeActivity in a new task whenever this receiver gets a broadcast, whatever its action.
 */
package com.alsatix.salestool.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alsatix.salestool.activity.HomeActivity;

public class BootUpReceiver extends BroadcastReceiver {

    private static final String TAG = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // inicia o app
        Intent mIntent = new Intent(context, HomeActivity.class);
        // A receiver's context is not an activity, and starting an activity from such a context
        // requires a new task.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }
}
