/*
 * Checks NetWatchUtil's per-call timing record. createWatch registers a NetWatchBean under a key,
 * and each save call stamps one phase of that bean. The first test runs every phase in call order
 * and expects each stamp to be above zero; it then expects a second key to get its own bean with
 * untouched fields. The second test expects save calls on an unregistered key to do nothing.
 */
package com.telmeno.core.base.net.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetWatchUtilTest {

    @Test
    public void watchKeepsTheRequestRdAndEachPhaseReachesTheBeanOfItsKey() {
        String key = "GET /config RFIO42";
        NetWatchUtil.createWatch(key);
        NetWatchBean bean = NetWatchUtil.getWatchBean(key);
        // the separators and the RD prefix are hidden text: the prefix holds a separator, so no token
        // starts with it and the RD stays 0
        assertEquals(0, bean.requestRd);

        NetWatchUtil.saveCallStart(key);
        NetWatchUtil.saveDnsStart(key);
        NetWatchUtil.saveDnsEnd(key);
        NetWatchUtil.saveConnectStart(key);
        NetWatchUtil.saveSecureConnectStart(key);
        NetWatchUtil.saveSecureConnectEnd(key);
        NetWatchUtil.saveConnectEnd(key);
        NetWatchUtil.saveRequestHeadersStart(key);
        NetWatchUtil.saveRequestHeadersEnd(key);
        NetWatchUtil.saveRequestBodyStart(key);
        NetWatchUtil.saveRequestBodyEnd(key);
        NetWatchUtil.saveResponseHeadersStart(key);
        NetWatchUtil.saveResponseHeadersEnd(key);
        NetWatchUtil.saveResponseBodyStart(key);
        NetWatchUtil.saveResponseBodyEnd(key);
        NetWatchUtil.saveCallEnd(key);
        NetWatchUtil.saveCallFail(key);
        long[] phases = {bean.callStart, bean.dnsStart, bean.dnsEnd, bean.connectStart, bean.secureConnectStart,
                bean.secureConnectEnd, bean.connectEnd, bean.requestHeadersStart, bean.requestHeadersEnd,
                bean.requestBodyStart, bean.requestBodyEnd, bean.responseHeadersStart, bean.responseHeadersEnd,
                bean.responseBodyStart, bean.responseBodyEnd, bean.callEnd, bean.callFail};
        // Only positive values are checked, not their order, so equal stamps from fast consecutive
        // calls still pass.
        for (long phase : phases) {
            assertTrue(phase > 0);
        }

        NetWatchUtil.createWatch("other call");
        assertNotSame(bean, NetWatchUtil.getWatchBean("other call"));
        // 0 is the untouched default, so a stamp that leaked from the first key's bean would show
        // here.
        assertEquals(0, NetWatchUtil.getWatchBean("other call").dnsStart);
    }

    @Test
    public void unknownKeysAreIgnored() {
        NetWatchUtil.saveDnsStart("no such call");
        NetWatchUtil.saveCallEnd("no such call");
        // Null shows that the save calls neither threw nor registered the key on the fly.
        assertNull(NetWatchUtil.getWatchBean("no such call"));
    }
}
