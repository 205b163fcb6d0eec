/*
 * Answers two connectivity questions: whether the active network reports itself available, and
 * whether any local network interface carries one of two specific names.
 */
package com.obraren.sceneadsdk.base.utils.network;

import shared.strings.codec.StringDecoder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class NetworkUtils2 {
    /**
     * 是否联网
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context, a missing ConnectivityManager or no active network all count as offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(StringDecoder.decode(""));
        if (cm == null) {
            return false;
        }
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        }
        return ni.isAvailable();
    }

    /**
     * 是否存在指定名称的网络接口
     */
    public static boolean hasNetworkInterface() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Stops at the first matching name; any exception during enumeration is printed,
                // and the method then reports false.
                if (nif.getName().equals(StringDecoder.decode(""))
                 || nif.getName().equals(StringDecoder.decode(""))) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
