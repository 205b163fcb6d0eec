/*
 * Formats millisecond timestamps as text, keeping one SimpleDateFormat per pattern for each
 * thread. formatTime chooses the pattern and asks getFormatter for the current thread's formatter.
 * getFormatter is synchronized on the class. It looks up the pattern's ThreadLocal or builds a new
 * one, and caches it only when it yields a formatter.
 */
package com.obraren.sceneadsdk.sensorsdata.util;

import android.text.TextUtils;

import strings.codec.util.StringDecoder;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateFormatUtils {
	public static final String DATE_KEY = StringDecoder.decrypt("");
	public static final String DEFAULT_PATTERN = StringDecoder.decrypt("");

	/**
	 * Keyed by pattern. Each ThreadLocal gives every thread its own SimpleDateFormat, so no
	 * instance is shared across threads.
	 */
	private static Map<String, ThreadLocal<SimpleDateFormat>> formatCache = new HashMap<>();

	/**
	 * 按指定格式格式化时间戳
	 * @param millis 时间戳
	 * @param dateFormat 日期格式
	 */
	public static String formatTime(long millis, String dateFormat) {
		String dateStr = "";
		// A null or empty pattern falls back to DEFAULT_PATTERN, and the device's default locale
		// is always passed.
		SimpleDateFormat simpleDateFormat = DateFormatUtils.getFormatter(TextUtils.isEmpty(dateFormat) ? DEFAULT_PATTERN : dateFormat
			, Locale.getDefault());
		if (simpleDateFormat == null) {
			return "";
		}
		try {
			// If formatting throws IllegalArgumentException, dateStr keeps its initial "" and that
			// is returned.
			dateStr = simpleDateFormat.format(millis);
		} catch (IllegalArgumentException e) {
		}
		return dateStr;
	}
	private static synchronized SimpleDateFormat getFormatter(final String pattern, final Locale locale) {
		ThreadLocal<SimpleDateFormat> formatter = formatCache.get(pattern);
		if (formatter == null) {
			formatter = new ThreadLocal<SimpleDateFormat>() {
				@Override
				protected SimpleDateFormat initialValue() {
					SimpleDateFormat sdf = null;
					try {
						if (locale == null) {
							sdf =  new SimpleDateFormat(pattern,
								Locale.getDefault());
						} else {
							sdf =  new SimpleDateFormat(pattern, locale);
						}
					} catch (Exception e) {
					}
					return sdf;
				}
			};
			// get() here builds the calling thread's formatter. A pattern that yields null is not
			// cached, so it is tried again on the next call.
			if (formatter.get() != null) {
				formatCache.put(pattern, formatter);
			}
		}
		return formatter.get();
	}
}
