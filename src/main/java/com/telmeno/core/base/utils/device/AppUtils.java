/*
 * Static helpers built on PackageManager, intents and process information. They query installed
 * apps (icons, labels, versions), resolve the current process name, and launch installers,
 * browsers, market pages and settings screens. Many lookups catch exceptions and return null, 0,
 * an empty string or false instead of throwing. Several launchers go through startActivitySafely,
 * which turns the outcome into a boolean. The only static state is the cached first-install time.
 */
package com.telmeno.core.base.utils.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.telmeno.core.base.utils.log.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用相关工具类，
 *
 */
public class AppUtils {
    /**
     * Zero means not yet read; a successful getUserInstallTime keeps the value for the life of the
     * process, and a failure leaves it at zero so the next call tries again.
     */
    private static long cachedInstallTime;

    /**
     * 生成安装Intent
     */
    public static Intent createInstallIntent(Context context, File file) {
        // If the context is null or the file is missing or is a directory, the intent is returned
        // with its action and flags but no data or type.
        Intent intent = new Intent(unnamed.StringDecoder.decode(""));

        // NEW_TASK lets a non-Activity context start it, as gotoInstall does with the application
        // context; the read grant lets the installer open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (context != null && file.exists() && file.isFile()) {
            Uri uri;
            int targetSdk = context.getApplicationInfo().targetSdkVersion;
            if (targetSdk >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + unnamed.StringDecoder.decode(""), file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, unnamed.StringDecoder.decode(""));
        }
        return intent;
    }

    /**
     * Returns the package names of apps without FLAG_SYSTEM, or null when context is null; flags 0
     * asks only for basic PackageInfo fields.
     */
    public static List<String> getAllInstallPackage(Context context) {
        if(context == null)return null;
        PackageManager packageManager =context.getPackageManager();

        List<PackageInfo> allPackageInfo = packageManager.getInstalledPackages(0);

        List<String> allPackage = new ArrayList<>();

        for (PackageInfo pInfo : allPackageInfo) {
            if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                String pkgName = pInfo.packageName;
                allPackage.add(pkgName);
            }
        }

        return allPackage;
    }


    /**
     * Null when the package is not found, because the NameNotFoundException is caught, or when
     * loading the drawable runs out of memory, which is swallowed.
     */
    public static Drawable getAppIcon(Context pContext, String pApplicationPackageName) {
        if(pContext == null || pApplicationPackageName == null)return null;
        Drawable icon = null;
        try {
            PackageManager pm = pContext.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(pApplicationPackageName, 0);
            icon = appInfo.loadIcon(pm);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e){

        }
        return icon;
    }

    /**
     * The resource ID belongs to the other package's resources, not this app's; 0 means no icon or
     * a failed lookup.
     */
    public static int getAppIconRes(Context context, String pkg){
        if(context == null || pkg == null)return 0;
        int resId = 0;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(pkg, 0);
            resId = appInfo.icon;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e){

        }
        return resId;
    }

    /**
     * Unlike the package-name overload, this one lets exceptions from loadIcon propagate.
     */
    public static Drawable getAppIcon(Context pContext, ApplicationInfo pApplicationInfo) {
        if(pContext == null || pApplicationInfo == null)return null;
        PackageManager pm = pContext.getPackageManager();
        return pApplicationInfo.loadIcon(pm);
    }

    /**
     * A null context or unknown package raises inside the try, so the caller gets "" instead of an
     * exception.
     */
    public static String getAppName(Context pContext, String pApplicationPackageName) {
        String applicationName = "";
        try{
            PackageManager pm = pContext.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(pApplicationPackageName, 0);
            applicationName = pm.getApplicationLabel(appInfo).toString();
        } catch (Exception e){
            e.printStackTrace();
        }
        return applicationName;
    }

    /**
     * loadLabel falls back to the package name when the app has no label; the null check still
     * guards the conversion.
     */
    public static String getAppName(Context pContext, ApplicationInfo appInfo) {
        String applicationName = "";
        if(pContext == null || appInfo == null){
            return "";
        }

        PackageManager pm = pContext.getPackageManager();
        CharSequence cs = appInfo.loadLabel(pm);
        applicationName = cs != null ? cs.toString() : "";

        return applicationName;
    }

    /**
     * Reads the int versionCode field; 0 when the package is missing or the lookup throws.
     */
    public static int getAppVersionCode(Context context, String applicationPackageName) {
        int result = 0;
        try {
            result = context.getPackageManager().getPackageInfo(applicationPackageName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The "" default covers lookup failure only; a package that declares no versionName still
     * yields that field's null.
     */
    public static String getAppVersionName(Context context, String applicationPackageName) {
        String result = "";
        try {
            result = context.getPackageManager().getPackageInfo(applicationPackageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns one activity's icon, which may differ from the app icon; null on bad input, an
     * unknown component or out-of-memory.
     */
    public static Drawable getComponentIcon(Context pContext, ComponentName cn) {
        if(pContext == null || cn == null) {
            return null;
        }
        try {
            return pContext.getPackageManager().getActivityIcon(cn);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError mer) {

        }
        return null;
    }

    /**
     * Tries three sources in order: Application.getProcessName on API 28 and up, then the first
     * line of a file whose path is built around the current PID, then the running-process list
     * matched by PID. Reflection through getCurrentProcessNameByActivityThread is used only when
     * that list is null; a non-null list without this PID gives null.
     */
    public static String getCurProcessName(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            String procName = Application.getProcessName();
            if(!TextUtils.isEmpty(procName)){
                return procName;
            }
        }
        //API 小于28，需要使用反射或读取cmdline
        try {
            String cmdlinePath = new StringBuilder().append(unnamed.StringDecoder.decode("")).append(android.os.Process.myPid()).append(unnamed.StringDecoder.decode("")).toString();
            BufferedReader reader = new BufferedReader(new FileReader(new File(cmdlinePath)));
            // At end of file readLine gives null and trim then throws; the catch makes that fall
            // through to the next source. trim removes every leading and trailing char up to
            // U+0020, NUL included.
            String maybeProcName = reader.readLine().trim();
            reader.close();
            if (!TextUtils.isEmpty(maybeProcName)) {
                return maybeProcName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(unnamed.StringDecoder.decode(""));
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } else {
            return getCurrentProcessNameByActivityThread();
        }
        return null;
    }

    /**
     * Loads a class by a decoded name without initialising it and invokes a static no-arg method
     * on it by reflection. Any Throwable, such as a missing class or method, or a non-String
     * result, gives null.
     */
    public static String getCurrentProcessNameByActivityThread() {
        String processName = null;
        try {
            Class<?> activityThread = Class.forName(unnamed.StringDecoder.decode(""), false, Application.class.getClassLoader());
            Method getProcessName = activityThread.getDeclaredMethod(unnamed.StringDecoder.decode(""));
            getProcessName.setAccessible(true);
            Object obj = getProcessName.invoke(null);
            if (obj instanceof String) {
                processName = (String) obj;
            }
        } catch (Throwable e) {
        }

        return processName;
    }

    /**
     * Null when the package has no launcher activity or is unknown to this app.
     */
    public static Intent getIntentForPkgname(String pApplicationPackageName, Context pContext) {
        if(pApplicationPackageName == null || pContext == null) {
            return null;
        }
        return pContext.getPackageManager().getLaunchIntentForPackage(pApplicationPackageName);
    }

    // 返回sd卡目录
    public static String getSdcardDir() {
        // Compares the external storage state, ignoring case, with a decoded state name; the
        // directory path is returned only on a match.
        boolean stateMatched = Environment.getExternalStorageState().equalsIgnoreCase(
                unnamed.StringDecoder.decode(""));
        if (stateMatched)
        {
            return Environment.getExternalStorageDirectory().toString();
        } else
            return null;
    }

    /**
     * firstInstallTime is in milliseconds since the epoch; the log line adds lastUpdateTime. Only
     * a successful read is cached, so a failure returns the current cache value of 0.
     */
    public static long getUserInstallTime(Context context){
        if(cachedInstallTime != 0L){
            return cachedInstallTime;
        }
        long installTime;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo pkginfo = manager.getPackageInfo(context.getPackageName(), 0);
            installTime = pkginfo.firstInstallTime;
            LogUtils.logd(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode("")+ installTime + unnamed.StringDecoder.decode("") + pkginfo.lastUpdateTime);
            cachedInstallTime = installTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachedInstallTime;
    }



    /**
     * Uri.parse does not validate, so any non-null link produces a Uri. Whether it opens depends
     * on startActivity finding a handler; a failure is caught and reported as false.
     */
    public static boolean gotoBrowser(Context pContext, String link) {
        if(link == null) {
            return false;
        }
        boolean opened = false;

        Uri uri = Uri.parse(link);
        if(uri != null) {
            Intent it = new Intent(unnamed.StringDecoder.decode(""), uri);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                pContext.startActivity(it);
                opened = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return opened;
    }

    /**
     * First tries a URI made from a decoded prefix plus the package name, using resolveActivity to
     * check that something handles it. If nothing does, it retries the same intent with a second
     * prefix. If neither resolves, nothing is started and no error is reported.
     */
    public static void gotoGooglePlay(Context context, String packageName) {
        Uri uri = Uri.parse(unnamed.StringDecoder.decode("") + packageName);
        Intent marketIntent = new Intent(unnamed.StringDecoder.decode(""));
        marketIntent.setData(uri);
        marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
            startActivitySafely(context, marketIntent);
        } else {
            marketIntent.setData(Uri.parse(unnamed.StringDecoder.decode("") + packageName));
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
                startActivitySafely(context, marketIntent);
            }
        }
    }

    /**
     * Same two-step resolution as gotoGooglePlay, but for this app's own package.
     */
    public static void gotoMarketRate(Context context) {
        Uri uri = Uri.parse(unnamed.StringDecoder.decode("") + context.getPackageName());
        Intent marketIntent = new Intent(unnamed.StringDecoder.decode(""));
        marketIntent.setData(uri);
        marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
            startActivitySafely(context, marketIntent);
        } else {
            marketIntent.setData(Uri.parse(unnamed.StringDecoder.decode("") + context.getPackageName()));
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
                startActivitySafely(context, marketIntent);
            }
        }

    }

    /**
     * Opens a settings screen by a decoded action; if none resolves, startActivitySafely swallows
     * the exception.
     */
    public static void gotoUsageSetting(Context context)
    {
        final Intent settingsIntent = new Intent(unnamed.StringDecoder.decode(""));
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(context, settingsIntent);
    }

    /**
     * Without the permission it only requests it, and only when the context is an Activity.
     * Request code 1001 reaches that Activity's onRequestPermissionsResult, and the camera does
     * not open on this call. When permission is granted, startActivity runs without a catch, so a
     * missing handler throws.
     */
    public static void gotoCamera(Context context) {
        if (ContextCompat.checkSelfPermission(context, unnamed.StringDecoder.decode("")) != PackageManager.PERMISSION_GRANTED) {
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{unnamed.StringDecoder.decode("")}, 1001);
            }
        } else {
            Intent intent = new Intent(unnamed.StringDecoder.decode(""));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Starts the intent directly, so an unresolved action throws to the caller.
     */
    public static void gotoPhoneCall(Context context) {
        Intent intent = new Intent(unnamed.StringDecoder.decode(""));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Uses the application context, which is why createInstallIntent sets NEW_TASK; false when no
     * activity handles the intent.
     */
    public static boolean gotoInstall(Context context, File file) {
        Intent intent = createInstallIntent(context, file);
        return startActivitySafely(context.getApplicationContext(), intent);
    }

    /**
     * True only means startActivity returned without throwing, not that the target screen was
     * shown.
     */
    public static boolean startActivitySafely(Context pContext, Intent pIntent) {
        boolean started = true;
        try {
            pContext.startActivity(pIntent);
        } catch (Exception e) {
            started = false;
            e.printStackTrace();
        }
        return started;
    }

    /**
     * Builds an explicit intent for the component; a non-empty query result means it resolves to
     * an activity visible to this app.
     */
    public static boolean isActivity(Context pContext, ComponentName cn) {
        if(pContext == null || cn == null) {
            return false;
        }
        boolean is = false;
        try {
            PackageManager pm = pContext.getPackageManager();
            Intent intent = new Intent();
            intent.setComponent(cn);
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            is = list != null && !list.isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * getPackageInfo throws for a package that is absent or not visible, and that maps to false.
     */
    public static boolean isAppInstall(Context context, String pApplicationPackageName) {
        if(context == null || pApplicationPackageName == null) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pApplicationPackageName, 0);
        } catch (Exception e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    /**
     * True when any activity resolves an intent built from a decoded action and URI; no specific
     * package is checked.
     */
    public static boolean isInstallAlipay(Context context){
        final Uri uri = Uri.parse(unnamed.StringDecoder.decode(""));
        Intent intent = new Intent(unnamed.StringDecoder.decode(""), uri);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * A package with no launch intent passes null to startActivity; any exception while starting
     * gives false.
     */
    public static boolean launchApp(Context context, String packageName) {
        boolean ret = false;
        try {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
            ret = true;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
