/*
 * Answers two connectivity questions: whether the system reports an available active network, and
 * whether any network interface has one of two decoded names, which is taken as a VPN.
 */
package com.telmeno.core.base.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import unnamed.StringDecoder;

public class NetUtil
{

	public static boolean isNetworkConnected(Context context)
	{
		// A null context, a missing service or no active network all count as not connected.
		if (null == context)
		{
			return false;
		}

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(StringDecoder.decode(""));
		if (null == cm)
		{
			return false;
		}

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (null == netInfo)
		{
			return false;
		}

		return netInfo.isAvailable();
	}

	public static boolean isVPN() {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if(intf.getName().equals(StringDecoder.decode(""))||intf.getName().equals(StringDecoder.decode(""))){
					return true;
				}
			}
		} catch (Exception e) {
			// Any failure while listing interfaces is printed and treated as no VPN.
			e.printStackTrace();
		}
		return false;
	}
}
