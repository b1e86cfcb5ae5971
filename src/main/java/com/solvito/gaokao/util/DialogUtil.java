/*
 * Builds the two network alert dialogs without showing them; the caller must call show() on the
 * result. The error dialog's settings button leaves for the system wireless settings, while the
 * mobile-network dialog only informs the user.
 */
package com.solvito.gaokao.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.solvito.gaokao.R;

/**
 * The network dialogs the sign-in screen shows on start: no connection, or a mobile (not
 * Wi-Fi) connection.
 */
public class DialogUtil {

    /**
     * The activity is final because the button listener uses it to start the settings screen.
     */
    public static Dialog buildNetworkErrorDialog(final Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle("网络提示")
                .setMessage(R.string.no_net_work_message)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before leaving, so it is not on screen when the
                        // user comes back.
                        dialog.dismiss();
                        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Has a single confirm button that just closes the dialog. The activity serves only as the
     * builder's context.
     */
    public static Dialog build3G_2GDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle("网络提示")
                .setMessage("当前使用的是移动网络，浏览试题会消耗流量，建议在WIFI环境下使用")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
