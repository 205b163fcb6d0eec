/*
 * Holds one shared string constant per named service, each produced by StringDecoder.a. As
 * interface fields, they are implicitly public, static and final. None of them are compile-time
 * constants, so their values are computed when the interface is first initialized.
 */
package com.telmeno.core.base.net;

import unnamed.StringDecoder;

public interface IServerFunName {
    String MAIN_SERVICE = StringDecoder.a("");
    String NEWS_SERVICE = StringDecoder.a("");
    String SHENCE_SERVICE = StringDecoder.a("");
    String CONFIG_SERVICE = StringDecoder.a("");
    String ADP_SERVICE = StringDecoder.a("");
    String ADP_ASSIST_SERVICE = StringDecoder.a("");
    String ACTIVITY = StringDecoder.a("");
    String OPEN_SERVICE = StringDecoder.a("");
    String CURRENCY_SERVICE = StringDecoder.a("");
    String ACCOUNT_SERVICE = StringDecoder.a("");
    /**
     * The constants from here down follow a COMMERCE_ prefix, while those above carry plain
     * service names.
     */
    String COMMERCE_SDK_SERVICE = StringDecoder.a("");
    String COMMERCE_COMMON_SERVICE = StringDecoder.a("");
    String COMMERCE_ATTRIBUTION_SERVICE = StringDecoder.a("");
    String COMMERCE_DISTRIBUTED_SERVICE = StringDecoder.a("");
    String COMMERCE_PAY_SERVICE = StringDecoder.a("");
    String COMMERCE_SHENCE_SERVICE = StringDecoder.a("");
    String COMMERCE_COIN_SERVICE = StringDecoder.a("");
    String COMMERCE_OPEN_SERVICE = StringDecoder.a("");
    String COMMERCE_CONTENT_SERVICE = StringDecoder.a("");
    String COMMERCE_XMUSTANG_SERVICE = StringDecoder.a("");
    String COMMERCE_DATA_SERVICE = StringDecoder.a("");
    String COMMERCE_LINK_SERVICE = StringDecoder.a("");
}
