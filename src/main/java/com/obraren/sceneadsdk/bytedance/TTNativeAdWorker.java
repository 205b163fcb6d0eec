/*
 * Loads a single native ad through the TTAdNative SDK and wraps it in a CsjNativeAd held in the
 * inherited nativeAdData. There is no render step: onAdLoaded is reported as soon as the ad data
 * arrives, and doShow leaves display to the inherited renderNativeView. nativeAd is set by the
 * load callback and read by getAdvertisersInformation and destroy, so both need a completed load.
 */
package com.obraren.sceneadsdk.bytedance;

import codec.strings.core.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class TTNativeAdWorker extends BiddingAdLoader {


	/**
	 * Null until a load succeeds; destroy releases it but does not clear it.
	 */
	private TTNativeAd nativeAd;

	public TTNativeAdWorker(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem
			, IAdListener adListener, AdWorkerParams params,String adId) {
		super(context, adSource, positionConfigItem, adListener, params,adId);
	}

	private AdSlot createNativeSlot() {
		// One ad is requested with a 600x257 accepted image size and native type 1, plus a bid
		// when bidPrice is set.
		AdSlot.Builder builder = new AdSlot.Builder()
				.setCodeId(positionId)
				.setSupportDeepLink(true)
				.setImageAcceptedSize(600, 257)
				.setNativeAdType(1)
				.setAdCount(1);

		if (!TextUtils.isEmpty(bidPrice)) {
			builder.withBid(bidPrice);
		}

		applyCsjConfig(builder);
		return builder.build();
	}

	@Override
	protected JSONObject getAdvertisersInformation() throws Throwable {
		// Reads the SDK's internal ad metadata through reflection
		Class<?> aClass = nativeAd.getClass().getSuperclass();
		// The field is looked up on the superclass because getDeclaredField only sees fields
		// declared by that exact class, not inherited ones; nativeAd must be non-null here.
		Field field = aClass.getDeclaredField(StringDecoder.decode(""));
		field.setAccessible(true);
		Object o = field.get(nativeAd);
		Method method = o.getClass().getDeclaredMethod(StringDecoder.decode(""));
		return (JSONObject) method.invoke(o);
	}

	@Override
	public void destroy() {
		// The SDK ad is released before the base class's own cleanup runs.
		if (nativeAd != null) {
			nativeAd.destroy();
		}
		super.destroy();
	}

	@Override
	protected void doShow(Activity activity) {
		// Display is left entirely to the inherited renderNativeView.
		renderNativeView();
	}

	@Override
	protected void loadAfterInitNormalOrS2S() {
		AdSlot slot = createNativeSlot();
		TTAdNative adNative = createAdNative();
		adNative.loadNativeAd(slot, new TTAdNative.NativeAdListener() {

			@Override
			public void onError(int code, String message) {
				loadNext();

				// The failure is recorded as the code joined to the message after control has
				// moved to the next loader.
				loadFailStat(code + StringDecoder.decode("") + message);
			}

			@Override
			public void onNativeAdLoad(List<TTNativeAd> ads) {
				// A null or empty list is treated as a failed load.
				if (ads == null || ads.isEmpty()) {
					loadNext();

					loadFailStat(StringDecoder.decode(""));
					return;
				}

				nativeAd = ads.get(0);
				fillRequestIds(nativeAd.getMediaExtraInfo());

				// The wrapper receives the ad, the listener and this worker, and is stored in the
				// inherited nativeAdData field.
				nativeAdData = new CsjNativeAd(nativeAd, adListener, TTNativeAdWorker.this);
				LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
				// Loaded is reported immediately, because native ads are not rendered by the SDK
				// before being used.
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	@Override
	protected String getBidId() {
		// Uses a fresh native slot, with false as the flag where the banner worker passes true.
		return TTAdSdk.getAdManager().getBiddingToken(createNativeSlot(), false, 1);
	}

}
