/*
 * Wraps android.util.Log behind one global switch that is off by default, so nothing is logged
 * until setDebug(true) is called and the tag is not disabled in LogManagement. Each level method
 * checks the caller's raw tag first, then normalises it with buildTag and drops null messages. The
 * d, i and v methods split long text into 4000-character pieces. Error and info calls can also
 * append the line to a test file on external storage, and saveLocal hands out a WriteLogger for
 * separate file output.
 */
package com.telmeno.core.base.utils.log;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.telmeno.core.base.common.BaseConstants;
import com.telmeno.core.base.log.LogManagement;
import com.telmeno.core.base.utils.FileUtil;

import unnamed.StringDecoder;

public class LogUtils
{
	/**
	 * Longest piece sent in one Log call; longer messages are cut into pieces of this size.
	 */
	public static final int MAX_LOG_CHAR_COUNT = 4000;
	/**
	 * 默认关闭日志开关
	 */
	private static boolean debug = false;
	private static final String logPrefix= StringDecoder.decode("");
	/**
	 * An empty or null tag becomes a decoded default, and a tag already carrying logPrefix is kept
	 * as is so the prefix is not added twice. Any other tag gets a decoded prefix in front.
	 */
	private static String buildTag(String tag){
		if (TextUtils.isEmpty(tag)) {
			return StringDecoder.decode("");
		}
		if (tag.startsWith(logPrefix)) {
			return tag;
		} else {
			return StringDecoder.decode("") + tag;
		}
	}

	/**
	 * The per-tag check in LogManagement is consulted only when the global switch is on, and it
	 * receives the tag before buildTag changes it, so tags are disabled by the caller's plain
	 * name.
	 */
	private static boolean isLogAllowed(String tag){
		if(debug){
			return !LogManagement.getInstance().isDisEnable(tag);
		}
		return false;
	}

	public static boolean isLogEnable(){
		return debug;
	}

	public static void logd(String tag, String message)
	{
		if(isLogAllowed(tag)) {
			tag = buildTag(tag);
			if (null == message) {
				return;
			}
			if (message.length() > MAX_LOG_CHAR_COUNT) {
				// For a 9000-character message this logs pieces 0–3999 and 4000–7999, which leaves
				// 1000 characters for the call after the loop. A message of exactly 4000
				// characters skips the loop.
				while (message.length() > MAX_LOG_CHAR_COUNT) {
					String temp = message.substring(0, MAX_LOG_CHAR_COUNT);
					Log.d(tag, temp);
					message = message.substring(MAX_LOG_CHAR_COUNT);
				}
			}
			Log.d(tag, message);
		}
	}

	public static void logd(String tag, String message, Throwable throwable)
	{
		if(isLogAllowed(tag)) {
			tag = buildTag(tag);
			if (null == message) {
				return;
			}
			Log.d(tag, message, throwable);
		}
	}

	public static void loge(String tag, String message)
	{
		loge(tag, message, false);
	}

	public static void loge(String tag, String message, boolean needSdCard)
	{
		if(isLogAllowed(tag)) {
			tag = buildTag(tag);
			if (null == message) {
				return;
			}
			Log.e(tag, message);
			// Appends the tag and message, ending in CRLF, to the test log file through FileUtil's
			// background write.
			if (needSdCard) {
				FileUtil.writeStringToSDInBackground(BaseConstants.Path.LOG_TEST_FILE, StringDecoder.decode("") + tag + StringDecoder.decode("") + message + "\r\n");
			}
		}
	}

	public static void loge(String tag, Throwable throwable)
	{
		if(isLogAllowed(tag)) {
			String errorMessage = throwable.getMessage();
			// A throwable with no message is printed to standard error instead, without the tag.
			// Otherwise its message goes through loge, which checks the tag again.
			if (null == errorMessage) {
				throwable.printStackTrace();
			} else {
				loge(tag, errorMessage);
			}
		}
	}

	public static void logi(String tag, String message)
	{
		logi(tag, message, false);
	}

	public static void logi(String tag, String message, boolean needSdCard)
	{
		if(isLogAllowed(tag)) {
			tag = buildTag(tag);

			if (null == message) {
				return;
			}
			if (message.length() > MAX_LOG_CHAR_COUNT) {
				while (message.length() > MAX_LOG_CHAR_COUNT) {
					String temp = message.substring(0, MAX_LOG_CHAR_COUNT);
					Log.i(tag, temp);
					message = message.substring(MAX_LOG_CHAR_COUNT);
				}
			}
			Log.i(tag, message);
			if (needSdCard) {
				FileUtil.writeStringToSDInBackground(BaseConstants.Path.LOG_TEST_FILE, StringDecoder.decode("") + tag + StringDecoder.decode("") + message + "\r\n");
			}
		}
	}

	public static void logv(String tag, String message)
	{
		if(isLogAllowed(tag)) {
			tag = buildTag(tag);
			if (null == message) {
				return;
			}
			if (message.length() > MAX_LOG_CHAR_COUNT) {
				while (message.length() > MAX_LOG_CHAR_COUNT) {
					String temp = message.substring(0, MAX_LOG_CHAR_COUNT);
					Log.v(tag, temp);
					message = message.substring(MAX_LOG_CHAR_COUNT);
				}
			}
			Log.v(tag, message);
		}
	}

	public static void logw(String tag, String message)
	{
		if(isLogAllowed(tag)) {
			tag = buildTag(tag);
			if (null == message) {
				return;
			}
			Log.w(tag, message);
		}
	}

	/**
	 * 需要保存本地，有IO 请注意使用范围
	 * @param fileName 存储文件名
	 */
	public static WriteLogger saveLocal(@Nullable String fileName){
		// Each call builds a new WriteLogger; a null or empty name falls back to that class's
		// default file name.
		return new WriteLogger(fileName);
	}

	/**
	 * Sets the global switch that every log method checks before doing anything.
	 */
	public static void setDebug(boolean debug) {
		LogUtils.debug = debug;
	}
}
