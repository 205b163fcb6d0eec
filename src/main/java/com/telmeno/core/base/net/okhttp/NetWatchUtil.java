/*
 * Records the timing of each OkHttp call phase in NetWatchBean objects kept in one static map
 * keyed by a call description string. createWatch must run first for a key: it creates the bean,
 * extracts a number from a prefixed token in the key, and stores the bean. Every save* method then
 * looks up the bean by the same key and records its phase on it. A key that createWatch never saw
 * makes these methods do nothing. getWatchBean returns the bean so the recorded times can be read.
 */
package com.telmeno.core.base.net.okhttp;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import unnamed.StringDecoder;

public class NetWatchUtil {
	/**
	 * 全局的监控map
	 */
	private static Map<String, NetWatchBean> watchBeans = new HashMap<>();

	/**
	 * 根据call信息，创建对应的监控实体
	 */
	public static void createWatch(String callInfo) {
		NetWatchBean bean = new NetWatchBean();

		// Stays 0 when no token carries the prefix or its digits fail to parse.
		long requestRD = 0;

		// Each character of the decoded delimiter string separates tokens, and the false flag
		// drops the delimiters from the results.
		StringTokenizer st = new StringTokenizer(callInfo, StringDecoder.decode("CRA="), false);
		while (st.hasMoreTokens()) {
			String str = st.nextToken();
			if (str != null&& str.startsWith(StringDecoder.decode("RFIO"))) {
				try {
					// replace strips every occurrence of the prefix, not only the leading one. For
					// example, the prefix followed by 1234 parses to 1234. Any parse error resets
					// the value to 0.
					requestRD = Long.parseLong(str.replace(StringDecoder.decode("RFIO"), ""));
				} catch (Exception e) {
					requestRD = 0;
				}
				// Only the first token carrying the prefix is used.
				break;
			}
		}
		bean.saveRequestRd(requestRD);

		// A repeated createWatch with an identical callInfo replaces the earlier bean and discards
		// its timings.
		watchBeans.put(callInfo, bean);
	}

	/**
	 * 从全局Map中，根据唯一key获取监控实体
	 */
	public static NetWatchBean getWatchBean(String watchKey) {
		// Returns null when createWatch was never called with this key.
		return watchBeans.get(watchKey);
	}

	/**
	 * 保存获取dns的开始时间
	 * 
	 * @param watchKey
	 *            唯一key,用于标记一段内容
	 */
	public static void saveDnsStart(String watchKey) {
		// Same pattern in each save method below: look up by key, and only if a bean exists record
		// the phase on it; a missing key is ignored without error.
		NetWatchBean watchBean = watchBeans.get(watchKey);
		if (watchBean != null) {
			watchBean.saveDnsStart();
		}
	}

	/**
	 * 保存获取dns的结束时间
	 * 
	 * @param watchKey
	 *            唯一key,用于标记一段内容
	 */
	public static void saveDnsEnd(String watchKey) {
		NetWatchBean watchBean = watchBeans.get(watchKey);
		if (watchBean != null) {
			watchBean.saveDnsEnd();
		}
	}

	/**
	 * 保存开始建立tcp的开始时间
	 * 
	 * @param watchKey
	 *            唯一key,用于标记一段内容
	 */
	public static void saveConnectStart(String watchKey) {
		NetWatchBean watchBean = watchBeans.get(watchKey);
		if (watchBean != null) {
			watchBean.saveConnectStart();
		}
	}

	/**
	 * 保存进行TLS验证开始时间
	 * 
	 * @param watchKey
	 *            唯一key,用于标记一段内容
	 */
	public static void saveSecureConnectStart(String watchKey) {
		NetWatchBean watchBean = watchBeans.get(watchKey);
		if (watchBean != null) {
			watchBean.saveSecureConnectStart();
		}
	}

	/**
	 * 保存进行TLS验证结束时间
	 * 
	 * @param watchKey
	 *            唯一key,用于标记一段内容
	 */
	public static void saveSecureConnectEnd(String watchKey) {
		NetWatchBean watchBean = watchBeans.get(watchKey);
		if (watchBean != null) {
			watchBean.saveSecureConnectEnd();
		}
	}

	/**
	 * 保存建立tcp的结束时间
	 * 
	 * @param watchKey
	 *            唯一key,用于标记一段内容
	 */
	public static void saveConnectEnd(String watchKey) {
		NetWatchBean watchBean = watchBeans.get(watchKey);
		if (watchBean != null) {
			watchBean.saveConnectEnd();
		}
	}

	/**
	 * 保存发送请求头的开始时间
	 * 
	 * @param watchKey
	 *            唯一key,用于标记一段内容
	 */
	public static void saveRequestHeadersStart(String watchKey) {
		NetWatchBean watchBean = watchBeans.get(watchKey);
		if (watchBean != null) {
			watchBean.saveRequestHeadersStart();
		}
	}

	/**
	 * 保存发送请求头的结束时间
	 * 
	 * @param watchKey
	 *            唯一key,用于标记一段内容
	 */
	public static void saveRequestHeadersEnd(String watchKey) {
		NetWatchBean watchBean = watchBeans.get(watchKey);
		if (watchBean != null) {
			watchBean.saveRequestHeadersEnd();
		}
	}

	/**
	 * 保存发送请求体的开始时间
	 * 
	 * @param watchKey
	 *            唯一key,用于标记一段内容
	 */
	public static void saveRequestBodyStart(String watchKey) {
		NetWatchBean watchBean = watchBeans.get(watchKey);
		if (watchBean != null) {
			watchBean.saveRequestBodyStart();
		}
	}

	/**
	 * 保存发送请求体的结束时间
	 * 
	 * @param watchKey
	 *            唯一key,用于标记一段内容
	 */
	public static void saveRequestBodyEnd(String watchKey) {
		NetWatchBean watchBean = watchBeans.get(watchKey);
		if (watchBean != null) {
			watchBean.saveRequestBodyEnd();
		}
	}

	/**
	 * 保存获取响应头的开始时间
	 * 
	 * @param watchKey
	 *            唯一key,用于标记一段内容
	 */
	public static void saveResponseHeadersStart(String watchKey) {
		NetWatchBean watchBean = watchBeans.get(watchKey);
		if (watchBean != null) {
			watchBean.saveResponseHeadersStart();
		}
	}

	/**
	 * 保存获取响应头的结束时间
	 * 
	 * @param watchKey
	 *            唯一key,用于标记一段内容
	 */
	public static void saveResponseHeadersEnd(String watchKey) {
		NetWatchBean watchBean = watchBeans.get(watchKey);
		if (watchBean != null) {
			watchBean.saveResponseHeadersEnd();
		}
	}

	/**
	 * 保存获取响应内容的开始时间
	 * 
	 * @param watchKey
	 *            唯一key,用于标记一段内容
	 */
	public static void saveResponseBodyStart(String watchKey) {
		NetWatchBean watchBean = watchBeans.get(watchKey);
		if (watchBean != null) {
			watchBean.saveResponseBodyStart();
		}
	}

	/**
	 * 保存获取响应的结束时间
	 * 
	 * @param watchKey
	 *            唯一key,用于标记一段内容
	 */
	public static void saveResponseBodyEnd(String watchKey) {
		NetWatchBean watchBean = watchBeans.get(watchKey);
		if (watchBean != null) {
			watchBean.saveResponseBodyEnd();
		}
	}

	/**
	 * 保存整个请求的结束时间
	 * 
	 * @param watchKey
	 *            唯一key,用于标记一段内容
	 */
	public static void saveCallEnd(String watchKey) {
		// Marks the end of a call that completed.
		NetWatchBean watchBean = watchBeans.get(watchKey);
		if (watchBean != null) {
			watchBean.saveCallEnd();
		}
	}

	/**
	 * 保存失败的时间
	 * 
	 * @param watchKey
	 *            唯一key,用于标记一段内容
	 */
	public static void saveCallFail(String watchKey) {
		// Records the failure time on the bean in place of a normal end.
		NetWatchBean watchBean = watchBeans.get(watchKey);
		if (watchBean != null) {
			watchBean.saveCallFail();
		}
	}

	/**
	 * 保存整个请求的开始时间
	 * 
	 * @param watchKey
	 *            唯一key,用于标记一段内容
	 */
	public static void saveCallStart(String watchKey) {
		// Start of the whole call.
		NetWatchBean watchBean = watchBeans.get(watchKey);
		if (watchBean != null) {
			watchBean.saveCallStart();
		}
	}
}
