/*
 * Records timestamps for one network call. Each save method stamps its own field with
 * System.currentTimeMillis(), so a stage's duration is its end field minus its start field, and a
 * field never saved stays 0. The fields are package-private, so code in this package reads them
 * directly. Nothing here checks the order of the calls, and a second call to a save method
 * overwrites the earlier stamp.
 */
package com.telmeno.core.base.net.okhttp;

/**
 * 一次网络请求的监控实体：记录请求的RD值，以及各阶段发生的时间（毫秒）
 */
public class NetWatchBean {
	/**
	 * The only field that is stored as passed rather than read from the clock.
	 */
	long requestRd;
	long callStart;
	long dnsStart;
	/**
	 * Example: dnsStart 1000 and dnsEnd 1012 give a DNS time of 12 ms. If both fields are 0, that
	 * stage was never recorded; it does not mean it took no time.
	 */
	long dnsEnd;
	long connectStart;
	long secureConnectStart;
	long secureConnectEnd;
	long connectEnd;
	long requestHeadersStart;
	long requestHeadersEnd;
	long requestBodyStart;
	long requestBodyEnd;
	long responseHeadersStart;
	long responseHeadersEnd;
	long responseBodyStart;
	long responseBodyEnd;
	long callEnd;
	/**
	 * callFail and callEnd are separate fields, and nothing here stops both from being set; a
	 * nonzero callFail marks a call that reported failure.
	 */
	long callFail;

	public void saveRequestRd(long requestRd) {
		this.requestRd = requestRd;
	}

	public void saveCallStart() {
		// Wall-clock time can jump when the device clock changes, so the difference between two
		// stamps can come out negative.
		callStart = System.currentTimeMillis();
	}

	public void saveDnsStart() {
		dnsStart = System.currentTimeMillis();
	}

	public void saveDnsEnd() {
		dnsEnd = System.currentTimeMillis();
	}

	public void saveConnectStart() {
		connectStart = System.currentTimeMillis();
	}

	public void saveSecureConnectStart() {
		secureConnectStart = System.currentTimeMillis();
	}

	public void saveSecureConnectEnd() {
		secureConnectEnd = System.currentTimeMillis();
	}

	public void saveConnectEnd() {
		connectEnd = System.currentTimeMillis();
	}

	public void saveRequestHeadersStart() {
		requestHeadersStart = System.currentTimeMillis();
	}

	public void saveRequestHeadersEnd() {
		requestHeadersEnd = System.currentTimeMillis();
	}

	public void saveRequestBodyStart() {
		requestBodyStart = System.currentTimeMillis();
	}

	public void saveRequestBodyEnd() {
		requestBodyEnd = System.currentTimeMillis();
	}

	public void saveResponseHeadersStart() {
		responseHeadersStart = System.currentTimeMillis();
	}

	public void saveResponseHeadersEnd() {
		responseHeadersEnd = System.currentTimeMillis();
	}

	public void saveResponseBodyStart() {
		responseBodyStart = System.currentTimeMillis();
	}

	public void saveResponseBodyEnd() {
		responseBodyEnd = System.currentTimeMillis();
	}

	public void saveCallEnd() {
		callEnd = System.currentTimeMillis();
	}

	public void saveCallFail() {
		callFail = System.currentTimeMillis();
	}
}
