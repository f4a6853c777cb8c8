/*
 * Holds the Application passed to init and answers app-wide questions from it: locale language,
 * debuggable flag, version name, label, package name and screen size. init must run first, because
 * every method except isChinese dereferences the stored application and throws a
 * NullPointerException while it is null.
 */
package com.valdelix.baselibrary.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

public class AppUtils {

    //WIDTH_PIXELS
    public static int WIDTH_PIXELS=0;

    //HEIGHT_PIXELS
    public static int HEIGHT_PIXELS=0;

    private static Application application;

    public static void init(Application application){
        AppUtils.application=application;

        DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        WIDTH_PIXELS = displayMetrics.widthPixels;
        HEIGHT_PIXELS = displayMetrics.heightPixels;
    }

    /**
     * 获取语言配置
     *
     * @return true:中文,false:非中文
     */
    public static boolean isChinese() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Only the language code is checked, so any Chinese locale such as zh_CN or zh_TW gives
        // true whatever its region.
        return language.contains("zh");
    }

    /**
     * 是否为可调试版本
     */
    public static boolean isDebug() {
        // Tests the bit with value 2 in the application's flags; a null ApplicationInfo gives
        // false.
        return application.getApplicationInfo() != null && (application.getApplicationInfo().flags&2) != 0;
    }

    public static Context getApplicationContext(){
        return application.getApplicationContext();
    }

    /**
     * apk版本名称
     *
     * @return String
     */
    public static String getVersionName() {
        // 获取packagemanager的实例
        String versionName="";
        try {
            PackageManager packageManager = application.getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(
                    application.getPackageName(), 0);
            // versionName starts as "", so a failed package lookup also returns "", and the
            // isEmpty check turns a null versionName into "".
            versionName = packInfo.versionName;
            if (!TextUtils.isEmpty(versionName) && versionName.length() > 0) {
                return versionName;
            }else {
                return "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取应用程序名称
     */
    public static String getAppName() {
        try {
            PackageManager packageManager = application.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            // A zero labelRes means no label resource id is set, so "" is returned instead of
            // looking up resource 0.
            if (labelRes == 0) {
                return "";
            }
            return application.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取对应手机packageName
     */
    public static String getApplicationId() {
        // Stays null when the lookup throws, so unlike the other getters, which fall back to "",
        // this one can return null.
        String packageName = null;
        try {
            PackageManager packageManager = application.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    public static int getWidthPixels(){
        // Reads the metrics afresh on each call, unlike WIDTH_PIXELS, so the result follows later
        // changes to the display metrics.
        Resources resources = getApplicationContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.widthPixels;
    }


    public static int getHeightPixels(){
        Resources resources = getApplicationContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.heightPixels;
    }

}
