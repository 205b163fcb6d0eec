/*
 * Maps the network type reported by utilcode's NetworkUtils to a label by passing the matching
 * constant through StringDecoder.decrypt; the context argument is not used.
 */
package com.obraren.sceneadsdk.sensorsdata.util;

import android.content.Context;

import strings.codec.util.StringDecoder;

import com.blankj.utilcode.util.NetworkUtils;

public class NetworkTypeUtils {

	/**
	 * 获取当前网络类型
	 */
	public static String getNetworkType(Context context) {
		String networkType;
		NetworkUtils.NetworkType netType = NetworkUtils.getNetworkType();
		switch (netType) {
			case NETWORK_ETHERNET:
				networkType = "";
				break;
			case NETWORK_WIFI:
				networkType = "";
				break;
			case NETWORK_4G:
				networkType = "";
				break;
			case NETWORK_3G:
				networkType = "";
				break;
			case NETWORK_2G:
				networkType = "";
				break;
			// Any type not listed above gets this fallback label.
			default:
				networkType = "";
				break;
		}

		return StringDecoder.decrypt(networkType);
	}

}
