/*
 * Reads device, network, locale and app facts from Android system services and settings for other
 * modules, mostly as strings. Results that don't change during a run are kept in static fields:
 * Android id, IMEI, MAC, location, install time, the tablet flag and the user-agent strings. Later
 * calls return a cached value without asking the system again. Several lookups consult
 * IModuleSceneAdService, obtained through ModuleService, for debug, pre-init and Android-id
 * switches. The user-agent getters depend on initUserAgent having run and its background task
 * having finished.
 */
package com.telmeno.core.base.utils.device;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;

import androidx.core.content.ContextCompat;

import com.telmeno.core.base.net.NetSeverUtils;
import com.telmeno.core.base.services.IModuleSceneAdService;
import com.telmeno.core.base.services.ModuleService;
import com.telmeno.core.base.utils.log.LogUtils;
import com.telmeno.core.base.utils.thread.ThreadUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import unnamed.StringDecoder;

public class Machine {


    /**
     * Computed once at class load from the running platform level, so it is true on KitKat (API
     * 19) and every later release.
     */
    public static final boolean IS_SDK_ABOVE_KITKAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    /**
     * Shared by getAndroidId and getDeviceAndroidId; once it holds a non-null value both methods
     * return it without reading settings again.
     */
    private static String androidIdCache;
    private static String imeiCache = null;
    private static String macCache = null;
    /**
     * Holds {longitude, latitude} of the best last-known fix; stays null until a fix is found, so
     * failed lookups are retried on later calls.
     */
    private static double[] locationCache;
    /**
     * Zero means not read yet; getInstallTime only trusts a positive value.
     */
    private static long installTimeCache;
    /**
     * Set before tablet is computed, so the screen check runs once per process.
     */
    private static boolean tabletChecked;
    private static boolean tablet;
    /**
     * Becomes true as soon as the worker task is queued, not when it finishes, so the two strings
     * below can still be null right after initUserAgent returns.
     */
    private static boolean userAgentInitialized;
    private static String userAgentWeb;
    private static String userAgentHttp;

    /**
     * Runs an external command and returns its first output line trimmed, or null when the command
     * prints nothing or reading throws IOException.
     */
    private static String readMacFromShell() {
        try {
            Process process = Runtime.getRuntime().exec(StringDecoder.decode(""));
            InputStreamReader streamReader = new InputStreamReader(process.getInputStream());
            LineNumberReader reader = new LineNumberReader(streamReader);
            String line = "";
            // line starts as "" so the first pass always reads; a null read loops back and the
            // check above turns it into a null result.
            do {
                if (line == null) {
                    return null;
                }
                line = reader.readLine();
                if (line != null) {
                    line = line.trim();
                    return line;
                }
            } while (true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 获取当前机器的MAC地址
     */
    private static String getWifiMac(final Context context) {
        // A null context yields "" while missing connection info yields null; getMac caches the
        // first but retries after the second.
        if(context == null) {
            return "";
        }
        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(StringDecoder.decode(""));
        WifiInfo info = null;
        try {
            // getConnectionInfo may throw (for example without permission); the catch leaves info
            // null and the method returns null.
            info = wifiManager.getConnectionInfo();
        } catch(Exception e) {
            e.printStackTrace();
        }
        if(info == null) {
            return null;
        }
        String mac = info.getMacAddress();
        if(!TextUtils.isEmpty(mac)) {
            // Locale.ENGLISH keeps the hex letters the same whatever the device's default locale
            // is.
            mac = mac.toUpperCase(Locale.ENGLISH);
        }
        return mac;

    }

    /**
     * Maps the active network to a label: wifi, one of four mobile groups chosen by subtype, or
     * another label for every other type; no active network or any exception returns "".
     */
    public static String buildNetworkState(Context context) {
        String networkState = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringDecoder.decode(""));
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return networkState;
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkState = StringDecoder.decode("");
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        networkState = StringDecoder.decode("");
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        networkState = StringDecoder.decode("");
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkState = StringDecoder.decode("");
                        break;
                    // Mobile subtypes not listed above, such as TelephonyManager.NETWORK_TYPE_NR,
                    // fall into this group.
                    default:
                        networkState = StringDecoder.decode("");
                        break;
                }
            } else {
                networkState = StringDecoder.decode("");
            }
        } catch (Exception e) {

        }
        // Exceptions are swallowed, so a failure before any assignment leaves the initial "".
        return networkState;
    }

    /**
     * Returns the app's versionName, or "" if the package lookup throws.
     */
    public static String buildVersion(Context context) {
        String ver = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ver = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ver;
    }

    /**
     * Returns the app's versionCode, or 0 if the package lookup throws.
     */
    public static int buildVersionCode(Context context) {
        int verCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            verCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return verCode;
    }

    /**
     * Finds the network interface whose name matches a decoded constant, ignoring case, and
     * renders its hardware address one byte at a time with a decoded format.
     */
    private static String getMacFromInterface() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            while (true) {
                // When no interface matches, nextElement eventually throws NoSuchElementException;
                // the catch below turns that into "".
                final NetworkInterface intf = interfaces.nextElement();
                if (intf == null) {
                    break;
                }

                if (!intf.getName().equalsIgnoreCase(StringDecoder.decode(""))) {
                    continue;
                }

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    // A matching interface with no hardware address ends the search with ""
                    // instead of checking other interfaces.
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    buf.append(String.format(StringDecoder.decode(""), aMac));
                }

                if (!TextUtils.isEmpty(buf)) {
                    // Drops the last character, which the per-byte format leaves after the final
                    // byte.
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * True when either of the two named providers is on; the service lookup and both checks run
     * without a try, so their exceptions reach the caller.
     */
    private static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager)context.getSystemService(StringDecoder.decode(""));
        boolean gpsEnabled = lm.isProviderEnabled(StringDecoder.decode(""));
        boolean networkEnabled = lm.isProviderEnabled(StringDecoder.decode(""));
        return gpsEnabled || networkEnabled;

    }

    private static boolean isLargeScreen(Context context) {
        // Masks out the size bits of screenLayout; LARGE (3) and XLARGE (4) pass, while SMALL (1),
        // NORMAL (2) and UNDEFINED (0) fail.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * In debug mode a custom id from AndroidIdUtils wins and is never cached. Otherwise it returns
     * the cache, then "" when the ad service disables Android ids, and finally the system id.
     */
    public static String getAndroidId(Context context) {
        IModuleSceneAdService adService = ModuleService.getService(IModuleSceneAdService.class);
        if(adService != null && adService.isDebug()) {
            //获取自定义的Android id
            String aid =  AndroidIdUtils.getAndroidId(context,adService.getPrdId());
            if(!TextUtils.isEmpty(aid)) {
                return aid;
            }
        }
        if(androidIdCache != null) {
            return androidIdCache;
        }
        // This switch is checked after the cache, so an id cached before the switch was set is
        // still returned.
        if(adService != null && adService.isDisableAndroidId()) {//当完全关闭android id时返回空
            return "";
        }
        String aid = getDeviceAndroidId(context);
        if(!TextUtils.isEmpty(aid)) {
            // Only a non-empty id is stored here, so an empty result is looked up again next time.
            androidIdCache = aid;

        }
        return aid;
    }

    /**
     * Returns the SIM operator code, or the decoded default when the context is null or the
     * telephony call throws; getSimOperator may itself return an empty string.
     */
    public static String getCnUser(Context context) {
        String teleOper = StringDecoder.decode("");
        try {
            if (context != null) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(StringDecoder.decode(""));
                teleOper = manager.getSimOperator();
            }
        } catch (Throwable t) {
        }
        return teleOper;
    }
    //获取真实的Android Id
    public static String getDeviceAndroidId(Context context) {
        // Unlike getAndroidId, this skips the debug override and checks the cache before the
        // disable switch.
        if(androidIdCache != null) {
            return androidIdCache;
        }
        IModuleSceneAdService adService = ModuleService.getService(IModuleSceneAdService.class);
        if(adService != null && adService.isDisableAndroidId()) {
            return "";
        }
        String aid = null;
        if(context != null) {
            aid = Settings.Secure.getString(context.getContentResolver(), StringDecoder.decode(""));
            // A null read is also stored, which leaves the cache empty so the next call reads
            // again.
            androidIdCache = aid;
        }
        return aid;
    }

    /**
     * Joins width and height with a decoded separator; for example, 1080 by 2340 pixels yields
     * "1080", the separator, then "2340".
     */
    public static String getDisplay(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(StringDecoder.decode(""));
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        return width + StringDecoder.decode("") + height;
    }

    public static int getDisplayHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(StringDecoder.decode(""));
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getDisplayWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(StringDecoder.decode(""));
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Returns a cached value when present; otherwise it reads the device id when permitted and
     * caches what it got.
     */
    @SuppressLint("HardwareIds")
    public static String getIMEI(Context context) {
        if(imeiCache != null) {
            if(!TextUtils.isEmpty(imeiCache)) {
                // The cached value is logged only when non-empty, but it is returned either way,
                // including "".
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + imeiCache);
            }
            return imeiCache;
        }
        String imeiId = null;
        IModuleSceneAdService adService = ModuleService.getService(IModuleSceneAdService.class);
        // From Q onward the id is never read, and "" is cached so later calls skip every check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            /**
             * Android Q 及以上不读取 IMEI
             */
            imeiId = "";
            LogUtils.logw(StringDecoder.decode(""), StringDecoder.decode(""));
        } else {
            // The pre-init switch from the ad service blocks the read even when the permission is
            // granted; adService is used here without a null check.
            boolean overrideOnlyPreinit = adService.isOnlyPreInit();
            if(!overrideOnlyPreinit && ContextCompat.checkSelfPermission(context, StringDecoder.decode("")) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager)context.getSystemService(StringDecoder.decode(""));
                // getImei exists from O; older releases use getDeviceId.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imeiId = tm.getImei();
                } else {
                    imeiId = tm.getDeviceId();
                }

                if(null == imeiId) {
                    imeiCache = "";
                    LogUtils.logw(StringDecoder.decode(""), StringDecoder.decode(""));
                }
                else {
                    LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + imeiId);
                }
            } else {
                LogUtils.logw(StringDecoder.decode(""), StringDecoder.decode(""));
            }

        }

        // A null result leaves the cache null, so a later call, for example after the permission
        // is granted, tries again.
        imeiCache = imeiId;
        return imeiId;
    }

    /**
     * Returns the subscriber id only below Q with the permission granted; otherwise it returns a
     * decoded default, and nothing is cached.
     */
    public static String getIMSI(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context, StringDecoder.decode(""))
                == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager)
                    context.getSystemService(StringDecoder.decode(""));

            return telephonyManager.getSubscriberId();

        } else {
            return StringDecoder.decode("");
        }
    }

    /**
     * The result from PackageInfo.firstInstallTime, in milliseconds, is cached only when positive;
     * a failed lookup returns 0 and is retried next time.
     */
    public static long getInstallTime(Context context){
        if( installTimeCache > 0) {
            return installTimeCache;
        }
        PackageManager pm = context.getPackageManager();
        long installTime = 0;
        try {
            installTime = pm.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        installTimeCache = installTime;
        return installTime;
    }

    /**
     * Returns the cached coordinates when present; null when permission is missing, both providers
     * are off, or no provider has a last-known fix.
     */
    public static double[] getLocation(Context context) {
        if(locationCache != null){
            return locationCache;
        }
        // Returns null only when both permissions are denied, so either one is enough; below M no
        // check is made.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, StringDecoder.decode("")) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, StringDecoder.decode("")) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        if(!isLocationEnabled(context)){
            return null;
        }

        LocationManager locationManager = (LocationManager)context.getSystemService(StringDecoder.decode(""));
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        // Lower accuracy means a smaller error radius, so a 5 m fix replaces a 20 m fix; ties keep
        // the provider met first.
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }
            if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = location;
            }
        }
        if (bestLocation != null) {
            // Longitude comes first. Callers get the cached array itself, so changing it changes
            // later results.
            locationCache = new double[]{bestLocation.getLongitude(), bestLocation.getLatitude()};
            return locationCache;
        } else {
            return null;
        }
    }

    /**
     * Chooses the source by platform level: the wifi manager below M, the shell command from M up
     * to N, and network interfaces from N on.
     */
    public static String getMac(Context context) {
        if(macCache != null) {
            return macCache;
        }
        String mac;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mac = getWifiMac(context);
        }else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mac = readMacFromShell();
        } else {
            mac = getMacFromInterface();
        }

        // Only null is left uncached; "" from getWifiMac or getMacFromInterface is cached and
        // returned from then on.
        if(mac != null) {
            macCache = mac;
        }
        return mac;
    }

    public static int getNumberOfCPUCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getUserAgentHttp(){
        // Null until the task queued by initUserAgent has run.
        return userAgentHttp;
    }

    public static String getUserAgentWeb(){
        return userAgentWeb;
    }

    /*
     * 在工作线程中初始化 userAgent
     */
    public static void initUserAgent(Context context) {
        // Queues a one-time task that reads a decoded system property and the WebView default user
        // agent. Errors there are printed and leave the fields null.
        if (userAgentInitialized) {
            return;
        }
        if (userAgentWeb == null && userAgentHttp == null) {
            ThreadUtils.runInGlobalWorkThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        userAgentHttp = System.getProperty(StringDecoder.decode(""));
                        userAgentWeb = WebSettings.getDefaultUserAgent(context);
                    }catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            });
            // Set right after queueing, so a task that fails is never queued again in this
            // process.
            userAgentInitialized = true;
        }
    }

    /**
     * True only when a non-null context gives an active network reporting connected; any exception
     * gives false.
     */
    public static boolean isNetworkOK(Context context) {
        boolean networkOk = false;
        try {
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager)
                        context.getSystemService(StringDecoder.decode(""));
                if (cm != null) {
                    NetworkInfo netinfo = cm.getActiveNetworkInfo();
                    if ((netinfo != null) && (netinfo.isConnected())) {
                        networkOk = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkOk;
    }

    public static boolean isOpenDevelopmentSettings(Context context) {
        // Reads a secure setting named by a decoded constant; a missing setting counts as 0, so it
        // returns false.
        int devFlag = Settings.Secure.getInt(context.getContentResolver(),
                StringDecoder.decode(""), 0);
        return devFlag != 0;
    }

    public static boolean isOpenUsbDebug(Context context){
        // A missing setting counts as 0, so it returns false.
        return Settings.Secure.getInt(context.getContentResolver(), StringDecoder.decode(""), 0) != 0;
    }

    /**
     * Below KitKat this always returns true. Otherwise any failure to get the app info, the
     * AppOpsManager or an op mode returns false, and only MODE_ALLOWED returns true.
     */
    public static boolean isStatAccessPermissionSet(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ApplicationInfo info = null;
            AppOpsManager appOpsManager;
            try {
                info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                appOpsManager = (AppOpsManager) context.getSystemService(StringDecoder.decode(""));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            int mode = 0;
            try {
                mode = appOpsManager.checkOpNoThrow(StringDecoder.decode(""),
                        info.uid, info.packageName);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            try {
                mode = appOpsManager.checkOpNoThrow(StringDecoder.decode(""),
                        info.uid, info.packageName);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return (mode == AppOpsManager.MODE_ALLOWED);
        } else {
            return true;
        }
    }

    public static boolean isTablet(Context context) {
        // The first answer, which depends on the context's configuration at that moment, is kept
        // for the rest of the process.
        if(tabletChecked) {
            return tablet;
        }
        tabletChecked = true;
        tablet = isLargeScreen(context);
        return tablet;
    }

    /**
     * Like isNetworkOK, but the connected network must also be of wifi type.
     */
    public static boolean isWifiEnable(Context context) {

        boolean isEnable = false;
        try {
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager)
                        context.getSystemService(StringDecoder.decode(""));
                if (cm != null) {
                    NetworkInfo netinfo = cm.getActiveNetworkInfo();
                    if ((netinfo != null) && (netinfo.isConnected())
                            && netinfo.getType() == ConnectivityManager.TYPE_WIFI) {

                        isEnable = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEnable;
    }

    /**
     * Builds a tag from the default locale's language and the SIM country, both lowercased and
     * passed to a decoded format. If the SIM gives no country, the locale's own country is used.
     */
    public static String language(Context context) {
        //默认使用语言和国家
        Locale locale = Locale.getDefault();
        String lang = null;
        try {
            //尝试从sim卡里面获取国家。
            TelephonyManager manager = (TelephonyManager)
                    context.getSystemService(StringDecoder.decode(""));
            String country = null;
            if (manager != null) {
                country = manager.getSimCountryIso();
            }
            // For example, language "zh" with SIM country "CN" formats "zh" and "cn".
            if (country != null && !country.equals("")) {

                //格式化。
                String format = StringDecoder.decode("");
                lang = String.format(format, locale.getLanguage().toLowerCase(), country.toLowerCase());
            }
        } catch (Throwable e) {
        }
        //如果sim卡国家没有获取到，使用系统的
        if (lang == null || lang.equals("")) {
            // Also reached when telephony throws, since the catch above only leaves lang null.
            Object[] objs = {locale.getLanguage().toLowerCase(), locale.getCountry().toLowerCase()};
            lang = String.format(StringDecoder.decode(""), objs);
        }
        // String.format never returns null, so this default only guards later edits.
        if (lang == null)
            lang = StringDecoder.decode("");
        return lang;
    }

    /**
     * Returns the SIM country ISO code, or the default locale's country in lower case when the SIM
     * gives none or telephony throws.
     */
    public static String local(Context context) {
        String country = null;
        try {
            //尝试从sim卡里面获取国家。
            TelephonyManager manager = (TelephonyManager)
                    context.getSystemService(StringDecoder.decode(""));
            if (manager != null) {
                country = manager.getSimCountryIso();
            }
        } catch (Throwable e) {
        }
        //如果sim卡国家没有获取到，使用系统的
        if (country == null || country.equals("")) {
            country = Locale.getDefault().getCountry().toLowerCase();
        }
        return country;
    }

    public static boolean singularUserA() {
        // Same as userA(true): true for ids whose last character has an odd code.
        return userA(true);
    }

    /**
     * Splits users by the parity of the character code of the Android id's last character: odd
     * returns flag, even returns !flag, and an empty id or missing application returns false.
     */
    public static boolean userA(boolean flag) {
        boolean userA = true;
        IModuleSceneAdService adService = ModuleService.getService(IModuleSceneAdService.class);
        Application application = adService.getApplication();
        String aid = application == null ? "" : NetSeverUtils.getAndroidId(application);
        if(TextUtils.isEmpty(aid)) {
            userA = false;
        } else {
            // For example, '7' (code 55, odd) returns flag, and '4' (code 52, even) returns !flag.
            // Letters count by their code too, so 'a' (97) counts as odd.
            char lastNum = aid.charAt(aid.length() - 1);
            if(lastNum % 2 != 1) {
                userA = !flag;
            } else {
                userA = flag;
            }
            LogUtils.logd(null, StringDecoder.decode("") + lastNum + StringDecoder.decode(""));
        }
        return userA;
    }


}
