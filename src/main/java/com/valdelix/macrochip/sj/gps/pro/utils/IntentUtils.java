/*
 * Opens a web address in a viewer app and reads the SSID of the current Wi-Fi connection.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class IntentUtils {
    public static void openWeb(Context context, String url){
        if(context==null || url==null || TextUtils.isEmpty(url))return;
        // A string containing "http" anywhere is left as it is; any other string gets the http
        // scheme prepended, so the VIEW intent has a scheme to resolve.
        if(!url.contains("http")){
            url= "http://"+url;
        }
        Uri uri=Uri.parse(url);
        Intent intent= new Intent(Intent.ACTION_VIEW,uri);
        context.startActivity(intent);
    }

    public static String getConnectWifiSsid(Context context){
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Android returns the SSID wrapped in double quotes when it decodes as UTF-8, so
        // comparisons must allow for them.
        return wifiInfo.getSSID();
    }
}
