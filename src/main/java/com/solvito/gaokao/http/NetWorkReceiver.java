/*
 * Shows a short toast only when a connectivity-change broadcast finds no connection, as judged by
 * Utils.isNetConnected. A regained connection shows nothing.
 */
package com.solvito.gaokao.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.solvito.gaokao.R;
import com.solvito.gaokao.util.Utils;

/**
 * Registered by the main screen for connectivity changes: tells the user when the network is
 * lost.
 */
public class NetWorkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                && !Utils.isNetConnected(context)) {
            Toast.makeText(context, R.string.no_net_work_message, Toast.LENGTH_SHORT).show();
        }
    }
}
