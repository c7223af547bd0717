package com.evdevio.prescription.store.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

public class NetWorkStateReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Below API 21 the Wi-Fi and mobile lookups stand in for the active network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            // A null result means there is no active network, which counts as disconnected.
            if (mNetworkInfo == null || !mNetworkInfo.isAvailable()) {
                Toast.makeText(context, "网路已断开,正在重连。如果无法视频,请重新连接!!!", Toast.LENGTH_SHORT).show();
            }


        } else {
            ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // Warns only when neither Wi-Fi nor mobile is connected; either one up is enough. This
            // receiver only shows the toast and starts nothing else.
            // A device without Wi-Fi or a mobile radio has no info for it, which counts as down.
            if ((wifiNetInfo == null || !wifiNetInfo.isConnected()) && (mobNetInfo == null || !mobNetInfo.isConnected())) {

                Toast.makeText(context, "网路已断开,正在重连。如果无法视频,请重新连接!!!", Toast.LENGTH_SHORT).show();
            }
        }


    }
}
